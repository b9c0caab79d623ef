/*
 * Lists the hardware-keyboard combination keys, which are stored as a JSON array in the
 * "ime_config_file" preferences, and lets the user add, edit, delete or restore them. The
 * combinationKeys list is shared by the adapter, the delete handler, the restore dialog and
 * saveToPrefs. Any change to it must be followed by notifyDataSetChanged, and by saveToPrefs if it
 * is to last. Adding and editing are handed to NewCombinationKeyActivity with request code 1001.
 * That page writes the same preference key itself and replies with result 1001, and
 * onActivityResult then reloads the list from storage.
 */
package com.wellelor.input_sogou.activity.combinationkey;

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
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.activity.BaseActivity;
import com.wellelor.input_sogou.bean.CombinationKeyBean;
import com.wellelor.input_sogou.utlis.DialogUtils;
import com.wellelor.input_sogou.utlis.ImeUtils;
import com.wellelor.input_sogou.utlis.JsonUtils;
import com.wellelor.input_sogou.utlis.SharedPrefsUtils;
import com.wellelor.input_sogou.utlis.ToastUtils;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 组合按键设置页
 */
public class CombinationKeySettingActivity extends BaseActivity {

    public SharedPreferences preferences;
    public ListView listView;
    /**
     * The adapter reads this field directly on every call, so the list is changed in place and
     * never replaced.
     */
    public ArrayList<CombinationKeyBean> combinationKeys = new ArrayList<>();
    public CombinationKeyAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.pref_costom_full_hardkey_combination_key_title));
        setContentView(R.layout.activity_combination_key_setting);
        // NewCombinationKeyActivity opens the same file and key, so both pages read and write one
        // shared value.
        preferences = SharedPrefsUtils.getPreferences(this, "ime_config_file");
        listView = findViewById(R.id.mLvData);
        // The adapter is created and filled by loadKeys before setAdapter, so the first layout
        // already shows the stored keys.
        adapter = new CombinationKeyAdapter();
        loadKeys();
        listView.setAdapter(adapter);

        // 恢复默认
        findViewById(R.id.mBtInit).setOnClickListener(v -> confirmRestoreDefaults());

        // 新增
        findViewById(R.id.mBtAdd).setOnClickListener(v -> launchNewKeyActivity());

        // 长按弹出编辑/删除功能菜单
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            DialogUtils.showListDialog(getActivity(), getString(R.string.function_select), getResources().getStringArray(R.array.combination_key_long_menu), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            // 编辑
                            Intent intent = new Intent(getActivity(), NewCombinationKeyActivity.class);
                            // Passing the position works as an edit index because the editor
                            // parses the same preference with the same default, so its list has
                            // the same order as this one.
                            intent.putExtra("type", 1); //告诉新页面是编辑模式
                            intent.putExtra("data", (Serializable) combinationKeys.get(position));
                            intent.putExtra("index", position); //告诉新页面要编辑哪一项
                            startActivityForResult(intent, 1001);
                            break;
                        case 1:
                            // 删除
                            DialogUtils.createDialogWithButtons(getActivity(), null, getString(R.string.sure_delete),
                                    getString(R.string.ok), getString(R.string.btn_discard),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The entry is removed at the long-pressed position,
                                            // the rows are redrawn, and only then is the shorter
                                            // list written back.
                                            combinationKeys.remove(position);
                                            adapter.notifyDataSetChanged();
                                            saveToPrefs();
                                            ToastUtils.showToast(getActivity(), getString(R.string.deleted));
                                        }
                                    }, null).show();
                    }
                }
            });
            // Returning true consumes the long press.
            return true;
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the editor's explicit result 1001 triggers a reload; leaving the editor with Back
        // gives RESULT_CANCELED and keeps the list as it is.
        if (requestCode == 1001 && resultCode == 1001) {
            combinationKeys.clear();
            adapter.notifyDataSetChanged();
            loadKeys();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 载入组合按键配置
     */
    public final void loadKeys() {
        boolean isEmpty = true;
        combinationKeys.clear();
        //读取已有的组合按键
        String json = (String) SharedPrefsUtils.getPreferenceValueFrom(preferences, getString(R.string.pref_costom_full_hardkey_combination_key), JsonUtils.toJson2(ImeUtils.loadCombinationKeys(this)));
        if (!TextUtils.isEmpty(json)) {
            ArrayList<CombinationKeyBean> combinationKeyBeans = JsonUtils.fromJsonString(json, new TypeToken<ArrayList<CombinationKeyBean>>() {
            });
            // A null or empty parse result keeps isEmpty true, so the list view is hidden.
            if (combinationKeyBeans != null && combinationKeyBeans.size() != 0) {
                combinationKeys.addAll(combinationKeyBeans);
                isEmpty = false;
            }
        }

        listView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    /**
     * 启动一个新的组合按键设置页面
     */
    public final void launchNewKeyActivity() {
        startActivityForResult(new Intent(this, NewCombinationKeyActivity.class), 1001);
    }

    /**
     * 恢复默认设置时要确认
     */
    public final void confirmRestoreDefaults() {
        DialogUtils.createDialogWithButtons(this, null, getString(R.string.sure_restore_data), getString(R.string.ok), getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Restoring replaces the contents in place and saves them right away. It also
                // recomputes the visibility, because the list may go from empty to filled.
                combinationKeys.clear();
                combinationKeys.addAll(ImeUtils.loadCombinationKeys(getActivity()));
                saveToPrefs();
                adapter.notifyDataSetChanged();
                listView.setVisibility(combinationKeys.isEmpty() ? View.GONE : View.VISIBLE);
                ToastUtils.showToast(getActivity(), getString(R.string.restore_data_successful));
            }
        }, null).show();
    }

    /**
     * 将设置保存到存储中
     */
    public final void saveToPrefs() {
        // An empty list is stored as an empty string rather than "[]", which loadKeys recognizes
        // with TextUtils.isEmpty.
        SharedPrefsUtils.putPreferenceValueTo(preferences, getString(R.string.pref_costom_full_hardkey_combination_key), combinationKeys.size() == 0 ? "" : JsonUtils.toJson2(combinationKeys));
    }

    /**
     * 组合按键列表适配器
     */
    public class CombinationKeyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return combinationKeys.size();
        }

        @Override
        public Object getItem(int position) {
            return combinationKeys.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, so ids change whenever entries are inserted or
            // removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled: a new row is inflated only when convertView is null, and its text
            // views are cached in a ViewHolder stored as the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_voice_setting, null);
                viewHolder.titleView = convertView.findViewById(R.id.tv_title);
                viewHolder.descView = convertView.findViewById(R.id.tv_des);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            CombinationKeyBean combinationKeyBean = (CombinationKeyBean) getItem(position);
            // The title line shows the key combination, and the second line shows the title of the
            // function bound to it.
            viewHolder.titleView.setText(describeKey(combinationKeyBean));
            viewHolder.descView.setText(combinationKeyBean.rotorTitle);
            return convertView;
        }

        /**
         * 描述一个组合按键
         */
        public final String describeKey(CombinationKeyBean combinationKeyBean) {
            String describe = "未知";
            // For example, mainKeyType 1 with secondKey "A" gives "Ctrl+A". Any type other than 1,
            // 2 or 3 keeps the default text. NewCombinationKeyActivity assigns only 1 when it
            // captures a new key.
            switch (combinationKeyBean.mainKeyType) {
                case 1:
                    describe = "Ctrl+" + combinationKeyBean.secondKey;
                    break;
                case 2:
                    describe = "Shift+" + combinationKeyBean.secondKey;
                    break;
                case 3:
                    describe = "ALT+" + combinationKeyBean.secondKey;
                    break;
            }
            return describe;
        }

        public class ViewHolder {
            public TextView titleView = null;
            public TextView descView = null;
        }
    }
}
