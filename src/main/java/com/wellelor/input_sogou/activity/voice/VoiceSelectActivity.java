/*
 * Lists 97 sound effects, "voice0" through "voice96", with voice0 shown as no effect, and
 * preselects the one named by the "value" extra. Tapping an unselected row calls selectVoice. That
 * makes the row the only selection, unloads the previous sample from soundPool and loads the new
 * one. Once loading succeeds, playHandler replays the sample every second until another selection
 * or onPause clears its messages. The use button stores the selected value under the "key" extra
 * in "ime_config_file" preferences and returns key and value with result code 1.
 */
package com.wellelor.input_sogou.activity.voice;

import android.content.Intent;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.activity.BaseActivity;
import com.wellelor.input_sogou.bean.VoiceBean;
import com.wellelor.input_sogou.utlis.SharedPrefsUtils;

import java.util.ArrayList;

import sound.SoundUtil;

public class VoiceSelectActivity extends BaseActivity {

    private ArrayList<VoiceBean> voices = new ArrayList<>();
    private ListView voiceList;
    private VoiceListAdapter adapter;

    private SoundPool soundPool;
    /**
     * Sample id currently loaded in soundPool, or -1 when none. selectVoice checks it to unload
     * the old sample before loading a new one.
     */
    int loadedSoundId = -1;
    /**
     * Stream id from the latest play call, kept so onPause and selectVoice can stop that stream.
     */
    private int playingStreamId = 0;
    // 播放声音，每隔一秒重复播放当前选中的音效
    private Handler playHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Message 0 plays the loaded sample once, at full left and right volume with no
            // looping, then reposts itself after 1000 ms. This repeats every second until the
            // messages are removed.
            if (msg.what == 0) {
                playingStreamId = soundPool.play(loadedSoundId, 1, 1, 1, 0, 1);
                sendEmptyMessageDelayed(0, 1000);
            }
        }
    };
    private String key;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_select);
        voiceList = findViewById(R.id.mLvVoice);
        soundPool = SoundUtil.createSoundPool(this);
        setTitle(getIntent().getStringExtra("title"));
        key = getIntent().getStringExtra("key");
        adapter = new VoiceListAdapter();
        voiceList.setAdapter(adapter);
        loadVoices();

        findViewById(R.id.mBtBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.mBtUse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String voiceName = getSelectedValue();
                SharedPrefsUtils.putPreferenceValue(getActivity(), "ime_config_file", key, voiceName);
                // 返回选中的值
                Intent intent = new Intent();
                intent.putExtra("key", key);
                intent.putExtra("value", voiceName);
                setResult(1, intent);
                finish();
            }
        });
    }

    /**
     * Returns the value of the first selected entry. It falls back to "voice0" when nothing is
     * selected, for example when the incoming value matched none of the 97 entries.
     */
    public String getSelectedValue() {
        for (int i = 0; i < voices.size(); i++) {
            if (voices.get(i).isSelect) return voices.get(i).value;
        }
        return "voice0";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            soundPool.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The repeat loop is cancelled before the stream is stopped; otherwise the handler would
        // start the sound again a second later.
        playHandler.removeCallbacksAndMessages(null);
        try {
            soundPool.stop(playingStreamId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class VoiceListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return voices.size();
        }

        @Override
        public Object getItem(int position) {
            return voices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View row;
            if (convertView == null) {
                holder = new ViewHolder();
                row = LayoutInflater.from(getActivity()).inflate(R.layout.item_rotor, null);
                holder.checkBox = row.findViewById(R.id.cb_title);
                holder.descText = row.findViewById(R.id.tv_des);
                row.setTag(holder);
            } else {
                row = convertView;
                holder = (ViewHolder) row.getTag();
            }
            // Each bind re-reads isSelect, so the notifyDataSetChanged in selectVoice refreshes
            // every visible checkbox.
            final VoiceBean voice = (VoiceBean) getItem(position);
            holder.descText.setVisibility(View.GONE);
            holder.checkBox.setText(voice.name);
            holder.checkBox.setChecked(voice.isSelect);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row that is already selected does nothing, so its preview is not
                    // restarted.
                    if (!voice.isSelect) {
                        selectVoice(position);
                    }
                }
            });
            return row;
        }

        private class ViewHolder {
            private CheckBox checkBox = null;
            private TextView descText = null;
        }

    }

    /**
     * 选择第几个声音
     *
     * @param selectPosition
     */
    public void selectVoice(int selectPosition) {
        for (int i = 0; i < voices.size(); i++) {
            VoiceBean bean = voices.get(i);
            // Every entry except selectPosition is cleared, which leaves at most one selection.
            bean.isSelect = i == selectPosition;
        }
        adapter.notifyDataSetChanged();
        int soundResId = SoundUtil.getSoundResId(getActivity(), voices.get(selectPosition).value);
        // 播放
        playHandler.removeMessages(0);
        if (loadedSoundId != -1) {
            soundPool.stop(playingStreamId);
            soundPool.unload(loadedSoundId);
            loadedSoundId = -1;
        }
        // If SoundUtil yields no positive resource id, nothing is loaded and the preview stays
        // silent, while the row stays selected.
        if (soundResId <= 0) return;
        loadedSoundId = soundPool.load(getActivity(), soundResId, 1);
        // The listener is replaced on each selection. The sampleId check ignores a load that
        // finished for an earlier choice, and status 0 means success. Playback starts one second
        // after the load completes.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                if (sampleId == loadedSoundId && status == 0) {
                    playHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        });
    }

    private void loadVoices() {
        String value = getIntent().getStringExtra("value");
        // Entry i gets value "voice"+i. Entry 0 is named "无音效" and the others "音效"+i, so 5 becomes
        // "音效5" / "voice5".
        for (int i = 0; i < 97; i++) {
            VoiceBean voiceBean = new VoiceBean();
            if (i == 0) {
                voiceBean.name = "无音效";
            } else {
                voiceBean.name = "音效" + i;
            }
            voiceBean.value = "voice" + i;
            // A null or unknown incoming value matches no entry, leaving nothing checked until the
            // user taps a row.
            voiceBean.isSelect = voiceBean.value.equals(value);
            voices.add(voiceBean);
        }
        adapter.notifyDataSetChanged();
    }
}
