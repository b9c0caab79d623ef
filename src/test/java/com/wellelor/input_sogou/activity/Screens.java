/*
 * Static helpers that act on the settings screens as a user would and then drain the main looper,
 * so posted work such as dialogs and preference writes has finished before a test asserts. The
 * dialog helpers always act on the AlertDialog that Robolectric recorded last.
 */
package com.wellelor.input_sogou.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.wellelor.input_sogou.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * What a user does on the settings screens, for the screen tests: tap a preference, pick a row of
 * the dialog on top, press its OK button.
 */
final class Screens {

    private Screens() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The file the IME reads its settings from. */
    static SharedPreferences config() {
        return context().getSharedPreferences("ime_config_file", Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    static <T extends PreferenceFragment> T preferences(Activity activity) {
        // The cast is unchecked, so a mismatch between the caller's inferred type and the fragment
        // at R.id.main only shows up where the caller uses the result.
        return (T) activity.getFragmentManager().findFragmentById(R.id.main);
    }

    static void tap(PreferenceFragment fragment, String key) {
        Preference preference = fragment.findPreference(key);
        // Clicking through the preference screen runs the preference's own click handling, which
        // may open a dialog or start an activity.
        preference.performClick(fragment.getPreferenceScreen());
        idle();
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void pick(int row) {
        // Rows count from 0 in the dialog's item list.
        shadowOf(dialog()).clickOnItem(row);
        idle();
    }

    static void pressOk() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void wait(int millis) {
        // Unlike idle, this advances the clock, so messages delayed by up to millis become due and
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
