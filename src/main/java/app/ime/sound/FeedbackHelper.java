package app.ime.sound;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.utlis.SharedPrefsUtils;

import sound.SoundUtil;

/**
 * Vibration of the input method, from the shake settings: onFocus vibrates when an item is touched
 * (pref_touch_shake), playClickSound when one is run (pref_run_shake). pref_shake_strength (0..4)
 * sets the pulse length, pref_shake_plan 0 gives one pulse and any other value two, and
 * pref_shake_linear scales the amplitude with the strength where the motor allows it. ImeSettings
 * calls reloadSettings when one of them changes.
 */
public class FeedbackHelper {

    private static FeedbackHelper instance;

    private final Context context;
    private final SharedPreferences prefs;
    private final Vibrator vibrator;
    private boolean touchShake;
    private boolean runShake;
    private int strength;
    private boolean linear;
    private int plan;
    /** Uptime at which the last started vibration ends. */
    private long activeUntil;

    public static synchronized FeedbackHelper getInstance(Context context) {
        if (instance == null) {
            instance = new FeedbackHelper(context.getApplicationContext());
        }
        return instance;
    }

    private FeedbackHelper(Context context) {
        this.context = context;
        prefs = SharedPrefsUtils.getPreferences(context, "ime_config_file");
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        reloadSettings();
    }

    public void reloadSettings() {
        touchShake = prefs.getBoolean(context.getString(R.string.pref_touch_shake), true);
        runShake = prefs.getBoolean(context.getString(R.string.pref_run_shake), true);
        strength = Math.min(4, Math.max(0, SoundUtil.getInt(prefs, context.getString(R.string.pref_shake_strength), 1)));
        linear = prefs.getBoolean(context.getString(R.string.pref_shake_linear), false);
        plan = SoundUtil.getInt(prefs, context.getString(R.string.pref_shake_plan), 0);
    }

    /**
     * An item gained focus (touch).
     */
    public void onFocus() {
        if (touchShake) {
            vibrate();
        }
    }

    /**
     * An item was run (click, commit, confirm).
     */
    public void playClickSound() {
        if (runShake) {
            vibrate();
        }
    }

    public boolean isActive() {
        return SystemClock.uptimeMillis() < activeUntil;
    }

    public void stop() {
        activeUntil = 0;
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    private void vibrate() {
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        long pulse = 15L * (strength + 1);
        long[] pattern = plan == 0 ? new long[]{0, pulse} : new long[]{0, pulse, 60, pulse};
        long total = 0;
        for (long t : pattern) {
            total += t;
        }
        activeUntil = SystemClock.uptimeMillis() + total;
        if (linear && Build.VERSION.SDK_INT >= 26 && vibrator.hasAmplitudeControl()) {
            int amplitude = 51 * (strength + 1);
            int[] amplitudes = new int[pattern.length];
            for (int i = 1; i < pattern.length; i += 2) {
                amplitudes[i] = amplitude;
            }
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, amplitudes, -1));
        } else {
            vibrator.vibrate(pattern, -1);
        }
    }
}
