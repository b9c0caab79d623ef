/*
 * Shows a list of online dictionary categories or provinces, chosen by the "type" extra, and opens
 * OnlineCellDictListActivity for the tapped entry. onCreate builds one download request around
 * either a category or a province controller, registers this activity as that controller's
 * ForegroundWindowListener and posts the request to BackgroundService. onWindowStop receives an
 * event code, reads the downloaded JSON file through loadDictBriefs, refills dictList and sends
 * UiHandler message 0 (failure), 1 (data ready) or 2 (no data). The handler then shows a toast or
 * refreshes DictTypeAdapter. onDestroy turns the handler off so that late callbacks and queued
 * messages are dropped.
 */
package com.wellelor.input_sogou.activity.dict;

import android.content.Intent;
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
import com.sohu.inputmethod.internet.CellDictCateDownloadController;
import com.sohu.inputmethod.internet.CellDictProDownloadController;
import com.sohu.inputmethod.internet.Environment;
import com.sohu.inputmethod.internet.Request;
import com.sohu.inputmethod.settings.internet.ForegroundWindowListener;
import com.sohu.inputmethod.util.StreamUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 操作:在线字典分类页面(types)
 */
public class OnlineDictTypeActivity extends BaseActivity implements ForegroundWindowListener {
	public ListView listView;
	public DictTypeAdapter adapter;
	/**
	 * Backing list of DictTypeAdapter; onWindowStop refills it in place so the adapter keeps
	 * reading the same object.
	 */
	public ArrayList<DictBriefInfoBean> dictList = new ArrayList<>();
	public CellDictCateDownloadController cateController;
	public CellDictProDownloadController proController;
	public Request request;
	public UiHandler handler;
	/**
	 * The "type" extra defaults to 0, and any nonzero value takes the province path both here and
	 * in loadDictBriefs.
	 */
	public int dictType;//类型:0=分类字典 1=省市字典

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_dict_type);
		setTitle(getIntent().getStringExtra("title"));
		dictType = getIntent().getIntExtra("type",0);
		listView = (ListView) findViewById(R.id.mLvDict);
		listView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(),OnlineCellDictListActivity.class);
				intent.putExtra("type",dictType);
				// The tapped bean and dictType are passed together, so the list page knows whether
				// it got a category or a province entry.
				intent.putExtra("data",(Serializable) dictList.get(position));
				startActivity(intent);
			}
		});
		adapter = new DictTypeAdapter();
		listView.setAdapter(adapter);
		// Only one of cateController and proController is created, and the other stays null; each
		// is bound to the request built with it, using request id 104 or 105.
		if(dictType == 0){
			cateController = new CellDictCateDownloadController(this);
			cateController.setForegroundWindowListener(this);
			request = Request.Builder.build(104,null,null,null,cateController,false);
			cateController.bindRequest(request);
		}else{
			proController = new CellDictProDownloadController(this);
			proController.setForegroundWindowListener(this);
			request = Request.Builder.build(105,null,null,null,proController,false);
			proController.bindRequest(request);
		}
		// The handler must exist before the request runs: onWindowStop posts to it.
		handler = new UiHandler(this);
		BackgroundService.getInstance(this).postRequest(request);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// With active cleared, onWindowStop returns early and handleMessage ignores any message
		// already being dispatched; removeCallbacksAndMessages(null) then drops everything still
		// queued.
		handler.active = false;
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * 操作:加载本地文件数据
	 */
	public final ArrayList<DictBriefInfoBean> loadDictBriefs(){
		// Returns an empty list when the file is missing or cannot be read, and returns null when
		// the text is not a JSON array; onWindowStop treats both as no data.
		ArrayList<DictBriefInfoBean> briefs = new ArrayList<>();
		BufferedReader bufferedReader = null;
		String data = "";
		try {
			File file = new File(dictType == 0 ? Environment.CELL_CATE_MESSAGE_FILE_PATH :
					Environment.CELL_PRO_MESSAGE_FILE_PATH);
			if(!file.exists())
				return briefs;
			bufferedReader = new BufferedReader(new FileReader(file));
			String line = "";
			while ((line = bufferedReader.readLine()) != null) {
				// Lines are joined without newlines, which JSON parsing does not need.
				data += line;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return briefs;
		} finally {
			StreamUtil.closeStream(bufferedReader);
		}
		JSONArray array;
		try {
			array = new JSONArray(data);
		} catch (JSONException e) {
			return null;
		}
		for(int i=0,len=array.length();i<len;i++){
			try {
				JSONObject object = array.getJSONObject(i);
				// Entries with has_subcate equal to 1 are skipped, while a missing field gives -1
				// and the entry is kept.
				if(object.optInt("has_subcate",-1) == 1)//包含子集
					continue;
				// getString throws when cate_id, cnt or a name key is absent, and the empty catch
				// below skips only that entry, so one bad object does not lose the rest.
				DictBriefInfoBean briefInfoBean = new DictBriefInfoBean();
				briefInfoBean.cateId = object.getString("cate_id");
				briefInfoBean.cnt = object.getString("cnt");
				if(dictType == 0)
					briefInfoBean.showName = object.getString("cate_name");
				else{
					// In province mode the Chinese name is used for display and province is kept
					// as an extra field.
					briefInfoBean.showName = object.getString("province_cn");
					briefInfoBean.province = object.getString("province");
				}
				briefs.add(briefInfoBean);
			}catch (Exception e){

			}
		}
		return briefs;
	}

	/**
	 * These window callbacks are left empty; only onWindowStop drives this page.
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
	public void onWindowStop(int event) {
		if (handler == null || !handler.active)
			return;
		// Any event other than 60 counts as a download failure. Example: with event 60 and a file
		// holding two leaf entries, briefs has size 2, dictList is replaced and message 1 makes
		// the list redraw.
		if (event != 60)
			handler.sendEmptyMessage(0);//下载失败
		else{
			ArrayList<DictBriefInfoBean> briefs = loadDictBriefs();
			if(briefs == null || briefs.size() == 0)//本地数据为空
				handler.sendEmptyMessage(2);
			else{
				// Clearing and then refilling keeps the adapter's list reference valid.
				dictList.clear();
				dictList.addAll(briefs);
				handler.sendEmptyMessage(1);//下载本地数据成功
			}
		}
	}

	@Override
	public void onWindowHide() {

	}

	@Override
	public void onWindowDestory() {

	}

	public class DictTypeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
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
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_dict_type, null);
				holder.title = convertView.findViewById(R.id.tvTitle);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Each row formats dict_type_title with the entry's showName and its cnt string.
			holder.title.setText(getString(R.string.dict_type_title,dictList.get(position).showName,dictList.get(position).cnt));
			return convertView;
		}

		public class ViewHolder {
			public TextView title;
		}
	}

	/**
	 * Holds the activity only weakly, so pending messages do not keep a destroyed page alive.
	 */
	public class UiHandler extends Handler{
		public WeakReference<OnlineDictTypeActivity> activityRef;
		public boolean active = true;

		public UiHandler(OnlineDictTypeActivity activity){
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			OnlineDictTypeActivity activity = activityRef.get();
			// Messages are ignored once the activity has been collected or onDestroy has cleared
			// active.
			if(activity == null || !active)
				return;
			switch (msg.what){
				case 0://下载失败
					ToastUtils.show(getApplicationContext(),"下载异常");
					break;
				case 1://下载成功
					adapter.notifyDataSetChanged();
					break;
				case 2: {
					ToastUtils.show(getApplicationContext(), "暂无数据");
					break;
				}
			}
		}
	}
}
