/*
 * Lets the user pick which symbols are active for one of two cursor-moving edit modes, chosen by
 * the "type" extra. onCreate reads that mode's list as JSON from the "ime_config_file"
 * preferences, or falls back to the "edit_model_symbol" asset when nothing usable is stored.
 * SymbolAdapter shows the shared symbols list as checkboxes. Each tap toggles an item in place and
 * calls saveSymbols, which writes the whole list back under the same mode's key. The mode must be
 * set before any load or save, because it picks both the preference key and the asset column.
 */
package com.wellelor.input_sogou.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.bean.EditModelSymbolBean;
import com.wellelor.input_sogou.utlis.JsonUtils;
import com.wellelor.input_sogou.utlis.SharedPrefsUtils;
import com.wellelor.input_sogou.utlis.ToastUtils;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * description : Edit model symbol select
 */
public class EditModelSymbolSelectActivity extends BaseActivity {

    private ListView symbolList;
    private SymbolAdapter adapter;
    private int mode;//0-single mode move cursor 1-double mode move cursor

    /**
     * The one list read by the adapter, the click handler and saveSymbols; taps change its items
     * in place rather than replacing them.
     */
    private ArrayList<EditModelSymbolBean> symbols = new ArrayList<EditModelSymbolBean>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0, so the single-mode key and the third asset column are used.
        mode = getIntent().getIntExtra("type",0);
        setTitle(getIntent().getStringExtra("title"));
        setContentView(R.layout.activity_edit_model_symbol_select);
        symbolList = findViewById(R.id.mLvSymbol);
        adapter = new SymbolAdapter();
        symbolList.setAdapter(adapter);
        String symbolConfig;
        if (mode == 0){
            symbolConfig =  (String)SharedPrefsUtils.getPreferenceValue(this,"ime_config_file",getString(R.string.pref_edit_model_single_move_symbol),"");
        }else{
            symbolConfig =  (String)SharedPrefsUtils.getPreferenceValue(this,"ime_config_file",getString(R.string.pref_edit_model_double_move_symbol),"");
        }
        // An empty string and an empty JSON array both count as nothing stored, so defaults are
        // loaded and saved at once.
        if (TextUtils.isEmpty(symbolConfig) || symbolConfig.equals("[]")) {
            loadDefaultSymbols();
        } else {
            ArrayList<EditModelSymbolBean> items = JsonUtils.fromJsonString(symbolConfig, new TypeToken<ArrayList<EditModelSymbolBean>>() {});
            // JSON that fails to parse or yields no items also falls back to defaults instead of
            // showing an empty list.
            if (items == null || items.size()==0) {
                loadDefaultSymbols();
            } else {
                symbols.addAll(items);
            }
        }
        // Needed because the adapter was attached before the list was filled.
        adapter.notifyDataSetChanged();
    }


    /**
     * Loading default symbol
     */
    private void loadDefaultSymbols() {
        // Each asset line is value|title|single|double, and "1" in the current mode's column marks
        // the item selected. For example, "a|b|1|0" gives value "a" and title "b", selected in
        // mode 0 and not in mode 1. Lines that don't split into exactly four fields are skipped,
        // and because split drops trailing empty strings, a line ending in "|" is skipped too.
        try (InputStream is = getAssets().open("edit_model_symbol");
             InputStreamReader isr = new InputStreamReader(is);
             BufferedReader reader = new BufferedReader(isr)) {
            String rawChars;
            while ((rawChars = reader.readLine()) != null) {
                String[] rawChar = rawChars.split("\\|");
                if (rawChar.length == 4) {
                    EditModelSymbolBean bean = new EditModelSymbolBean();
                    bean.title = rawChar[1];
                    bean.value = rawChar[0];
                    if(mode == 0){
                        bean.isSelectItem = rawChar[2].equals("1");
                    }else{
                        bean.isSelectItem = rawChar[3].equals("1");
                    }
                    symbols.add(bean);
                }
            }
            // Storing the defaults means later opens read them from preferences instead of the
            // asset.
            saveSymbols();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The number of selected items
     * @return count
     */
    private int countSelected() {
        int count = 0;
        for (EditModelSymbolBean symbol : symbols) {
            if (symbol.isSelectItem) {
                count++;
            }
        }
        return count;
    }

    /**
     * Save symbol to sp
     */
    private void saveSymbols() {
        ArrayList<EditModelSymbolBean> beans = JsonUtils.fromJsonString(JsonUtils.toJson2(symbols).replace("\\n","\n"), new TypeToken<ArrayList<EditModelSymbolBean>>() {});
        // The whole list is serialized, every backslash-n pair becomes a real newline, and the
        // text is stored under the key for the current mode.
        if(mode == 0){
            SharedPrefsUtils.putPreferenceValue(this,"ime_config_file", getString(R.string.pref_edit_model_single_move_symbol),JsonUtils.toJson2(symbols).replace("\\n","\n"));
        }else{
            SharedPrefsUtils.putPreferenceValue(this,"ime_config_file", getString(R.string.pref_edit_model_double_move_symbol),JsonUtils.toJson2(symbols).replace("\\n","\n"));
        }
    }


    /**
     * Symbol list adapter
     */
    public class SymbolAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return symbols.size();
        }

        @Override
        public Object getItem(int position) {
            return symbols.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            View itemView = convertView;
            if (itemView == null) {
                viewHolder = new ViewHolder();
                itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_symbol_select, null);
                viewHolder.checkBox = itemView.findViewById(R.id.cb_title);
                itemView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) itemView.getTag();
            }
            final EditModelSymbolBean symbol = (EditModelSymbolBean) getItem(position);
            viewHolder.checkBox.setChecked(symbol.isSelectItem);
            viewHolder.checkBox.setText(symbol.title);
            // The listener is reset on every bind because a recycled row may now show another
            // position; symbol is captured for this call only.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Blocks clearing the last selected item. With one selected, countSelected
                    // returns 1 and the tap only shows a toast; with two selected, it drops to
                    // one.
                    if (symbol.isSelectItem && countSelected() < 2) {
                        ToastUtils.show(getApplicationContext(),
                                getString(R.string.must_select_at_least_one));
                        return;
                    }
                    symbol.isSelectItem = !symbol.isSelectItem;
                    adapter.notifyDataSetChanged();
                    // Saving on every tap keeps preferences in step with the list, so no separate
                    // save step is needed on exit.
                    saveSymbols();
                }
            });

            return itemView;
        }

        public class ViewHolder {
            private CheckBox checkBox = null;
        }
    }
}
