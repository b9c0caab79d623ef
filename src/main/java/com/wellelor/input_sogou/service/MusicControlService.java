/*
 * Mutes the music stream while running, per a stored preference that defaults to true. It unmutes
 * the stream on destroy if it had muted it.
 */
package com.wellelor.input_sogou.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.utlis.SharedPrefsUtils;

public class MusicControlService extends Service {
    public AudioManager mAudioManager;
    public boolean maskOtherVoice;

    public MusicControlService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mAudioManager is only assigned in onStartCommand. maskOtherVoice stays false until then,
        // so this branch never runs before a start.
        if (maskOtherVoice) {
            mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mAudioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        //静音其它声音
        boolean wasMasked = maskOtherVoice;
        maskOtherVoice = (Boolean) SharedPrefsUtils.getPreferenceValue(this, "ime_config_file", getString(R.string.pref_speech_mask_other_voice), Boolean.TRUE);
        if (maskOtherVoice)
            mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        else if (wasMasked)
            mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        return super.onStartCommand(intent, flags, startId);
    }
}
