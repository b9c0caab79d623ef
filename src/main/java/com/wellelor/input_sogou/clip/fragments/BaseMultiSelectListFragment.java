/*
 * Shows clipboard records in a multi-select list and acts on the checked ones: it copies them,
 * pastes them into the input method, sends them to cloud endpoints or deletes them. Subclasses
 * override loadData, onDeleteSelected and onClearAllClicked, and pass results back through
 * setAdapterData or resetAdapter. Two selection records are kept: the ListView's check state and
 * selectedItems, which maps each clicked position to its text in click order. Most actions first
 * read the ListView's checked positions and then either build text from selectedItems or read
 * items straight from the adapter. After a change, a refresh is posted to run one second later
 * through a soft-referenced handler.
 */
package com.wellelor.input_sogou.clip.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.clip.beans.ClipRecordInterface;
import com.wellelor.input_sogou.clip.beans.ContentBean;
import com.wellelor.input_sogou.clip.beans.IdBean;
import com.wellelor.input_sogou.service.ImeService;
import com.wellelor.input_sogou.utlis.ToastUtils;
import com.wellelor.input_sogou.utlis.SystemHelper;

import clipboard.cloud.ClipHistoryAdapter;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import app.network.ResponseCallback;

import app.net.ApiRequests;

public class BaseMultiSelectListFragment extends Fragment {
 
	public ListView listView;
	public SelectionListener listener;
	public ClipHistoryAdapter adapter;
	/**
	 * Position-to-text map kept in click order, so joined text follows the order of the clicks and
	 * not the list order; entries are only used while their position is still checked.
	 */
	public LinkedHashMap<Integer, String> selectedItems = new LinkedHashMap<>();
	public FragmentHandler handler;
	public boolean longPressEnabled = true;
	/**
	 * Full unfiltered data from the last load; filterByKeyword always searches this list and
	 * restores it when the keyword is empty.
	 */
	public ArrayList<ClipRecordInterface> sourceList = new ArrayList<>();
	public ArrayList<ClipRecordInterface> filteredList = new ArrayList<>();
	@Override
    public   void  onDestroy(){
		super.onDestroy();
		// Drops any pending delayed refresh so loadData does not run after the fragment is
		// destroyed.
		if(null != getHandler()){
			getHandler().removeCallbacksAndMessages(null);
		}
	}
    /**
     * Holds the fragment only through a SoftReference, so posted work does not keep the fragment
     * alive.
     */
    public static class FragmentHandler extends Handler {
		public SoftReference<BaseMultiSelectListFragment> fragmentRef;
		public FragmentHandler(BaseMultiSelectListFragment fragment){
			fragmentRef = new SoftReference<>(fragment);
		}
		public boolean isFragmentAlive() {
			return fragmentRef != null && fragmentRef.get() != null;
		}
	}
	public Handler getHandler(){
		// A new handler is made once the referent is cleared, so later posts still go through a
		// handler bound to this fragment.
		if (handler == null || !handler.isFragmentAlive()){
			handler = new FragmentHandler(this);
		}
		return handler;
	}
	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_local_clipboard, container, false);

		listView  = view.findViewById(R.id.clip_list);
		// Multiple choice mode makes each tap toggle the row's check, which the click listener
		// below then mirrors.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setOnItemClickListener((parent, view1, position, id) -> {
			if(null!=listener) {
				// The listener gets the check count after the tap, before selectedItems is
				// updated.
				listener.onSelectionChanged(listView.getCheckedItemCount(), adapter.getCount());
			}

			// Keep the selection map in step with the list's check state
			if(selectedItems.containsKey(position)){
				selectedItems.remove(position);



			}else{
				ClipRecordInterface item  =  adapter.getItem(position);
				selectedItems.put(position, item.getText());

			}
		});
		// Checked only when the view is created, so setLongPressEnabled must be called before
		// onCreateView to change whether long press pastes.
		if(longPressEnabled) {
			listView.setOnItemLongClickListener((parent, view1, position, id) -> {
				ClipRecordInterface item  =  adapter.getItem(position);
				commitText(item.getText());
				return true;
			});
		}

		View emptyView = view.findViewById(R.id.empty);
		emptyView.setVisibility(View.VISIBLE);
		listView.setEmptyView(emptyView);
		// Subclasses fill the list from here; the base version does nothing.
		loadData();
		return view;
	}

	public void setAdapterData(List<ClipRecordInterface> data){

		// Each call builds a new adapter, so any earlier adapter and its items are replaced rather
		// than updated.
		adapter = new ClipHistoryAdapter(getActivity(),data);
		listView.setAdapter(adapter);
		if(null != listener) {
			listener.onCountChanged(data.size());
		}
    }

	/**
	 * Joins the texts of map entries whose positions are still checked, each followed by a
	 * newline. For example, a tap on row 3 ("a") and then row 1 ("b") gives "a\nb\n"; callers
	 * remove the trailing newline.
	 */
	public StringBuilder collectSelectedText(boolean clearSelectedItems) {
		StringBuilder stringBuffer = new StringBuilder();
		for (Integer key : selectedItems.keySet()) {
			if (listView.isItemChecked(key)) {
				String mItem = selectedItems.get(key);
				stringBuffer.append(mItem).append('\n');
			}
		}
		if(clearSelectedItems) {
			selectedItems.clear();
		}
		return stringBuffer;
	}

	public void clearSelectionMap(){
		selectedItems.clear();
	}

	public interface SelectionListener {
		void onDataLoaded();
		void onSelectionChanged(int selectedCount, int count);
		void onCountChanged(int count);
	}
	/**
	 * Unchecks every row one by one and empties the map, then reports the new count, which should
	 * be zero.
	 */
	public void clearAllChecks(){
		if(null == adapter){
			return;
		}
		selectedItems.clear();
		int count = adapter.getCount();
		for(int i=0;i<count;i++) {
			listView.setItemChecked(i,false);
		}
		if(null!=listener) {
			listener.onSelectionChanged(listView.getCheckedItemCount(), adapter.getCount());
		}
	}
	public void copySelectedToClipboard(){

		// Returns early when nothing is checked; the empty check afterwards also covers rows that
		// are checked but were never tapped into the map.
		if(listView.getCheckedItemPositions().size() <= 0){

			return;
		}
		StringBuilder textBuffer = collectSelectedText(true);
		if(textBuffer.length()<=0){

			return;
		}

		// Removes the trailing newline that collectSelectedText adds after the last text.
		textBuffer.deleteCharAt(textBuffer.length()-1);
		copyToClipboard(textBuffer.toString());
		// Copying consumed the map, so the list is reloaded one second later to match.
		scheduleRefresh();
	}
	public void copyToClipboard(String str){
		SystemHelper.copyToClipboard(getActivity(),str);
        ToastUtils.show(getActivity(),getString(R.string.copyed));
	}
	
	public void transmitSelected(){
		if(listView.getCheckedItemPositions().size()<=0){
			return;
		}

		// Passes false so the map survives; clearAllChecks clears it once the request succeeds.
		StringBuilder textBuffer = collectSelectedText(false);
		if(textBuffer.length() <= 0){
			return;
		}
		textBuffer.deleteCharAt(textBuffer.length()-1);
		transmitToCloud(textBuffer.toString());
	}

	public void transmitToCloud(String finalText) {
		if (TextUtils.isEmpty(finalText)) return;
		HashMap<String,Object> body = new HashMap<>();
		body.put("Mode",finalText);
		body.put("Content",finalText);
		ApiRequests.postJson(getContext(),
				"https://api.clipsync.example/UserStorage/Api/SetCloudTxtTransmit",
				body,new ResponseCallback(getContext()) {
					@Override
					public void onSuccess(Object data, int code, String msg) {
						ToastUtils.show(getContext(),getString(R.string.cloud_copy_ok));
						clearAllChecks();
					}

					@Override
					public void onError(Throwable e, int code, String msg) {
						ToastUtils.show(getContext(),msg);
					}
		});
	}


	public void uploadToCloud(List<String> selectedList) {
		// A null or empty list sends no request.
		if (selectedList != null && selectedList.size()>0){
			ArrayList<ContentBean> list = new ArrayList<>();
			for (String s : selectedList) {
				ContentBean bean = new ContentBean();
				bean.setContent(s);
				// Every text is sent with mode 2 and wrapped under the "List" key.
				bean.setMode(2);
				list.add(bean);
			}
			HashMap<String,Object> data = new HashMap<>();
			data.put("List",list);
			ApiRequests.postJson(getActivity(),
					"https://api.clipsync.example/UserStorage/Api/AddCloudTxtCollection", data, new ResponseCallback(getActivity()) {
				@Override
				public void onSuccess(Object data, int code, String msg) {
					ToastUtils.show(getActivity(),msg);
					clearAllChecks();
				}

				@Override
				public void onError(Throwable e, int code, String msg) {
					ToastUtils.show(getActivity(),msg);
				}
			});
		}
	}

	public void commitSelected() {
		if(listView.getCheckedItemPositions().size()<=0)return;
		StringBuilder stringBuffer = collectSelectedText(true);
		if(stringBuffer.length()<=0)return;
		stringBuffer.deleteCharAt(stringBuffer.length()-1);
		commitText(stringBuffer.toString());
	}
	public void commitText(String str) {
		// The paste path is switched off along with long press, so commitSelected also does
		// nothing while long press is disabled.
		if(!longPressEnabled){
			return;
		}
		if(TextUtils.isEmpty(str)){
			return;
		}

		ImeService instance = ImeService.getInstance();
		if(null != instance){
			instance.pasteText(str);
		}
		// Closes the hosting activity even when no input service instance exists.
		getActivity().finish();
	}
	// Reloads the list later without keeping the fragment alive
	public static class RefreshRunnable implements Runnable{
		public SoftReference<BaseMultiSelectListFragment> fragmentRef;
		public RefreshRunnable(BaseMultiSelectListFragment fragment){
			fragmentRef = new SoftReference<>(fragment);
		}
		@Override
		public void run() {
			if (null != fragmentRef && null != fragmentRef.get()) {
				fragmentRef.get().loadData();
			}
		}
	}
	/**
	 * Delay in milliseconds; all pending refreshes are removed in onDestroy.
	 */
	public void scheduleRefresh() {
		getHandler().postDelayed(new RefreshRunnable(this),1000);
	}
	public void uploadSelected(){
		// Clears the map first, because this path reads texts from the adapter in list order using
		// the ListView's checked positions.
		clearSelectionMap();
		SparseBooleanArray checkedItemPositions = listView.getCheckedItemPositions();
		if(checkedItemPositions.size()<=0){
			return;
		}

		ArrayList<String> selectedList = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			if(checkedItemPositions.get(i)){
				selectedList.add(adapter.getItem(i).getText());
			}
		}
		uploadToCloud(selectedList);
	}
	public void onDeleteSelected() {}

	/**
	 * Sends the id list as the request body; on success the list is reloaded after the refresh
	 * delay.
	 */
	public void deleteFromCloud(String url,ArrayList<IdBean> selectedList) {
		if(selectedList != null && selectedList.size()>0){
			ApiRequests.postJson(getActivity(),
					url, selectedList, new ResponseCallback(getActivity()) {
				@Override
				public void onSuccess(Object data, int code, String msg) {
					ToastUtils.show(getActivity(),msg);
					scheduleRefresh();
				}

				@Override
				public void onError(Throwable e, int code, String msg) {
					ToastUtils.show(getActivity(),msg);
				}
			});
		}
	}


	public int getShowCount(){
		SharedPreferences sp = getActivity().getSharedPreferences("ime_config_file",Context.MODE_PRIVATE);
		// The stored value is a string; "10" is used when the key is missing, and it is parsed to
		// an int that subclasses pass as the number of records to fetch.
		return Integer.parseInt(sp.getString(getString(R.string.pref_cloud_clip_show_count),"10"));
	}
	public void toggleSelectAll(){
		if(null==adapter){
			return;
		}
		selectedItems.clear();
		// Selects all unless every row is already checked. For example, with 5 rows and 3 checked,
		// all 5 become checked; with 5 of 5 checked, all become unchecked and the map stays empty.
		boolean select = listView.getCheckedItemCount() != adapter.getCount();
		for (int i = 0; i < adapter.getCount(); i++) {
			 if(select) {
				 selectedItems.put(i, adapter.getItem(i).getText());
			 }
			listView.setItemChecked(i,select);
		}

		if(null!=listener) {
			listener.onSelectionChanged(listView.getCheckedItemCount(), adapter.getCount());
		}
	}

	public void onClearAllClicked() {
	}
	public void setSelectionListener(SelectionListener listener){
		this.listener = listener;
	}

	public void setLongPressEnabled(boolean enable){
		this.longPressEnabled = enable;
	}

	public void loadData(){

	}

	/**
	 * Empties the current adapter in place and reports a count of zero, for empty results, errors
	 * or clear-all.
	 */
	public void resetAdapter() {
		clearSelectionMap();

		if(null != adapter) {
			adapter.clearClips();
			adapter.notifyDataSetChanged();
		}
		if(null!=listener) {
			listener.onCountChanged(0);
		}
	}

	/**
	 * Posts to the URL with no body; on success it empties the list without reloading. Subclasses
	 * pass their clear-all endpoints.
	 */
	public void addToCloud(String url) {
		ApiRequests.postWithoutBody(getActivity(),
				url, new ResponseCallback(getActivity()) {
					@Override
					public void onSuccess(Object data, int code, String msg) {
						ToastUtils.show(getActivity(),msg);
						resetAdapter();
					}

					@Override
					public void onError(Throwable e, int code, String msg) {
						ToastUtils.show(getContext(),msg);
					}
				});
	}

	public void filterByKeyword(final String keyword) {
		// With nothing loaded there is nothing to filter, and the current checks are left as they
		// are.
		if(sourceList.size() == 0){
			return;
		}
		clearAllChecks();

		if (TextUtils.isEmpty(keyword)) {
			setAdapterData(sourceList);
		}else{
			// Filter off the main thread, then show the result on it
			new Thread(){
				@Override
				public void run() {
					super.run();
					final ArrayList<ClipRecordInterface> result = new ArrayList<>();
					int size = sourceList.size();
					for (int i = 0; i < size; i++) {
						ClipRecordInterface bean =   sourceList.get(i);
						String content =bean.getText();
						// The match is a case-sensitive substring test on each record's text.
						if (content.contains(keyword)) {
							result.add(bean);
						}
					}
					// The Handler is bound to the main looper so the adapter is replaced on the UI
					// thread.
					new Handler(Looper.getMainLooper()){
						@Override
						public void handleMessage(@NonNull Message msg) {
							super.handleMessage(msg);
							filteredList = result;
							setAdapterData(filteredList);
						}
					}.sendEmptyMessage(0);
				}
			}.start();
		}
	}
}
