/*
 * Creates a custom phrase, or edits one when a "data" extra is given, and writes the whole phrase
 * list back to the shared preference. loadAvailableKeys reads the stored list into phrases and
 * builds keyLabels and keyCodes from the keys 0-9 and a-z that no other phrase uses. The edited
 * phrase keeps its own key on that list. The key dialog sets selectedKeyIndex into those two
 * lists. Saving then either rewrites the matching stored phrase or inserts a new one at the front,
 * and closes the page.
 */
package com.wellelor.input_sogou.activity.phrases;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.activity.BaseActivity;
import com.wellelor.input_sogou.bean.CustomPhrasesBean;
import com.wellelor.input_sogou.utlis.ToastUtils;
import com.wellelor.input_sogou.utlis.DialogUtils;
import com.wellelor.input_sogou.utlis.JsonUtils;
import com.wellelor.input_sogou.utlis.SharedPrefsUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 操作:新增自定义短语页面
 */
public class NewPhrasesActivity extends BaseActivity implements View.OnClickListener{
	public EditText contentEdit;
	public Button keyButton;
	public SharedPreferences prefs;
	public ArrayList<CustomPhrasesBean> phrases = new ArrayList<>();
	public ArrayList<String> keyLabels = new ArrayList<>();
	public ArrayList<Integer> keyCodes = new ArrayList<>();
	/**
	 * A deserialized copy from the intent; the stored entry is found again by its key, not by
	 * identity.
	 */
	public CustomPhrasesBean editingPhrase;
	public boolean isEditing;//是否正在编辑
	/**
	 * Stays -1 until a key is picked; while editing, -1 keeps the old key and keyCode.
	 */
	public int selectedKeyIndex = -1;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		editingPhrase = (CustomPhrasesBean) getIntent().getSerializableExtra("data");
		isEditing = editingPhrase != null;
		setTitle(isEditing ? "修改短语" : "新增短语");
		setContentView(R.layout.activity_add_custom_phrases);
		prefs = SharedPrefsUtils.getPreferences(this, "ime_config_file");
		contentEdit = (EditText) findViewById(R.id.mEtContent);
		keyButton = (Button) findViewById(R.id.mBtKey);
		keyButton.setText(getString(R.string.key_mapping_value,isEditing ? editingPhrase.key : "未设置"));
		keyButton.setOnClickListener(this);
		if(isEditing)
			contentEdit.setText(editingPhrase.content.get(0));
		findViewById(R.id.mBtSave).setOnClickListener(this);
		loadAvailableKeys();
	}

	/**
	 * 操作:加载可用的按键
	 */
	public final void loadAvailableKeys(){
		String phraseString = (String) SharedPrefsUtils.getPreferenceValueFrom(prefs,getString(R.string.pref_custom_phrases_setting),"");
		if(!TextUtils.isEmpty(phraseString)){
			ArrayList<CustomPhrasesBean> tempList = JsonUtils.fromJsonString(phraseString,new TypeToken<ArrayList<CustomPhrasesBean>>(){});
			if(tempList != null)
				phrases.addAll(tempList);
		}
		String[] all = new String[]{"0","1","2","3","4","5","6","7","8","9","a","b","c","d","e","f","g","h","i",
				"j","k","l","m","n","o","p","q","r","s","t","u","v","w","x","y","z"};
		// Parallel to all: index i gives the code for all[i], so both arrays must keep the same
		// length and order.
		int[] allCodes = new int[]{
				7,8,9,10,11,12,
				13,14,15,16,97,98,99,
				100,101,102,103,104,105,106,
				107,108,109,110,111,112,113,
				114,115,116,117,118,119,120,
				121,122};
		for(int i=0;i<all.length;i++){
			boolean found = false;
			for(int j=0;j<phrases.size();j++){
				if(phrases.get(j).key.equals(all[i])){
					// When editing, the phrase's own key is not counted as used. Example: with
					// stored keys "a" and "b" and "a" being edited, "a" stays available and "b" is
					// removed, leaving 35 choices.
					if(isEditing && phrases.get(j).key.equals(editingPhrase.key))
						break;
					found = true;
					break;
				}
			}
			if(!found){
				keyLabels.add(all[i]);
				keyCodes.add(allCodes[i]);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.mBtKey){
			String[] array = new String[keyLabels.size()];
			for(int i=0;i<keyLabels.size();i++)
				array[i] = keyLabels.get(i);
			DialogUtils.showListDialog(this, "请选择按键", array, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					selectedKeyIndex = which;
					// which indexes keyLabels, so it can be used with keyCodes at save time.
					keyButton.setText(getString(R.string.key_mapping_value,keyLabels.get(which)).toLowerCase());
				}
			});
		}else if(v.getId() == R.id.mBtSave){//保存
			String content = contentEdit.getText().toString();
			if(TextUtils.isEmpty(content)){
				ToastUtils.show(getActivity(),"内容不可为空");
				return;
			}
			// An edit may be saved without picking a new key; a new phrase cannot.
			if(selectedKeyIndex == -1 && !isEditing){
				ToastUtils.show(getActivity(),"按键映射未设置");
				return;
			}
			if(!isEditing)
				editingPhrase = new CustomPhrasesBean();
			if(isEditing){
				for(int i=0;i<phrases.size();i++){
					// Every stored phrase with the original key takes the new key, keyCode and a
					// single content string.
					if(phrases.get(i).key.equals(editingPhrase.key)){
						phrases.get(i).key = selectedKeyIndex == -1 ? editingPhrase.key : keyLabels.get(selectedKeyIndex);
						phrases.get(i).keyCode = selectedKeyIndex == -1 ? editingPhrase.keyCode : keyCodes.get(selectedKeyIndex);
						phrases.get(i).content.clear();
						phrases.get(i).content.add(content);
					}
				}
			}else {
				editingPhrase.key = keyLabels.get(selectedKeyIndex);
				editingPhrase.content = new ArrayList<>();
				editingPhrase.content.add(content);
				editingPhrase.keyCode = keyCodes.get(selectedKeyIndex);
				// A new phrase goes to the front, so it is listed first on the settings page.
				phrases.add(0, editingPhrase);
			}
			// The whole list overwrites the stored string, and the settings page shows it after
			// its onResume reload.
			SharedPrefsUtils.putPreferenceValueTo(prefs,getString(R.string.pref_custom_phrases_setting), JsonUtils.toJson2(phrases));
			ToastUtils.show(getActivity(), isEditing ? "修改成功" : "保存成功");
			finish();
		}
	}
}
