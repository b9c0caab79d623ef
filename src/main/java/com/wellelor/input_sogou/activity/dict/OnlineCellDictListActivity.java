/*
 * Lists the dictionaries of one online cell-dictionary category and lets the user download and
 * import one by tapping it. onCreate reads the category bean and a type from the intent. For type
 * 0 it posts a page request through BackgroundService and registers itself as the controller's
 * ForegroundWindowListener, so the result arrives in onWindowStop, which parses the saved page
 * into dictList. That callback and the per-item download thread both report only through
 * DictListHandler with small message codes, and the handler updates the adapter or shows a toast
 * on the main thread. onDestroy switches the handler off so late results are ignored.
 */
package com.wellelor.input_sogou.activity.dict;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.wellelor.input_sogou.bean.DictBriefInfoBean;
import com.wellelor.input_sogou.utlis.ToastUtils;
import com.sohu.inputmethod.internet.BackgroundService;
import com.sohu.inputmethod.internet.CellDictCateListDownloadController;
import com.sohu.inputmethod.internet.Environment;
import com.sohu.inputmethod.internet.InternetConnection;
import com.sohu.inputmethod.internet.NetWorkSettingInfoManager;
import com.sohu.inputmethod.internet.Request;
import com.sohu.inputmethod.sdk.base.BaseInterfaceImpl;
import com.sohu.inputmethod.sdk.base.OnImportCellBinCallback;
import com.sohu.inputmethod.settings.internet.ForegroundWindowListener;
import com.sohu.inputmethod.util.FileOperator;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineCellDictListActivity extends BaseActivity implements ForegroundWindowListener {
    /**
     * Backing list for the adapter; it only grows, with each parsed page appended in onWindowStop.
     */
    public ArrayList<DictBriefInfoBean> dictList = new ArrayList<>();

    public int pageIndex = 0;

    public int pageOffset = 0;

    public CellDictCateListDownloadController downloadController;

    public Request downloadRequest;

    public DictBriefInfoBean selectedDict;

    public ListView listView;

    public int dictType;

    public DictListHandler handler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_dict_type);
        // Required extra: its showName becomes the title, and its cateId, which must parse as an
        // integer, selects the category to fetch.
        selectedDict = (DictBriefInfoBean) getIntent().getSerializableExtra("data");
        setTitle(selectedDict.showName);
        // 0, the default when the extra is absent, starts the category page request below; any
        // other value leaves the list empty.
        dictType = getIntent()
                .getIntExtra("type", 0);
        listView = findViewById(R.id.mLvDict);
        adapter = new DictTypeAdapter();
        listView.setAdapter(adapter);
        // Created before the request is posted, so onWindowStop can use it without a null check.
        handler = new DictListHandler(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Downloads the tapped dictionary (by its id, request 113's address) and imports it
                // into the engine as a cell dictionary: message 3 when imported, 0 otherwise.
                final DictBriefInfoBean dict = dictList.get(position);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Each dictionary is cached under the app cache directory as
                        // <cateId>.scel, so downloading the same one again uses the same file
                        // name.
                        String path = new File(getCacheDir(), dict.cateId + ".scel").getPath();
                        String url = NetWorkSettingInfoManager.getInstance(getApplicationContext())
                                .getURLByID(113, Integer.parseInt(dict.cateId));
                        if (new InternetConnection(getApplicationContext(), path).downloadFile(url, path)
                                != InternetConnection.DOWNLOAD_FILE_SUCCESS) {
                            handler.sendEmptyMessage(0);
                            return;
                        }
                        ArrayList<String> paths = new ArrayList<>();
                        paths.add(path);
                        // The engine takes a list of paths; here it always holds just the
                        // downloaded file.
                        BaseInterfaceImpl.getInstance(getApplicationContext()).importCellDict(getApplicationContext(),
                                paths, new OnImportCellBinCallback() {
                                    @Override
                                    public void onResult(int result, ArrayList<String> results) {
                                        handler.sendEmptyMessage(result > 0 ? 3 : 0);
                                    }
                                });
                    }
                }).start();
            }
        });
        if (dictType == 0) {
            // Page numbers start at 1, one past the offset: with pageOffset 0 the first page is
            // fetched.
            pageIndex = pageOffset + 1;
            downloadController = new CellDictCateListDownloadController(this, Integer.parseInt(selectedDict.cateId),
                    pageIndex, pageOffset);
            downloadController.setForegroundWindowListener(this);
            // 113: one page of a category's dictionaries (InternetConnection.updateCellCateListlInfo).
            downloadRequest = Request.Builder.build(113, null, null, null, downloadController, false);
            // The listener is set before the request is posted, so the finished request can reach
            // onWindowStop.
            downloadController.bindRequest(downloadRequest);
            BackgroundService.getInstance(this).postRequest(downloadRequest);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // With active false, onWindowStop ignores later results and handleMessage drops
            // anything still sent; removeCallbacksAndMessages clears what is already queued.
            handler.active = false;
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Only onWindowStop carries a result; the other window callbacks need no action here.
     */
    @Override
    public void onWindowCreate() {

    }

    @Override
    public void onWindowStart() {

    }

    @Override
    public void onWindowResume() {

    }

    @Override
    public void onWindowHide() {

    }

    @Override
    public void onWindowStop(int cause) {
        if (!handler.active)
            return;
        // Any cause other than 60 is treated as a failed download.
        if (cause != 60) {
            handler.sendEmptyMessage(0);
        } else {
            // 60: the page was saved as a JSON array of {id, name, cnt}; an unreadable page adds nothing.
            ArrayList<DictBriefInfoBean> page = new ArrayList<>();
            try {
                // Reads the page the controller wrote to Environment.CELL_CATE_LIST_FILE_PATH. A
                // missing key in any entry throws, and page.clear() then discards the entries
                // parsed before it.
                JSONArray array = new JSONArray(FileOperator.readFileToString(new File(Environment.CELL_CATE_LIST_FILE_PATH)));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    DictBriefInfoBean dict = new DictBriefInfoBean();
                    dict.cateId = object.getString("id");
                    dict.showName = object.getString("name");
                    dict.cnt = object.getString("cnt");
                    page.add(dict);
                }
            } catch (Exception e) {
                page.clear();
            }
            // Appends rather than replaces, so a later page would extend the list; message 2 tells
            // the user when this page yielded nothing.
            dictList.addAll(page);
            handler.sendEmptyMessage(page.isEmpty() ? 2 : 1);
        }
    }

    @Override
    public void onWindowDestory() {

    }


    public class DictTypeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads dictList directly, so list changes appear only after notifyDataSetChanged from
            // message 1.
            return dictList.size();
        }

        @Override
        public Object getItem(int position) {
            return dictList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled: a new view is inflated only when none is offered, and its
            // ViewHolder is stored as the tag so later binds skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity())
                        .inflate(R.layout.item_dict_type, null);
                holder.titleView = convertView.findViewById(R.id.tvTitle);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Formats each row from the dictionary's showName and cnt strings through
            // dict_type_title.
            holder.titleView.setText(getString(R.string.dict_type_title, dictList.get(position).showName,
                    dictList.get(position).cnt));
            return convertView;
        }

        public class ViewHolder {
            public TextView titleView;
        }
    }

    public class DictListHandler extends Handler {

        /**
         * Lets a message that outlives the activity find no activity and return.
         */
        public WeakReference<OnlineCellDictListActivity> activityRef;

        /**
         * Set to false in onDestroy; both handleMessage and onWindowStop read it.
         */
        public boolean active = true;

        public DictListHandler(OnlineCellDictListActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            OnlineCellDictListActivity activity = activityRef.get();
            if (activity == null || !active) {
                return;
            }
            // 1 means the list changed, 2 means no data, 3 means a dictionary was imported, and 0
            // means a download error.
            switch (msg.what) {
                case 1:
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    ToastUtils.showToast(getApplicationContext(), "暂无数据");
                    break;
                case 0:
                    ToastUtils.showToast(getApplicationContext(), "下载异常");
                    break;
                case 3:
                    ToastUtils.showToast(getApplicationContext(), "导入成功");
                    break;
            }
        }
    }

    /**
     * Created in onCreate before the handler, which calls notifyDataSetChanged on it.
     */
    public DictTypeAdapter adapter;

}
