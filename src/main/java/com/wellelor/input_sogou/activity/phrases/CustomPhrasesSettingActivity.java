/*
 * Lists the user's custom phrases and lets the user add, edit, delete or clear them and pick the
 * long-press delay. The phrases live as one JSON string under pref_custom_phrases_setting in the
 * "ime_config_file" preferences. loadPhrases reads that string back into phrases and switches the
 * empty view, list and clear button. Each delete or clear runs savePhrases, then loadPhrases, then
 * notifyDataSetChanged, so the list matches what was stored. Adding and editing happen in
 * NewPhrasesActivity, which writes the same preference itself, and onResume reloads so its changes
 * appear.
 */
package com.wellelor.input_sogou.activity.phrases;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.activity.BaseActivity;
import com.wellelor.input_sogou.bean.CustomPhrasesBean;
import com.wellelor.input_sogou.utlis.DialogUtils;
import com.wellelor.input_sogou.utlis.JsonUtils;
import com.wellelor.input_sogou.utlis.SharedPrefsUtils;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 操作:自定义短语设置页面
 */
public class CustomPhrasesSettingActivity extends BaseActivity implements View.OnClickListener{
	public TextView longPressView;
	public Button addButton;
	public Button clearButton;
	public TextView emptyView;
	public ListView listView;
	public SharedPreferences prefs;
	public PhraseAdapter adapter;
	/**
	 * Backing list of PhraseAdapter, refilled in place by loadPhrases.
	 */
	public ArrayList<CustomPhrasesBean> phrases = new ArrayList<>();

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.custom_phrases_setting_title));
		setContentView(R.layout.activity_custom_phrases_setting);
		longPressView = (TextView) findViewById(R.id.mBtLongPressState);
		longPressView.setOnClickListener(this);
		addButton = (Button) findViewById(R.id.mBtAdd);
		addButton.setOnClickListener(this);
		clearButton = (Button) findViewById(R.id.mBtClear);
		clearButton.setOnClickListener(this);
		emptyView = (TextView) findViewById(R.id.mTvEmpty);
		listView = (ListView) findViewById(R.id.mLvData);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), NewPhrasesActivity.class);
				// The editor gets the phrase as a Serializable extra; a page opened with "data"
				// starts in edit mode.
				intent.putExtra("data",(Serializable) phrases.get(position));
				intent.putExtra("index",position);
				startActivity(intent);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				DialogUtils.createDialogWithButtons(getActivity(),null,getString(R.string.sure_delete),
						getString(R.string.ok), getString(R.string.btn_discard),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// position is the long-pressed row. The phrase is removed, the
								// list is saved, and then reloaded from storage so that list and
								// empty state follow the saved value.
								phrases.remove(position);
								savePhrases();
								loadPhrases();
								adapter.notifyDataSetChanged();
								// After a delete the count may drop below 36, so the add button
								// can become active again.
								addButton.setEnabled(phrases.size() < 36);
							}
						},null).show();
				return true;
			}
		});
		// NewPhrasesActivity opens the same preferences file, so both pages share one stored
		// phrase list.
		prefs = SharedPrefsUtils.getPreferences(this, "ime_config_file");
		adapter = new PhraseAdapter();
		// Must run after the views are bound, because it also sets their visibility and the
		// long-press label.
		loadPhrases();
		listView.setAdapter(adapter);
		addButton.setEnabled(phrases.size() < 36);
	}

	/**
	 * 操作:加载自定义短语内容
	 */
	public final void loadPhrases(){
		phrases.clear();
		boolean isEmpty = true;
		// A missing value reads as "", and that, a null parse result or an empty list all count as
		// having no phrases.
		String phraseString = (String) SharedPrefsUtils.getPreferenceValueFrom(prefs,getString(R.string.pref_custom_phrases_setting),"");
		if(!TextUtils.isEmpty(phraseString)){
			ArrayList<CustomPhrasesBean> tempList = JsonUtils.fromJsonString(phraseString,new TypeToken<ArrayList<CustomPhrasesBean>>(){});
			if(tempList != null && tempList.size() != 0) {
				isEmpty = false;
				phrases.addAll(tempList);
			}
		}
		// Exactly one of the empty view and the list is visible; the clear button is shown only
		// with the list.
		emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
		listView.setVisibility(!isEmpty ? View.VISIBLE : View.GONE);
		clearButton.setVisibility(!isEmpty ? View.VISIBLE : View.GONE);
		//判断短语长按时间
		String[] titles = getResources().getStringArray(R.array.key_long_press_delay_titles);
		String[] times = getResources().getStringArray(R.array.key_long_press_delay_value);
		// The label is taken from the first entry of key_long_press_delay_value equal to the
		// stored string; with no match the text is left as it was.
		String timeIndex = (String) SharedPrefsUtils.getPreferenceValueFrom(prefs,getString(R.string.pref_custom_phrases_long_click_time_index),"0");
		for(int i=0;i<times.length;i++){
			if(times[i].equals(timeIndex)){
				longPressView.setText(getString(R.string.long_press_key_to_custom_phrases,titles[i]));
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		loadPhrases();
		if(adapter != null)
			adapter.notifyDataSetChanged();
		// At most 36 phrases, one a key (0-9, a-z), also after adding some.
		addButton.setEnabled(phrases.size() < 36);
	}

	/**
	 * 操作:保存自定义短语
	 */
	public final void savePhrases(){
		SharedPrefsUtils.putPreferenceValueTo(prefs,
				getString(R.string.pref_custom_phrases_setting),phrases.size() == 0 ? "" : JsonUtils.toJson2(phrases));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.mBtLongPressState://长按时间
				final String[] titles = getResources().getStringArray(R.array.key_long_press_delay_titles);
				String timeIndex = (String) SharedPrefsUtils.getPreferenceValueFrom(prefs,getString(R.string.pref_custom_phrases_long_click_time_index),"0");
				// The stored string is parsed as the preselected position, so it has to be
				// numeric.
				DialogUtils.showSingleChoiceDialogWithOk(this,
						getString(R.string.please_select),titles, Integer.parseInt(timeIndex),getString(R.string.btn_discard),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The chosen position is stored as a string and the label is updated
						// directly, without a reload.
						SharedPrefsUtils.putPreferenceValueTo(prefs,
								getString(R.string.pref_custom_phrases_long_click_time_index),which + "");
						longPressView.setText(getString(R.string.long_press_key_to_custom_phrases,titles[which]));
					}
				});
				break;
			case R.id.mBtAdd://新增
				openNewPhrasePage();
				break;
			case R.id.mBtClear://清空
				// Confirming clears the list; savePhrases then writes "", and the reload shows the
				// empty view and hides the clear button.
				DialogUtils.createOkCancelDialog(getActivity(),null,"确定清空所有自定义短语吗？",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								phrases.clear();
								savePhrases();
								loadPhrases();
								adapter.notifyDataSetChanged();
							}
						},null).show();
				break;
		}
	}

	public class PhraseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return phrases.size();
		}

		@Override
		public Object getItem(int position) {
			return phrases.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_voice_setting, null);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.descView = (TextView) convertView.findViewById(R.id.tv_des);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CustomPhrasesBean bean = (CustomPhrasesBean) getItem(position);
			// Only the first content string is shown; this requires every stored phrase to have at
			// least one content entry, which NewPhrasesActivity always writes.
			holder.descView.setText(bean.content.get(0));
			holder.titleView.setText("按键" + bean.key + ",");
			return convertView;
		}

		public class ViewHolder {
			public TextView titleView = null;
			public TextView descView = null;
		}
	}

	/**
	 * 操作:启动编辑界面
	 */
	public final void openNewPhrasePage(){
		// No extras are passed, so the editor opens in add mode.
		startActivity(new Intent(this,NewPhrasesActivity.class));
	}
}
