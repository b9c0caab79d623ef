/*
 * Manages an editable list of quick-send keywords, stored as a JSON array of strings under
 * custom_quick_send_content in the ime_config_file preferences and seeded with six default words
 * when nothing is stored. An entry starting with "id::" is one saved with its checkbox ticked; the
 * prefix is kept in storage but stripped wherever text is shown or compared. Tapping a row opens a
 * menu to move, edit or delete it, and a long press deletes it. Buttons add an entry, clear all or
 * restore the defaults. Each change mutates items, refreshes the adapter and writes the whole list
 * back through persistItems.
 */
package com.wellelor.input_sogou.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.utlis.DialogUtils;
import com.wellelor.input_sogou.utlis.JsonUtils;
import com.wellelor.input_sogou.utlis.SharedPrefsUtils;
import com.wellelor.input_sogou.utlis.ToastUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;

public class CustomQuickSendActivity extends BaseActivity {
    /**
     * The single in-memory list that the adapter displays and persistItems writes. Every dialog
     * edits it by position.
     */
    public ArrayList<String> items = new ArrayList<>();
    public SharedPreferences prefs = null;
    public QuickSendAdapter adapter = null;
    public ListView listView;
    public TextView emptyView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_quick_send);
        setTitle(getString(R.string.custom_quick_send_title));
        emptyView = (TextView) findViewById(R.id.mTvEmpty);
        adapter = new QuickSendAdapter();
        prefs = SharedPrefsUtils.getPreferences(this, "ime_config_file");
        String initial = "[\"发送\",\"提交\",\"回复\",\"搜索\",\"发表\",\"确定\"]";
        // The default JSON is returned when the key has no value, so a first launch starts with
        // the six defaults.
        String json = (String) SharedPrefsUtils.getPreferenceValueFrom(prefs, "custom_quick_send_content", initial);
        ArrayList<String> loaded = JsonUtils.fromJsonString(json, new TypeToken<ArrayList<String>>() {
        });
        // A null parse result leaves the list empty instead of failing.
        if (loaded != null) {
            items.addAll(loaded);
        }
        listView = (ListView) findViewById(R.id.mLvList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                showItemMenu(i);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                showDeleteDialog(i);
                return true;
            }
        });
        findViewById(R.id.mBtAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddDialog();
            }
        });
        findViewById(R.id.mBtClear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showClearAllDialog();
            }
        });
        findViewById(R.id.mBtInit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showResetDialog();
            }
        });
        // Runs once after loading, so an empty stored list shows the empty view instead of the
        // list.
        updateEmptyState();
    }

    public final void showResetDialog() {
        DialogUtils.createDialogWithButtons(this, null, "确定恢复默认关键词吗？ 恢复后将删除已经添加得关键词。", getString(R.string.ok), getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Clearing first makes the defaults replace the user's entries instead of being
                // appended to them. The result is then written back, so the reset survives a
                // restart.
                items.clear();
                adapter.notifyDataSetChanged();
                String initial = "[\"发送\",\"提交\",\"回复\",\"搜索\",\"发表\",\"确定\"]";
                ArrayList<String> loaded = JsonUtils.fromJsonString(initial, new TypeToken<ArrayList<String>>() {
                });
                if (loaded != null) {
                    items.addAll(loaded);
                }
                persistItems();
                ToastUtils.showToast(getActivity(), getActivity().getString(R.string.init_finish));
                updateEmptyState();
            }
        }, null).show();
    }

    /**
     * Overwrites the stored value with the full list serialized as JSON, so callers need not track
     * which entries changed.
     */
    public final void persistItems() {
        SharedPrefsUtils.putPreferenceValueTo(prefs, "custom_quick_send_content", JsonUtils.toJson2(items));
    }

    public final void showAddDialog() {
        View layout = LayoutInflater.from(this).inflate(R.layout.item_custom_quick_send_add, null);
        EditText contentEdit = layout.findViewById(R.id.mEtContent);
        contentEdit.setHint(R.string.please_input_content);

        CheckBox idCheckBox = layout.findViewById(R.id.mCbId);

        DialogUtils.buildDialog(this, getString(R.string.new_add), null, getString(R.string.ok), getString(R.string.cannel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String content = contentEdit.getText().toString();
                // Empty input is refused with a toast that reuses the hint text.
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showToast(getActivity(), contentEdit.getHint().toString());
                } else {
                    // Compares against the stored strings without the "id::" prefix, so the same
                    // text matches whether or not the checkbox is ticked.
                    for (int j = 0; j < items.size(); j++) {
                        String str = items.get(j).startsWith("id::") ? items.get(j).replaceFirst("^id::", "") : items.get(j);
                        if (content.equals(str)) {
                            ToastUtils.showToast(getActivity(), "该内容已经存在");
                            return;
                        }
                    }
                    // New entries go to the top. With the box ticked, for example, "ok" is stored
                    // as "id::ok". The list is saved before the refresh, so storage matches what
                    // is shown.
                    items.add(0, idCheckBox.isChecked() ? "id::" + content : content);
                    persistItems();
                    adapter.notifyDataSetChanged();
                    updateEmptyState();
                    ToastUtils.showToast(getActivity(), getActivity().getString(R.string.add_success));
                }
            }
        }, null, layout).show();
    }

    /**
     * Menu rows map by position: 0 moves the entry, 1 edits it, and 2 asks to delete it.
     */
    public final void showItemMenu(final int position) {
        DialogUtils.showListDialog(this, getString(R.string.please_select), getResources().getStringArray(R.array.custom_quick_click_menu), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                    case 0:
                        promptInsertPosition(position);
                        break;
                    case 1:
                        showEditItemDialog(position);
                        break;
                    case 2:
                        showDeleteDialog(position);
                        break;
                }
            }
        });
    }

    public final void showDeleteDialog(final int position) {
        DialogUtils.createDialogWithButtons(this, null, getString(R.string.sure_delete), getString(R.string.delete), getString(R.string.btn_discard), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // position is the one captured when the dialog opened, and the list is saved right
                // after the removal.
                items.remove(position);
                adapter.notifyDataSetChanged();
                persistItems();
                ToastUtils.showToastRes(getActivity(), R.string.deleted);
                updateEmptyState();
            }
        }, null).show();
    }

    public final void showClearAllDialog() {
        DialogUtils.createDialogWithButtons(this, null, "确定删除全部内容吗？", getString(R.string.clear_all), getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                items.clear();
                adapter.notifyDataSetChanged();
                persistItems();
                ToastUtils.showToast(getActivity(), getActivity().getString(R.string.cleared));
                updateEmptyState();
            }
        }, null).show();
    }

    /**
     * Builds the target list from a copy of items without the moving entry, so the index the user
     * taps counts positions in the list with that entry removed.
     */
    public final void promptInsertPosition(final int fromIndex) {
        final ArrayList<String> dialogItems = new ArrayList<>(items);
        dialogItems.remove(fromIndex);
        // Shown as in the list: without the stored "id::" mark.
        for (int j = 0; j < dialogItems.size(); j++) {
            dialogItems.set(j, dialogItems.get(j).replaceFirst("^id::", ""));
        }
        DialogUtils.showListDialog(this, getString(R.string.select_insert_location), dialogItems.toArray(new String[0]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                applyMove(fromIndex, i);
            }
        });
    }

    /**
     * Options 0 and 1 rebuild the list with the entry removed and reinserted at to or to + 1 of
     * the shortened list, which places it before or after the tapped entry; option 2 swaps the two
     * entries in place. Example with items [A, B, C, D], from 1 and the user tapping C (to 1):
     * option 0 gives [A, B, C, D], option 1 gives [A, C, B, D], and option 2 swaps positions 1 and
     * 2 for [A, C, B, D].
     */
    public final void applyMove(final int from, final int to) {
        DialogUtils.showListDialog(this, getString(R.string.function_select), getResources().getStringArray(R.array.sort_way), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                    case 0:
                    case 1: {
                        ArrayList<String> copy = new ArrayList<>(items);
                        copy.remove(from);
                        copy.add(i == 0 ? to : to + 1, items.get(from));
                        items.clear();
                        items.addAll(copy);
                        adapter.notifyDataSetChanged();
                        persistItems();
                        break;
                    }
                    case 2:
                        // to counts positions in the shortened list, so any value at or past from
                        // is shifted up by one to reach the same entry in items.
                        Collections.swap(items, from, to >= from ? to + 1 : to);
                        adapter.notifyDataSetChanged();
                        persistItems();
                        break;
                }
            }
        });
    }

    public final void showEditItemDialog(final int position) {
        View layout = LayoutInflater.from(this).inflate(R.layout.item_custom_quick_send_add, null);
        final EditText contentEdit = layout.findViewById(R.id.mEtContent);
        contentEdit.setHint(R.string.please_input_content);
        final CheckBox cb = layout.findViewById(R.id.mCbId);
        // Prefills the dialog from the stored entry. The checkbox reflects the "id::" mark, and
        // the field shows the text without it.
        if (items.get(position).startsWith("id::")) {
            cb.setChecked(true);
        }
        contentEdit.setText(items.get(position).replaceFirst("^id::", ""));
        DialogUtils.buildDialog(this, getString(R.string.alter), null, getString(R.string.ok), getString(R.string.btn_discard), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String content = contentEdit.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showToast(getActivity(), contentEdit.getHint().toString());
                } else {
                    for (int j = 0; j < items.size(); j++) {
                        String str = items.get(j).startsWith("id::") ? items.get(j).replaceFirst("id::", "") : items.get(j);
                        // The entry being edited is skipped, so saving it unchanged is not
                        // reported as a duplicate.
                        if (content.equals(str) && position != j) {
                            ToastUtils.showToast(getActivity(), "已经存在该关键字");
                            return;
                        }
                    }
                    // The edited entry is removed from its place and reinserted at the top, so
                    // editing also moves it to position 0.
                    items.remove(position);
                    items.add(0, cb.isChecked() ? "id::" + content : content);
                    persistItems();
                    adapter.notifyDataSetChanged();
                    updateEmptyState();
                    ToastUtils.showToast(getActivity(), getActivity().getString(R.string.alter_success));
                }
            }
        }, null, layout).show();
    }

    public class QuickSendAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public String getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            QuickSendViewHolder holder;
            if (view == null) {
                holder = new QuickSendViewHolder();
                View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.item_textview, parent, false);
                holder.textView = (TextView) rootView.findViewById(R.id.textview);
                rootView.setTag(holder);
                view = rootView;
            } else {
                holder = (QuickSendViewHolder) view.getTag();
            }
            String item = getItem(position);
            if (item.startsWith("id::")) {
                item = item.replaceFirst("id::", "");
            }
            holder.textView.setText(item);
            return view;
        }

        public class QuickSendViewHolder {
            public TextView textView;
        }
    }

    /**
     * Shows either the list or the empty view, never both, depending on whether items has entries.
     */
    public final void updateEmptyState() {
        if (items.size() == 0) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }
}
