/*
 * Shows and edits a list of voice replacement rules, each a source text, a replacement text, an
 * enabled flag and a precise-match flag, stored as one JSON array in the preferences file
 * "voice_repace_input" under "data". allList holds every rule in stored order. filteredList is
 * what the adapter shows; the debounced search handler rebuilds it, and so does any change that
 * clears the search. Adding and editing go through a separate editor screen opened for result with
 * request code 1, and importing goes through a folder picker with request code 2. Each edit,
 * delete, reorder and import writes the whole of allList back through saveData, and export writes
 * the same double-space text format that import reads.
 */
package com.wellelor.input_sogou.activity.voice;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.activity.BaseActivity;
import com.wellelor.input_sogou.activity.DesignatedFolderActivity;
import com.wellelor.input_sogou.bean.VoiceReplaceInputBean;
import com.wellelor.input_sogou.utlis.DateUtils;
import com.wellelor.input_sogou.utlis.ToastUtils;
import com.wellelor.input_sogou.utlis.Constants;
import com.wellelor.input_sogou.utlis.DialogUtils;
import com.wellelor.input_sogou.utlis.SystemHelper;
import com.wellelor.input_sogou.utlis.JsonUtils;
import com.wellelor.input_sogou.utlis.FileUtils;
import com.wellelor.input_sogou.utlis.SharedPrefsUtils;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

public class VoiceReplaceInputActivity extends BaseActivity implements View.OnClickListener {
    public SharedPreferences prefs;
    /**
     * Source of truth for persistence and for the indexes sent to the editor; every index from
     * indexOfBean and every sort position refers to this list.
     */
    public ArrayList<VoiceReplaceInputBean> allList = new ArrayList<>(); //总列表数据
    /**
     * Backing list of the adapter; its positions, not allList's, are what list clicks and long
     * clicks report.
     */
    public ArrayList<VoiceReplaceInputBean> filteredList = new ArrayList<>();//筛选后的列表数据
    public ListView listView;
    public ReplaceAdapter adapter;
    public Switch enableSwitch;
    public EditText searchEdit;
    public TextView emptyView;
    public LinearLayout funactionLayout;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.voice_replace_input));
        setContentView(R.layout.activity_voice_replace_input);
        prefs = SharedPrefsUtils.getPreferences(this, "voice_repace_input");

        listView = (ListView) findViewById(R.id.mLvList);
        searchEdit = (EditText) findViewById(R.id.mEtSearch);
        emptyView = (TextView) findViewById(R.id.mTvEmpty);
        funactionLayout = (LinearLayout) findViewById(R.id.funaction);
        findViewById(R.id.mBtAdd).setOnClickListener(this);
        findViewById(R.id.mBtImport).setOnClickListener(this);
        findViewById(R.id.mBtExport).setOnClickListener(this);

        // The rule set counts as enabled until the switch has been toggled once, because the
        // stored value defaults to TRUE.
        boolean enabled = (boolean) SharedPrefsUtils.getPreferenceValueFrom(prefs, "enable", Boolean.TRUE);
        enableSwitch = (Switch) findViewById(R.id.mSwitchOpenInlay);
        enableSwitch.setChecked(enabled);
        enableSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onSwitchToggled(buttonView, isChecked);
        });

        adapter = new ReplaceAdapter();
        listView.setAdapter(adapter);
        // An empty string means nothing has been saved yet, so parsing is skipped and both lists
        // stay empty.
        String json = (String) SharedPrefsUtils.getPreferenceValueFrom(prefs, "data", "");
        if (!TextUtils.isEmpty(json)) {
            ArrayList<VoiceReplaceInputBean> list = JsonUtils.fromJsonString(json, new TypeToken<ArrayList<VoiceReplaceInputBean>>() {
            });

            if (list != null) {
                allList.addAll(list);
                filteredList.addAll(list);
            }
            adapter.notifyDataSetChanged();
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row comes from filteredList, and openEditor maps it back to its
                // allList index by matching its texts.
                openEditor(filteredList.get(position));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position,
                                           long id) {
                showItemMenu(position);
                return true;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The function buttons are hidden while a query is typed and come back when the
                // box is empty.
                String key = searchEdit.getText().toString();
                if (!TextUtils.isEmpty(key)){
                    funactionLayout.setVisibility(View.GONE);
                }else {
                    funactionLayout.setVisibility(View.VISIBLE);
                }
                // Dropping any pending search first means that only the last keystroke within 500
                // ms runs a filter.
                if (handler.hasMessages(0)) {
                    handler.removeMessages(0);
                }
                postSearch(key);
            }
        });
    }

    private void onSwitchToggled(CompoundButton buttonView, boolean isChecked) {
        SharedPrefsUtils.putPreferenceValueTo(prefs, "enable", isChecked);
    }


    /**
     * Runs the filter for message 0 on the main thread; an empty key restores the full list, and
     * any other key keeps rules whose replacement or source text contains it as a substring,
     * case-sensitive and in allList order.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                String key = (String) msg.obj;
                filteredList.clear();
                if (TextUtils.isEmpty(key)) {
                    filteredList.addAll(allList);
                } else {
                    for (VoiceReplaceInputBean bean : allList) {
                        if (bean.replaceText.contains(key) || bean.sourceText.contains(key)) {
                            filteredList.add(bean);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                // With no match the list is swapped for the empty view, so a query that finds
                // nothing shows the same placeholder as having no rules.
                if (filteredList.size() == 0) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Every search is delayed by 500 ms; callers other than the text watcher post without
     * cancelling, so a clear followed by a typed key may run both filters in turn.
     */
    public final void postSearch(String key) {
        Message msg = new Message();
        msg.what = 0;
        msg.obj = key;
        handler.sendMessageDelayed(msg, 500);
    }

    /**
     * Saves the whole allList, not filteredList, so filtering never loses rules from storage.
     */
    public final void saveData() {
        SharedPrefsUtils.putPreferenceValueTo(prefs, "data", JsonUtils.toJson2(allList));
    }

    public final void showItemMenu(int position) {
        // The sort entry is offered only when the search box is empty; showInsertDialog then uses
        // the filtered position directly as an index into allList.
        String[] strings = TextUtils.isEmpty(searchEdit.getText()) ?
                new String[]{"编辑", "删除", "删除全部", "排序"} : new String[]{"编辑", "删除", "删除全部"};
        DialogUtils.showListDialog(this, "请选择", strings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // 编辑
                        openEditor(filteredList.get(position));
                        break;
                    case 1:
                        // 删除
                        int content = R.string.sure_delete;
                        int confirm = R.string.delete;
                        int cancel = R.string.btn_discard;
                        DialogUtils.createDialogWithButtons(getActivity(), null, getString(content), getString(confirm), getString(cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // indexOfBean returns an int, so this calls remove by
                                        // position, deleting the first rule in allList with the
                                        // same source and replacement text.
                                        allList.remove(indexOfBean(filteredList.get(position)));
                                        saveData();
                                        // Clearing the box and posting an empty search rebuild
                                        // filteredList from the changed allList.
                                        searchEdit.setText("");
                                        postSearch("");
                                        ToastUtils.showToast(getApplicationContext(), R.string.deleted);
                                    }
                                }, null).show();
                        break;
                    case 2:

                        // 删除全部
                        confirm = R.string.delete;
                        cancel = R.string.btn_discard;
                        // Delete-all empties allList and persists the empty JSON array; the list
                        // is rebuilt as empty by the posted search.
                        DialogUtils.createDialogWithButtons(getActivity(), null, "确定删除全部数据吗?", getString(confirm), getString(cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        allList.clear();
                                        saveData();
                                        searchEdit.setText("");
                                        postSearch("");
                                        ToastUtils.showToast(getApplicationContext(), R.string.deleted);
                                    }
                                }, null).show();
                        break;
                    case 3:
                        // 排序
                        showInsertDialog(position);
                        break;
                }

            }
        });
    }

    public final void showInsertDialog(int position) {
        // Lists every rule except the one being moved, so the chosen index "which" counts
        // positions in this shortened copy.
        ArrayList<VoiceReplaceInputBean> clone = new ArrayList<>(allList);
        clone.remove(position);
        ArrayList<String> strings = new ArrayList<>();
        for (int i = 0; i < clone.size(); i++) {
            strings.add(getString(R.string.correction_1,clone.get(i).sourceText,clone.get(i).replaceText));
        }
        DialogUtils.showListDialog(VoiceReplaceInputActivity.this, getString(R.string.select_insert_location), strings.toArray(new String[]{}), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showSortDialog(position, which);
            }
        });
    }

    /**
     * Moves or swaps the rule at allList index position relative to the target chosen in the
     * shortened list. Options 0 and 1 insert before or after the target. Example with [A,B,C,D],
     * position 1 (B) and which 1 (C): option 0 inserts at 1 giving [A,B,C,D], and option 1 inserts
     * at 2 giving [A,C,B,D].
     */
    public final void showSortDialog(final int position, final int which) {
        DialogUtils.showListDialog(this, getString(R.string.function_select),
                getResources().getStringArray(R.array.sort_way),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int index) {
                        switch (index) {
                            case 0:
                            case 1:
                                ArrayList<VoiceReplaceInputBean> clone = new ArrayList<>(allList);
                                clone.remove(position);
                                // allList.get(position) still reads the moved rule, because only
                                // the clone has been changed at this point.
                                clone.add(index == 0 ? which : which + 1, allList.get(position));
                                allList.clear();
                                allList.addAll(clone);
                                filteredList.clear();
                                filteredList.addAll(allList);
                                adapter.notifyDataSetChanged();
                                saveData();
                                break;
                            case 2:
                                // Maps "which" back to an allList index by skipping the removed
                                // slot. Example with [A,B,C,D] and position 1: which 1 is C at
                                // index 2, so the swap gives [A,C,B,D]; which 0 is A at index 0,
                                // giving [B,A,C,D].
                                if (which >= position) {
                                    Collections.swap(allList, position, which + 1);
                                } else {
                                    Collections.swap(allList, position, which);
                                }
                                filteredList.clear();
                                filteredList.addAll(allList);
                                adapter.notifyDataSetChanged();
                                saveData();
                                break;
                        }
                    }
                });
    }


    /**
     * A null bean means a new rule: indexOfBean gives -1, and that -1 travels to the editor and
     * back to tell onActivityResult to append instead of replace.
     */
    public final void openEditor(VoiceReplaceInputBean bean) {
        int index = indexOfBean(bean);
        Intent intent = new Intent(this, VoiceNewReplaceInputActivity.class);
        intent.putExtra("data", bean);
        intent.putExtra("index", index);
        startActivityForResult(intent, 1);
        // Clearing the search here means the list is unfiltered again when the editor returns.
        searchEdit.setText("");
        postSearch("");
    }

    /**
     * Decides visibility from the stored JSON rather than from allList, so it must run after
     * saveData to reflect the latest change; with no stored rules the list, search box and switch
     * are all hidden.
     */
    public final void refreshVisibility() {
        String json = (String) SharedPrefsUtils.getPreferenceValueFrom(prefs, "data", "");
        boolean isEmpty = true;
        if (!TextUtils.isEmpty(json)) {
            ArrayList<VoiceReplaceInputBean> list = JsonUtils.fromJsonString(json, new TypeToken<ArrayList<VoiceReplaceInputBean>>() {
            });
            isEmpty = list == null || list.size() <= 0;
        }

        if (isEmpty) {
            listView.setVisibility(View.GONE);
            searchEdit.setVisibility(View.GONE);
            enableSwitch.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            enableSwitch.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            searchEdit.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches read extras from data without a null check, so they rely on the called
        // screen sending an intent with these result codes.
        if (requestCode == 1 && resultCode == 1) {
            int index = data.getIntExtra("index", -1);
            VoiceReplaceInputBean bean = (VoiceReplaceInputBean) data.getSerializableExtra("data");
            if (index == -1) {
                allList.add(bean);
            } else {
                // The index was fixed when the editor opened; it replaces the rule at that allList
                // position.
                allList.set(index, bean);
            }
            searchEdit.setText("");
            // filteredList is rebuilt directly here instead of through postSearch, because the
            // search box was cleared just before.
            filteredList.clear();
            filteredList.addAll(allList);
            adapter.notifyDataSetChanged();
            saveData();
            refreshVisibility();
        } else if (requestCode == 2 && resultCode == 2) {
            String path = data.getStringExtra("path");
            importFile(new File(path));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mBtAdd) {
            openEditor(null);
        } else {
            // Import and export both need storage access and the rules folder, which is created on
            // first use.
            if (!SystemHelper.checkStoragePermission(this)) {
                return;
            }
            File f = new File(Constants.VOICE_REPLACE_DIR);
            if (!f.exists()) {
                f.mkdirs();
            }
            if (v.getId() == R.id.mBtImport) {
                Intent intent = new Intent(getActivity(), DesignatedFolderActivity.class);
                ArrayList<String> types = new ArrayList<>();
                types.add(".txt");
                intent.putExtra("type", types);
                intent.putExtra("hint", getString(R.string.replace_input_import_hint));
                intent.putExtra("path", Constants.VOICE_REPLACE_DIR);
                // The picker is limited to .txt files and starts in the rules folder; it returns a
                // "path" extra with result code 2, which is passed to importFile.
                startActivityForResult(intent, 2);
            } else if (v.getId() == R.id.mBtExport) {
                if (allList.size() == 0) {
                    ToastUtils.showToast(getApplicationContext(), "当前没有数据可导出");
                    return;
                }
                StringBuilder stringBuilder = new StringBuilder();
                // The header line starts with two spaces. Splitting on two spaces therefore gives
                // an empty first field and five parts in all, so importFile skips this line when
                // the file is read back.
                stringBuilder.append("  " + "备注说明：此为星河输入法的语音替换输入。一行一条规则，每个参数之间用两个空格分开。参数顺序为：源文本、替换文本、是否启用、是否为精确匹配。"
                        + " 举例：星河读屏  星河读屏  否  是" + "\n");
                int size = allList.size();
                for (int i = 0; i < size; i++) {
                    VoiceReplaceInputBean bean = allList.get(i);
                    // Each rule is written as source, replacement, enabled and precise, separated
                    // by two spaces. A text that itself contains two spaces would split into extra
                    // fields, and import would drop that line.
                    stringBuilder.append(bean.sourceText);
                    stringBuilder.append("  ");
                    stringBuilder.append(bean.replaceText);
                    stringBuilder.append("  ");
                    if (bean.isUse) {
                        stringBuilder.append(getString(R.string.shi));
                    } else {
                        stringBuilder.append(getString(R.string.fou));
                    }
                    stringBuilder.append("  ");
                    if (bean.isPrecise) {
                        stringBuilder.append(getString(R.string.shi));
                    } else {
                        stringBuilder.append(getString(R.string.fou));
                    }
                    stringBuilder.append("\n");
                }
                try {
                    // The timestamp in the name keeps each export from overwriting an earlier one;
                    // any write failure ends in the export-failed toast.
                    String time = DateUtils.formatTime(System.currentTimeMillis(), "yyyy年MM月dd日HH时mm分ss秒");
                    String fileName = "替换输入" + time + ".txt";
                    FileUtils.writeStringToFile(f.getPath(), fileName, stringBuilder.toString());
                    String message = "已经成功将" + size + "条数据导入到" + f.getPath() + "/" + fileName;
                    DialogUtils.showOkCancelDialog(getActivity(), message, "知道了", null);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showToast(getApplicationContext(), "导出失败");
                }

            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed on key down while a query is present so that key up can clear the
        // query instead of leaving the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && !TextUtils.isEmpty(searchEdit.getText())) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !TextUtils.isEmpty(searchEdit.getText())) {
            // The first back press only clears the search and restores the full list; a second
            // press with an empty box goes through to the default handling.
            searchEdit.setText("");
            postSearch("");
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming re-checks stored data so the empty state matches whatever was saved while away.
        refreshVisibility();
    }

    public class ReplaceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return filteredList.size();
        }

        @Override
        public VoiceReplaceInputBean getItem(int position) {
            return filteredList.get(position);
        }

        /**
         * Returns the row position, which is an index into filteredList, not a rule id.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            View view = null;
            // Inflates a row only when no recycled view is given; recycled rows reuse the TextView
            // kept in their tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_textview, null);
                viewHolder.textView = view.findViewById(R.id.textview);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            VoiceReplaceInputBean bean = getItem(position);
            StringBuilder stringBuilder = new StringBuilder();
            // Each row shows the formatted source and replacement pair on one line, then enabled
            // or closed on the next.
            stringBuilder.append(getString(R.string.correction_1,bean.sourceText,bean.replaceText));
            stringBuilder.append("，\n");
            if (bean.isUse) {
                stringBuilder.append((getString(R.string.enabled)));
            } else {
                stringBuilder.append((getString(R.string.closed)));
            }
            viewHolder.textView.setText(stringBuilder.toString());
            return view;
        }

        public class ViewHolder {
            public TextView textView;
        }
    }

    /**
     * Finds a rule by equal source and replacement text and returns the first match in allList, or
     * -1 for a null bean or no match. Two rules with the same pair always resolve to the first.
     */
    public int indexOfBean(VoiceReplaceInputBean bean) {
        if (bean != null) {
            for (int i = 0; i < allList.size(); i++) {
                if (allList.get(i).sourceText.equals(bean.sourceText) &&
                        allList.get(i).replaceText.equals(bean.replaceText)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public final void importFile(File file) {
        // try-with-resources closes the reader and stream even when parsing throws. Reading uses
        // the platform default charset.
        try (FileInputStream localFileInputStream = new FileInputStream(file);
             InputStreamReader isReader = new InputStreamReader(localFileInputStream);
             BufferedReader reader = new BufferedReader(isReader)) {
            String result = null;
            ArrayList<VoiceReplaceInputBean> tempList = new ArrayList<>();
            while ((result = reader.readLine()) != null) {
                if (!TextUtils.isEmpty(result)) {
                    // Only non-empty lines with exactly four double-space fields become rules; any
                    // other line is dropped without a message.
                    String[] split = result.split("  ");
                    if (split.length == 4) {
                        VoiceReplaceInputBean bean = new VoiceReplaceInputBean();
                        bean.sourceText = split[0];
                        bean.replaceText = split[1];
                        // A flag is true only when its field equals "是" exactly; any other value
                        // reads as false.
                        bean.isUse = split[2].equals("是");
                        bean.isPrecise = split[3].equals("是");
                        // Imported rules get sort -1 and isSelect true. Neither field is read
                        // elsewhere in this activity.
                        bean.sort = -1;
                        bean.isSelect = true;
                        tempList.add(bean);
                    }
                }
            }
            ArrayList<VoiceReplaceInputBean> importList = new ArrayList<>();
            int tempCount = tempList.size();
            // Duplicates are checked only against rules present before the import, so a source
            // text already in allList is skipped, while rows repeated inside the same file are all
            // kept.
            int existCount = allList.size();
            for (int i = 0; i < tempCount; i++) {
                String text = tempList.get(i).sourceText;
                boolean isExist = false;
                for (int j = 0; j < existCount; j++) {
                    if (text.equals(allList.get(j).sourceText)) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    importList.add(tempList.get(i));
                }
            }

            if (importList.size() > 0) {
                // The count shown is the number of new rules after skipping existing source texts,
                // not the number of lines read.
                DialogUtils.showOkCancelDialog(this, "成功导入" + importList.size() + "条数据", "知道了", null);
                allList.addAll(importList);
                filteredList.clear();
                filteredList.addAll(allList);
                adapter.notifyDataSetChanged();
                saveData();
                refreshVisibility();
            } else {
                DialogUtils.showOkCancelDialog(this, "没有合适的数据导入，请检查文件内容", "知道了", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DialogUtils.showOkCancelDialog(this, "没有合适的数据导入，请检查文件内容", "知道了", null);

        }
    }
}
