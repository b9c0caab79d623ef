/*
 * Cloud clipboard page: loads the cloud transmit list into the base list and deletes records from
 * the cloud, one by one or all at once. Selected rows become IdBean ids and go to a delete
 * endpoint, and the base class reloads after the refresh delay. Clear-all posts to a delete-all
 * endpoint and empties the list once that succeeds.
 */
package com.wellelor.input_sogou.clip.fragments;

import android.content.DialogInterface;
import android.util.SparseBooleanArray;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.clip.beans.ClipRecordInterface;
import com.wellelor.input_sogou.clip.beans.CloudClipBean;
import com.wellelor.input_sogou.clip.beans.IdBean;
import com.wellelor.input_sogou.utlis.ToastUtils;
import com.wellelor.input_sogou.utlis.DialogUtils;

import clipboard.cloud.CloudClipLoader;

import java.util.ArrayList;

public class CloudClipboardFragment extends BaseMultiSelectListFragment {



    /**
     * Reads the ListView's check state instead of selectedItems, so the ids follow list order; the
     * map is cleared because the rows are about to change.
     */
    public final void deleteSelectedItems() {
        clearSelectionMap();

        SparseBooleanArray checkedItemPositions = listView.getCheckedItemPositions();

        ArrayList<IdBean> selectedList = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {

            if(checkedItemPositions.get(i)){
                IdBean bean = new IdBean();
                bean.setId(adapter.getItem(i).getId());
                selectedList.add(bean);
            }

        }
        // On success deleteFromCloud schedules a reload after the refresh delay.
        deleteFromCloud("https://api.clipsync.example/UserStorage/Api/DeleteCloudTxtTransmit",selectedList);
    }

    @Override
    public void onClearAllClicked() {
        DialogUtils.createDialogWithButtons(getActivity(),null, "确认清除所有云端记录吗？", getString(R.string.ok), getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // addToCloud posts without a body and empties the list on success, which
                        // matches clearing every record.
                        addToCloud("https://api.clipsync.example/UserStorage/Api/DeleteAllCloudTxtTransmit");
                        dialog.dismiss();
                    }

                }, null)
                .show();
    }

    public static void deleteSelectedStatic(CloudClipboardFragment cloudClipboardFragment) {
        cloudClipboardFragment.deleteSelectedItems();
    }

    @Override
    public void onDeleteSelected() {
        // The map size decides the flow: zero does nothing, exactly one deletes at once, and more
        // than one asks for confirmation first.
        if(selectedItems.size()<=0){
            return;
        }
        if(selectedItems.size()>1) {
            String message = String.format("确认删除选择的%d条记录吗？", selectedItems.size());

            DialogUtils.createDialogWithButtons(getActivity(), null, message, getString(R.string.ok), getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            deleteSelectedStatic(CloudClipboardFragment.this);
                            dialog.dismiss();
                        }

                    }, null)

                    .show();
        }else{
            deleteSelectedItems();
        }
    }
    @Override
    public void loadData() {
        int showCount = getShowCount();
        // Asks for showCount records, the number stored in preferences, with 10 used when none is
        // set.
        new CloudClipLoader().fetchTransmitList(getActivity(), 1, showCount, 1, new CloudClipLoader.ClipListCallback() {
            @Override
            public void onSuccess(ArrayList<CloudClipBean> list) {
                // Cleared before the check so an empty result does not leave old records available
                // to the filter.
                sourceList.clear();
                if (list != null && list.size()>0) {
                    ArrayList<ClipRecordInterface> infos = new ArrayList<>();
                    for (CloudClipBean bean : list) {
                        infos.add(bean);
                    }
                    sourceList.addAll(infos);
                    setAdapterData(infos);
                    if (null!=listener) {
                        listener.onDataLoaded();
                    }
                } else {
                    // An empty or null result shows a toast and empties the list instead of
                    // keeping the previous rows.
                    ToastUtils.show(getActivity(), "暂无数据");
                    resetAdapter();
                }
            }

                @Override
                public void onError(String err) {
                    ToastUtils.show(getContext(),err);
                    resetAdapter();
                }
            });
    }
}
