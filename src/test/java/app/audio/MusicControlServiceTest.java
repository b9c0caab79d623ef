/*
 * Drives MusicControlService through Robolectric's service controller and checks the mute state of
 * the music stream on the shadow AudioManager: muted after start, unmuted after destroy, and left
 * unmuted when the mask preference is false.
 */
package app.audio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.service.MusicControlService;
import com.wellelor.input_sogou.utlis.SharedPrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * MusicControlService, which the voice panel runs while dictating: music is muted while it runs,
 * unless the setting to mask other sounds is off.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicControlServiceTest {

    @Test
    public void musicIsMutedWhileTheServiceRunsUnlessTheSettingIsOff() {
        Application app = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

        // Flags 0 and start id 1; the mute must already hold when startCommand returns, since the
        // looper is not idled.
        ServiceController<MusicControlService> service =
                Robolectric.buildService(MusicControlService.class).create().startCommand(0, 1);
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        service.destroy();
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));

        // The preference is written to ime_config_file before a second service start with start id
        // 2.
        SharedPrefsUtils.putPreferenceValue(app, "ime_config_file", app.getString(R.string.pref_speech_mask_other_voice), false);
        Robolectric.buildService(MusicControlService.class).create().startCommand(0, 2);
        // This second service is never destroyed, so only skipping the mute on start is checked.
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
    }
}
