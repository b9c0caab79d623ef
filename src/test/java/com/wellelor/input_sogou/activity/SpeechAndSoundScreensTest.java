/*
 * Runs three settings screens end to end: the speech-area list, the TTS library choice and
 * per-event key sounds. Each test taps a preference and picks a row or an item. It then checks
 * both the value stored in the config file and what the IME-side readers, TtsConfig.load and
 * SoundUtil.getVoiceValue, get back from it. The sound test also follows the Intent from the
 * settings screen into the picker screen. It then resumes the settings screen to see its title
 * refreshed.
 */
package com.wellelor.input_sogou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.activity.voice.VoiceSelectActivity;
import com.wellelor.input_sogou.activity.voice.VoiceSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import sound.SoundUtil;
import tts.engine.TtsConfig;

/** Speech settings, letter-keyboard TTS, key sound effects. */
@RunWith(RobolectricTestRunner.class)
public class SpeechAndSoundScreensTest {

    @Test
    public void speechAreaIsStoredAndShown() {
        SpeechSettingActivity activity = Robolectric.buildActivity(SpeechSettingActivity.class).setup().get();
        PreferenceFragment speech = Screens.preferences(activity);
        String key = activity.getString(R.string.pref_key_speech_area);
        Screens.tap(speech, key);
        // Picking row 1 must store the value from the index array and show the summary from the
        // entry array, both at position 1.
        Screens.pick(1);

        String[] entries = activity.getResources().getStringArray(R.array.voiceinput_speecharea_list);
        String[] values = activity.getResources().getStringArray(R.array.voiceinput_speecharea_list_index);
        assertEquals(values[1], Screens.config().getString(key, null));
        assertEquals(entries[1], speech.findPreference(key).getSummary());
    }

    @Test
    public void chosenSpeechLibraryIsBroadcastAndReadBackByTheTtsConfig() {
        TtsSettingActivity activity = Robolectric.buildActivity(TtsSettingActivity.class).setup().get();
        // Unset, the screen and the IME's TtsConfig agree on reading through the screen reader.
        assertEquals(TtsConfig.TO_READING_MODE, TtsConfig.load(activity).packageName);

        Screens.tap(Screens.preferences(activity), "tts_speak_library");
        Screens.pick(1); // built-in voice
        // The choice is checked twice, as the raw preference value and through TtsConfig.load, so
        // the screen and the reader must use the same key.
        assertEquals(TtsConfig.DEFAULT_PACKAGE, Screens.config().getString("tts_library_package", null));
        assertEquals(TtsConfig.DEFAULT_PACKAGE, TtsConfig.load(activity).packageName);

        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        // Only the last broadcast is checked, since others may come before it. It must carry the
        // new settings as a parcelable extra.
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.wellelor.action.second_tts_setting_change", last.getAction());
        assertNotNull(last.getExtras().getParcelable("tts"));
    }

    @Test
    public void soundPickedForAnEventIsTheOneTheImePlays() {
        ActivityController<VoiceSettingActivity> settings = Robolectric.buildActivity(VoiceSettingActivity.class).setup();
        String key = settings.get().getString(R.string.pref_voice_setting_touch);
        Screens.tap(Screens.preferences(settings.get()), key);
        Intent pick = shadowOf(settings.get()).getNextStartedActivity();
        // The picker receives the key it must write and the current value, which is voice1 when
        // nothing is set.
        assertEquals(key, pick.getStringExtra("key"));
        assertEquals("voice1", pick.getStringExtra("value"));

        VoiceSelectActivity select = Robolectric.buildActivity(VoiceSelectActivity.class, pick).setup().get();
        ListView voices = select.findViewById(R.id.mLvVoice);
        // Row 5 is chosen and confirmed with the use button, which stores voice5 under the same
        // key and finishes the picker.
        voices.getAdapter().getView(5, null, voices).performClick();
        select.findViewById(R.id.mBtUse).performClick();
        assertTrue(select.isFinishing());
        assertEquals("voice5", SoundUtil.getVoiceValue(select, Screens.config(), key));

        // Pausing and resuming the settings screen must refresh its title from the stored value.
        settings.pause().resume();
        assertTrue(Screens.preferences(settings.get()).findPreference(key).getTitle().toString().endsWith("(音效5)"));
    }
}
