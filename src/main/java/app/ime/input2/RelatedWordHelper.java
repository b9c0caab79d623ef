/*
 * Produces the text to speak for a typed character or short word. describeChar handles ASCII
 * letters and digits directly, then symbols through a code-to-name map parsed from an XML resource
 * at construction. In speak mode it also looks up phonetic readings for one or two multi-byte
 * characters. Readings come from a JSON raw resource, parsed once per language string into
 * phoneticCache. lookupLocalized falls back from language_country to language alone and then to
 * the traditional Chinese table.
 */
package app.ime.input2;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.SpannableString;
import android.text.style.LocaleSpan;
import android.util.Log;

import com.wellelor.input_sogou.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class RelatedWordHelper {
	public static final String SEPARATOR = ",,";
	public static final String DEFAULT_LOCALE = "zh_CN";
	public static final String TRADITIONAL_LOCALE = "zh_TW";

	public Context context;
	public Map<Integer, String> symbolMap;
	public Map<String, Map<String, String>> phoneticCache = new HashMap<String, Map<String, String>>();

	public RelatedWordHelper(Context context) {
		this.context = context;

		loadSymbols();
	}

	public void release() {
	}

	public CharSequence describeChar(int keyCode, String ch) {
		if (ch == null || ch.length() == 0) {
			return "";
		}
		// Letters get their alphabet position through R.string.pos_ascall, so both "c" and "C"
		// format 3; "C" also gets the capital prefix.
		if (ch.matches("[a-z]")) {
			return ch + "," + context.getString(R.string.pos_ascall, ch.charAt(0) - 'a' + 1);
		} else if (ch.matches("[A-Z]")) {
			return context.getString(R.string.capital) + "," + ch
					+ context.getString(R.string.pos_ascall, ch.charAt(0) - 'A' + 1);
		} else if (ch.matches("[0-9]")) {
			return ch;
		}

		char key_ch = ch.charAt(0);
		// if the char is symbols,then check symbol_map to speak out
		if (symbolMap.get((int) key_ch) != null) {
			return symbolMap.get((int) key_ch);
		}

		if (keyCode == KeySpeechHelper.MODE_SPEAK) {
			StringBuilder bu = new StringBuilder();
			// Byte length uses the default charset, UTF-8 on Android. A Chinese character takes
			// three bytes, while a one-byte ASCII symbol skips the lookup and is returned
			// unchanged.
			int len = ch.getBytes().length;
			
			if(ch.length() == 1 && len > 1 ) {	//中文字
				String ch0 = toPlainWord(ch);
				
				if(ch0 != null && ch0.length() > 0) {
					return bu.append(ch0)
					.toString();
				}
			}else if(ch.length() == 2) {
				// The two characters are read one at a time, and each falls back to itself when it
				// has no reading.
				StringBuilder result = new StringBuilder();
				String w1 = ch.substring(0, 1);
				String ch1 = toPlainWord(w1);
				if(ch1 != null && ch1.length() > 0) {
					result.append(ch1);
				}else {
					result.append(w1);
				}
				
				String w2 = ch.substring(1);
				String ch2 = toPlainWord(w2);
				if(ch2 != null && ch2.length() > 0) {
					result.append(ch2);
				}else {
					result.append(w2);
				}
				
				return result.toString();
			}
		}

		return ch;
	}

	public final String toPlainWord(String ch) {
		CharSequence result = lookupLocalized(Locale.getDefault().toString(), ch);
		if(result != null)
			return result.toString();
		else
			return null;
	}
	
	public final void loadSymbols() {
		try {
			this.symbolMap = parseSymbolXml(context, R.xml.symbol);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final Map<Integer, String> parseSymbolXml(Context context, int resId) throws XmlPullParserException, IOException {
		XmlResourceParser parser = context.getResources().getXml(R.xml.symbol);

		Map<Integer, String> map = new HashMap<Integer, String>();
		String symbol_name = null;
		int symbol_text = -1;

		try {
		// symbol_name and symbol_text are only set on item tags. An entry is stored only when the
		// name is present and the code is not -1, and it is keyed by the code.
		while (parser.getEventType() != XmlResourceParser.END_DOCUMENT) {

			String tag = parser.getName();

			if (parser.getEventType() == XmlResourceParser.START_TAG) {

				if (tag.equals("item")) {

					symbol_name = parser.getAttributeValue(null, "symbol_name");
					symbol_text = parser.getAttributeIntValue(null, "symbol_text", -1);

				}

				if (symbol_name != null && symbol_text != -1) {
					map.put(symbol_text, symbol_name);
				}
			}
			parser.next();
		}
		} finally {
			parser.close();
		}
		return map;
	}

	public final CharSequence lookupLocalized(String lang, String w) {
		Locale locale = LocaleUtils.parseLocale(lang);
		if (locale == null) {
			locale = Locale.getDefault();
		}

		w = w.toLowerCase(locale);
		Map<String, String> phonetics = loadPhonetics(locale.toString());
		String spelling = phonetics.get(w);
		// On a miss with a country, such as "zh_CN", the call repeats with just "zh". A miss with
		// only a language tries the zh_TW table. The span carries the locale of the step that
		// found the reading, and null means no table had the word.
		if (spelling == null) {
			if (!locale.getCountry().isEmpty()) {
				return lookupLocalized(locale.getLanguage(), w);
			}
			spelling = loadPhonetics(TRADITIONAL_LOCALE).get(w);
		}

		SpannableString result = null;
		if (spelling != null) {
			result = new SpannableString(spelling);
			result.setSpan(new LocaleSpan(locale), 0, result.length(), 0);
		}

		return result;
	}

	public final Map<String, String> loadPhonetics(String lang) {

		Map<String, String> phonetics = phoneticCache.get(lang);
		// The empty map is cached before loading, so a failed or missing language is not retried
		// and later lookups for it simply miss.
		if (phonetics == null) {
			phonetics = new HashMap<String, String>();
			phoneticCache.put(lang, phonetics);
		} else {
			return phonetics;
		}

		InputStream stream = context.getResources().openRawResource(R.raw.baoyi_phonetic_letters);

		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));

			StringBuilder builder = new StringBuilder();
			String line;
			// Lines are joined without separators before JSON parsing, and the whole resource is
			// read again for each new language string.
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}

			stream.close();
			JSONObject json = new JSONObject(builder.toString());

			// getJSONObject throws JSONException when the language key is absent. The exception is
			// logged and the cached map stays empty.
			JSONObject localeObject = json.getJSONObject(lang);
			if (localeObject == null)
				return phonetics;

			Iterator<String> it = localeObject.keys();
			while (it.hasNext()) {
				String letter = it.next();
				String spelling = localeObject.getString(letter);
				phonetics.put(letter, spelling);
			}
		} catch (IOException e) {
			Log.e("RelatedWord", e.toString());
		} catch (JSONException e) {
			Log.e("RelatedWord", e.toString());
		}

		return phonetics;

	}

}
