/*
 * Local clipboard page: reads records from a local repository and deletes or clears them after
 * confirmation, with spoken feedback through the input service. setClipStore must be called before
 * loadData runs; without a store nothing loads. Deletes collect ids from the ListView's check
 * state and reload after the base refresh delay, while clear-all empties the list directly.
 */
package com.wellelor.input_sogou.clip.fragments;

import android.content.DialogInterface;
import android.util.SparseBooleanArray;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.clip.beans.ClipRecordInterface;
import com.wellelor.input_sogou.service.ImeService;
import com.wellelor.input_sogou.utlis.DialogUtils;

import java.util.ArrayList;
import java.util.List;

import local.StoreResult;
import local.LocalClipRepository;
import local.StoreOperationListener;

public class LocalClipboardFragment extends BaseMultiSelectListFragment {

    /**
     * Set through setClipStore; loadData returns without querying while this is null.
     */
    public LocalClipRepository store;
    public static LocalClipRepository getStore(LocalClipboardFragment fragment) {
        return fragment.store;
    }
    public static void deleteSelectedStatic(LocalClipboardFragment fragment) {
        fragment.deleteSelectedItems();
    }

    /**
     * Raw list from the repository query; an empty or null result clears the adapter and reports a
     * count of zero.
     */
    private void onStoreLoaded(List records) {
        if(records!=null&& records.size()>0){
            ArrayList<ClipRecordInterface> list = new ArrayList<>();
            list.addAll(records);
            sourceList.clear();
            sourceList.addAll(list);
            setAdapterData(list);
            if(null != listener){
                listener.onDataLoaded();
            }
        } else{
            resetAdapter();
        }
    }

    /**
     * Record ids are taken from the adapter at each checked position in list order, so the
     * selection map is not needed and is cleared.
     */
    public final void deleteSelectedItems() {
        clearSelectionMap();

        SparseBooleanArray checkedItemPositions = listView.getCheckedItemPositions();

        ArrayList<Long> selectedList = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {

            if(checkedItemPositions.get(i)){
                selectedList.add(adapter.getItem(i).getId());
            }

        }
        store.deleteRecords(selectedList, new StoreOperationListener.StoreOperationCallback() {
            @Override
            public void onSuccess(StoreResult result) {
                if (ImeService.getInstance() != null) ImeService.getInstance().speak("已删除");
                // The list is reloaded one second later so the deleted rows disappear.
                scheduleRefresh();
            }

            @Override
            public void onFailure(StoreResult result) {

            }
        });

    }

    public void setClipStore(LocalClipRepository store) {
        this.store = store;
    }

    @Override
    public void onClearAllClicked() {
        DialogUtils.createDialogWithButtons(getActivity(), null, "确认清除本地所有剪贴记录吗？", getString(R.string.ok), getString(R.string.cancel),
                (dialog, which) -> getStore(this).clearAll(new StoreOperationListener.StoreOperationCallback() {
                    @Override
                    public void onSuccess(StoreResult result) {
                        resetAdapter();
                        if (ImeService.getInstance() != null) ImeService.getInstance().speak("已清除");

                    }

                    @Override
                    public void onFailure(StoreResult result) {

                    }
                }), null)
                .show();
    }

    @Override
    public void onDeleteSelected() {
        // No mapped selection means nothing to delete; a single one is deleted without asking.
        if(selectedItems.size()<=0){
            return;
        }
        if(selectedItems.size()>1) {
            String message = String.format("确认删除选择的%d条记录吗？", selectedItems.size());
            DialogUtils.createDialogWithButtons(getActivity(), null, message, getString(R.string.ok),
                    getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            deleteSelectedStatic(LocalClipboardFragment.this);
                            dialog.dismiss();
                        }

                    }, null).show();
        }else{
            deleteSelectedItems();
        }
    }

    @Override
    public void loadData() {
        LocalClipboardFragment fragment = this;
        if(null == store){

            return;
        }
        // Old positions would not match the new rows, so the map is cleared before the query.
        clearSelectionMap();

        // Asks for at most the preference's show count, 10 by default; results are handled in
        // onStoreLoaded.
        store.queryClips(getShowCount(), records -> fragment.onStoreLoaded(records));
    }

}
