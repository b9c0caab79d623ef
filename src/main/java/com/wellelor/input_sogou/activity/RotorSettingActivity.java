/*
 * Settings screen for the rotor menu. rotorBeans holds every menu item in display order and feeds
 * RotorAdapter; the selected items are saved as JSON under pref_rotor_setting in ime_config_file.
 * Tapping a row toggles its selection and saves. A long press runs FunctionSelectListener, then
 * InsertLocationListener, then moveRotorItem, then showMoveDialog, which reorders the list and
 * saves. The static accessors let those separate listener classes reach this activity's state.
 * Other controls store the enable switch, the up-slide switch, the long-press option and the rotor
 * way in the same preference file, and a reset button clears the saved list.
 */
package com.wellelor.input_sogou.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.bean.RotorBean;
import com.wellelor.input_sogou.utlis.DialogUtils;
import com.wellelor.input_sogou.utlis.JsonUtils;
import com.wellelor.input_sogou.utlis.SharedPrefsUtils;
import com.wellelor.input_sogou.utlis.ToastUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;

import ime.RotorUtils;

/**
 * 转子设置界面
 */
public class RotorSettingActivity extends BaseActivity {

    public ListView rotorList;
    public Switch enableSwitch;
    public Switch menuUpToExecuteSwitch;
    public Button initButton;

    /**
     * Same list object for the whole life of the screen: every update clears and refills it, so
     * RotorAdapter always reads the current data.
     */
    public ArrayList<RotorBean> rotorBeans = new ArrayList<>();
    public RotorAdapter adapter;
    public TextView longPressText;
    public TextView rotorWayText;

    public static TextView getLongPressText(RotorSettingActivity activity) {
        return activity.longPressText;
    }

    public static ArrayList<RotorBean> getRotorBeans(RotorSettingActivity activity) {
        return activity.rotorBeans;
    }

    /**
     * src is the pressed row's index in rotorBeans. dst is an index in the list with that row
     * removed.
     */
    public static void moveRotorItem(RotorSettingActivity activity, int src, int dst) {
        activity.showMoveDialog(src, dst);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rotor_setting);
        rotorList = ( ListView ) findViewById(R.id.mLvRotor);
        enableSwitch = ( Switch ) findViewById(R.id.mSwitchEnable);
        menuUpToExecuteSwitch = ( Switch ) findViewById(R.id.mSwitchMenuUpToExecute);

        setTitle(getString(R.string.title_costom_rotor));
        // The adapter must exist before loadRotorSettings, which calls
        // adapter.notifyDataSetChanged.
        adapter = new RotorAdapter();
        rotorList.setAdapter(adapter);
        loadRotorSettings();

        longPressText = (TextView) findViewById(R.id.mBtLongPressSet);
        rotorWayText = (TextView) findViewById(R.id.mBtRotorWay);
        // Defaults to "-1" when nothing has been stored.
        final String longPressValue = (String) SharedPrefsUtils.getPreferenceValue(getActivity(),
                "ime_config_file", getString(R.string.pref_long_press_show_rotor), "-1");

        // 长按显示转子设置
        final String[] longPressTitles = getResources().getStringArray(R.array.rotor_long_press_titles);
        final String[] longPressValues = getResources().getStringArray(R.array.rotor_long_press_values);
        // No break, so if values repeat, the last match sets the label. With no match the label
        // keeps its layout text.
        for (int i = 0; i < longPressValues.length; i++) {
            if (longPressValues[i].equals(longPressValue)) {
                longPressText.setText(getString(R.string.pref_long_press_show_rotor_title, longPressTitles[i]));
            }
        }
        longPressText.setOnClickListener(new LongPressClickListener(this, longPressValues, longPressTitles));

        // 风格
        updateRotorWayText();
        rotorWayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String[] titles = getResources().getStringArray(R.array.rotor_way_titles);
                final String[] values = getResources().getStringArray(R.array.rotor_way_values);
                DialogUtils.showListDialog(getActivity(), getString(R.string.please_select), titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // titles and values are parallel arrays, so the tapped title's index
                        // selects the stored value.
                        SharedPrefsUtils.putPreferenceValue(getActivity(), "ime_config_file",
                                getString(R.string.pref_rotor_way), values[which]);
                        updateRotorWayText();
                    }
                });
            }
        });

        // 初始化设置
        initButton = (Button) findViewById(R.id.mBtInitRotor);
        initButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.showDialogWithButtons(getActivity(), getString(R.string.sure_init_rotor_setting),
                        getString(R.string.ok), getString(R.string.cannel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The empty string sends loadRotorSettings down its default
                                // branch. The list is cleared first because loadRotorSettings
                                // appends to it, and the rows would otherwise appear twice.
                                SharedPrefsUtils.putPreferenceValue(getActivity(), "ime_config_file",
                                        getString(R.string.pref_rotor_setting), "");
                                rotorBeans.clear();
                                loadRotorSettings();
                                ToastUtils.showToast(getApplicationContext(), getString(R.string.init_finish));
                            }
                        }, null);
            }
        });

        // 是否有转子
        boolean isRotor = (boolean) SharedPrefsUtils.getPreferenceValue(getActivity(),
                "ime_config_file", getString(R.string.pref_rotor_enable), true);
        // Rotor is treated as enabled when nothing has been stored.
        enableSwitch.setChecked(isRotor);
        rotorList.setVisibility(isRotor ? View.VISIBLE : View.GONE);
        initButton.setVisibility(isRotor ? View.VISIBLE : View.GONE);
        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The list and the reset button are shown or hidden together, matching the state
                // set when the screen opens.
                rotorList.setVisibility(b ? View.VISIBLE : View.GONE);
                initButton.setVisibility(b ? View.VISIBLE : View.GONE);
                SharedPrefsUtils.putPreferenceValue(getActivity(), "ime_config_file",
                        getString(R.string.pref_rotor_enable), b);
            }
        });

        // 转子菜单上滑执行
        boolean isMenuUpToExecute = (boolean) SharedPrefsUtils.getPreferenceValue(getActivity(),
                "ime_config_file", getString(R.string.pref_rotor_menu_up_to_execute), false);
        // Defaults to off. The switch itself is visible only when the stored rotor way is "1".
        menuUpToExecuteSwitch.setChecked(isMenuUpToExecute);
        menuUpToExecuteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPrefsUtils.putPreferenceValue(getActivity(), "ime_config_file",
                        getString(R.string.pref_rotor_menu_up_to_execute), b);
            }
        });
    }

    /**
     * 计算选中的菜单项
     * @return 选中项个数
     */
    public final int countSelectedItems() {
        // The row click handler uses this count to refuse deselecting the last selected item.
        int count = 0;
        for (RotorBean bean : rotorBeans) {
            if (bean.isSelectItem) {
                ++count;
            }
        }
        return count;
    }

    /**
     * 加载转子数据
     */
    public final void loadRotorSettings() {
        // Appends, so callers must pass an empty list: in onCreate it is new, and on reset it is
        // cleared first.
        rotorBeans.addAll(RotorUtils.loadDefaultRotorList(this));
        String title = (String) SharedPrefsUtils.getPreferenceValue(this,
                "ime_config_file", getString(R.string.pref_rotor_setting), "");
        // With no saved list, each item's selection takes its defalutSelect flag, and that default
        // set is saved at once.
        if (TextUtils.isEmpty(title) || title.equals("[]")) {
            // 默认数据
            for(int i = 0; i< rotorBeans.size(); i++) {
                rotorBeans.get(i).isSelectItem = rotorBeans.get(i).defalutSelect;
            }
            adapter.notifyDataSetChanged();
            saveRotorSettings();
        } else {
            ArrayList<RotorBean> settings = JsonUtils.fromJsonString(title,
                    new TypeToken<ArrayList<RotorBean>>(){});
            // If parsing returns null, rotorBeans keeps the default list as loaded, and the view
            // is not refreshed.
            if (settings != null) {
                RotorUtils.localizeItemNames(this, settings);
                ArrayList<RotorBean> rotors = new ArrayList<>();
                // 遍历保存的数据
                for (int i = 0; i < settings.size(); i++) {
                    // 遍历转子列表
                    for (int j = 0; j < rotorBeans.size(); j++) {
                        // 数据匹配上
                        if (rotorBeans.get(j).value == settings.get(i).value) {
                            // For each saved item, the first default with the same value is
                            // removed, so only defaults missing from the saved list remain.
                            // Example: defaults A,B,C,D with saved C,A become C,A,B,D.
                            rotorBeans.remove(j);
                            break;
                        }
                    }
                }
                // 将原有的数据放到第一个位置，新版本有功能就放到第二个位置
                rotors.addAll(settings);
                rotors.addAll(rotorBeans);
                rotorBeans.clear();
                rotorBeans.addAll(rotors);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 保存转子数据
     */
    public final void saveRotorSettings() {
        // Only selected items are written. On the next load, unselected items come back from the
        // default list after the saved ones, in default order.
        ArrayList<RotorBean> pressBeans = new ArrayList<>();
        // 遍历所有菜单项
        for(RotorBean bean : rotorBeans) {
            if (bean.isSelectItem) {
                // 只保存选中的菜单项
                pressBeans.add(bean);
            }
        }
        String json = JsonUtils.toJson2(pressBeans);
        SharedPrefsUtils.putPreferenceValue(this, "ime_config_file",
                getString(R.string.pref_rotor_setting), json);
    }

    /**
     * position comes from the long-pressed row in getView.
     */
    public final void showFunctionDialog(final int position) {
        DialogUtils.showListDialog(this, getString(R.string.function_select), getResources().
                getStringArray(R.array.sort_function), new FunctionSelectListener(this, position));
    }

    /**
     * Option 0 reinserts the row at dst in the shortened list, which puts it before the chosen
     * item. Option 1 inserts at dst+1, after it. Option 2 swaps the two rows. Example: rows
     * A,B,C,D, src 1, chosen C (dst 1): option 0 gives A,B,C,D, option 1 gives A,C,B,D.
     */
    public final void showMoveDialog(final int src, final int dst) {
        DialogUtils.showListDialog(this, getString(R.string.function_select), getResources().
                getStringArray(R.array.sort_way), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                    case 1:
                        // The edits happen on a copy, then the copy is written back into the same
                        // rotorBeans object the adapter reads.
                        ArrayList<RotorBean> data = new ArrayList<>(rotorBeans);
                        data.remove(src);
                        // rotorBeans is still unchanged at this point, so get(src) returns the
                        // pressed row.
                        data.add(which == 0 ? dst : (dst + 1), rotorBeans.get(src));
                        rotorBeans.clear();
                        rotorBeans.addAll(data);
                        adapter.notifyDataSetChanged();
                        saveRotorSettings();
                        break;
                    case 2:
                        // dst counts within the shortened list, so indices at or past src move up
                        // by one. Example: src 1, dst 1 swaps rows 1 and 2, while dst 0 swaps rows
                        // 1 and 0.
                        Collections.swap(rotorBeans, src, dst < src ? dst : (dst + 1));
                        adapter.notifyDataSetChanged();
                        saveRotorSettings();
                        break;
                }
            }
        });
    }

    /**
     * Reads the stored rotor way, defaulting to "0", and shows the matching title. The up-slide
     * switch is visible only for "1". If nothing matches, the label is left unchanged.
     */
    public final void updateRotorWayText() {
        final String[] wayTitles = getResources().getStringArray(R.array.rotor_way_titles);
        final String[] wayValues = getResources().getStringArray(R.array.rotor_way_values);
        String rotorWayValue = (String) SharedPrefsUtils.getPreferenceValue(getActivity(),
                "ime_config_file", getString(R.string.pref_rotor_way), "0");
        menuUpToExecuteSwitch.setVisibility(rotorWayValue.equals("1") ? View.VISIBLE : View.GONE);
        for (int i = 0; i < wayTitles.length; i++) {
            if (wayValues[i].equals(rotorWayValue)) {
                rotorWayText.setText(getString(R.string.pref_way_title, wayTitles[i]));
                break;
            }
        }
    }

    /**
     * Reads rotorBeans directly, and each item's id is its position.
     */
    public class RotorAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rotorBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return rotorBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            // Recycled row views keep their ViewHolder in the view's tag, so the child views are
            // looked up only once, when the row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_rotor, null);
                holder.checkBox = ( CheckBox ) view.findViewById(R.id.cb_title);
                holder.descText = (TextView) view.findViewById(R.id.tv_des);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = ( ViewHolder ) view.getTag();
            }
            final RotorBean bean = ( RotorBean ) getItem(position);
            // An empty description hides its text view, so a recycled row never shows an old
            // description.
            if (TextUtils.isEmpty(bean.itemDes)) {
                holder.descText.setVisibility(View.GONE);
            } else {
                holder.descText.setText(bean.itemDes);
                holder.descText.setVisibility(View.VISIBLE);
            }
            holder.checkBox.setChecked(bean.isSelectItem);
            holder.checkBox.setText(bean.itemName);
            // Both listeners are set again on every bind, so they capture this position's bean and
            // index, not those of an earlier use of the recycled view.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 必须保留一个
                    if (bean.isSelectItem && countSelectedItems() < 2) {
                        // A count below 2 with this bean selected means it is the only selected
                        // item, so the click is refused.
                        ToastUtils.showToast(getApplicationContext(), getString(R.string.must_select_at_least_one));
                        return;
                    }

                    // Selection changes only here, and each toggle is saved at once.
                    bean.isSelectItem = ! bean.isSelectItem;
                    // 更新界面
                    notifyDataSetChanged();
                    // 保存设置
                    saveRotorSettings();
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so the row's click does not also
                    // toggle it.
                    showFunctionDialog(position);
                    return true;
                }
            });

            return view;
        }

        public class ViewHolder {
            public CheckBox checkBox = null;
            public TextView descText = null;
        }
    }

}
