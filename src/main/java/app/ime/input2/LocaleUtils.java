/*
 * Small helpers that turn locale strings such as "zh_CN" into language codes or Locale objects,
 * and that tag text with a locale.
 */
package app.ime.input2;

import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.LocaleSpan;

import java.util.Locale;

public class LocaleUtils {

    public static String currentLanguage() {
        String loc = Locale.getDefault().toString();
        return stripCountry(loc);
    }

    public static String stripCountry(String loc) {
        if (loc != null) {
            int idx = loc.indexOf('_');
            // Because the test is idx > 0, a string that starts with '_' is kept as it is, while
            // "zh_CN" becomes "zh".
            if (idx > 0) {
                loc = loc.substring(0, idx);
            }
        }
        return loc;
    }

    public static Locale parseLocale(String loc) {
        if (TextUtils.isEmpty(loc)) {
            return null;
        }

        // Only the first two parts are used: "zh_TW" gives language zh and country TW, while "en"
        // gives a Locale with only a language.
        String[] parts = loc.split("_", 3);
        if (parts.length >= 2) {
            return new Locale(parts[0], parts[1]);
        }
        if (parts.length >= 1) {
            return new Locale(parts[0]);
        }

        return null;
    }

    public static CharSequence applyLocale(CharSequence text,
                                           Locale locale) {
        if (text == null || locale == null) {
            return text;
        }
        SpannableString result = new SpannableString(text);
        result.setSpan(new LocaleSpan(locale), 0, result.length(), 0);
        return result;
    }

}
