/*
 * Cloud favorites page: loads saved favorites into the base list, deletes the checked ones by id
 * and clears all favorites after confirmation. Deletion collects ids from the ListView's check
 * state, posts them to the favorites delete endpoint and reloads after the base refresh delay.
 * Loading replaces sourceList and the adapter, or empties the list when nothing comes back.
 */
package com.wellelor.input_sogou.clip.fragments;

import android.content.DialogInterface;
import android.util.SparseBooleanArray;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.clip.beans.ClipRecordInterface;
import com.wellelor.input_sogou.clip.beans.CloudFavoriteBean;
import com.wellelor.input_sogou.clip.beans.IdBean;
import com.wellelor.input_sogou.utlis.ToastUtils;
import com.wellelor.input_sogou.utlis.DialogUtils;

import clipboard.cloud.CloudFavoriteLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class CloudFavoriteFragment extends BaseMultiSelectListFragment {



    /**
     * Ids are taken from the rows checked in the ListView, in list order; selectedItems is only
     * cleared here.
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

        // Uses the favorites delete endpoint; on success the base class reloads after one second.
        deleteFromCloud("https://api.clipsync.example/UserStorage/Api/DeleteCloudTxtCollection",selectedList);
    }

    public static void deleteSelectedStatic(CloudFavoriteFragment cloudFavoriteFragment) {
        cloudFavoriteFragment.deleteSelectedItems();
    }

    @Override
    public void onClearAllClicked() {
        DialogUtils.createDialogWithButtons(getActivity(), null, "确认清除所有云端收藏记录吗？", getString(R.string.ok), getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // addToCloud empties the list on success and does not reload it.
                        addToCloud("https://api.clipsync.example/UserStorage/Api/DeleteAllCloudTxtCollection");
                    }

                }, null)
                .show();
    }

    @Override
    public void onDeleteSelected() {

        // More than one mapped selection asks for confirmation with the count; otherwise the
        // delete runs at once from the ListView's checks.
        if(selectedItems.size()>1) {
            String message = String.format("确认删除选择的%d条记录吗？", selectedItems.size());
            DialogUtils.createDialogWithButtons(getActivity(), null, message, getString(R.string.ok), getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteSelectedStatic(CloudFavoriteFragment.this);
                        }

                    }, null).show();
        }else{
            deleteSelectedItems();
        }
    }

    @Override
    public void loadData() {
        int showCount = getShowCount();
        // Built but not passed on; the loader takes the same values as arguments
        HashMap<String, Object> body = new HashMap<>();
        body.put("Mode", 1);
        body.put("Qty", showCount);
        body.put("PageQty", 1);
        // The same page values are passed straight to the loader.
        new CloudFavoriteLoader().fetchFavorites(getActivity(), 1, showCount, 1,
                new CloudFavoriteLoader.FavoriteListCallback() {
                    @Override
                    public void onSuccess(ArrayList<CloudFavoriteBean> list) {

                        sourceList.clear();
                        if (list != null && list.size()>0) {
                            // Copies the beans into a list of the common record type so sourceList
                            // and the adapter share one element type.
                            ArrayList<ClipRecordInterface> infos = new ArrayList<>(list);
                            sourceList.addAll(infos);
                            setAdapterData(infos);

                            if(null != listener){
                                listener.onDataLoaded();
                            }
                        } else {
                            // A toast is shown and the list is emptied when the result is empty or
                            // null, so old rows never stay on screen.
                            ToastUtils.show(getActivity(), "暂无数据");
                            resetAdapter();
                        }
                    }

                    @Override
                    public void onError(String err) {
                        ToastUtils.show(getContext(), err);
                        // Errors also empty the list after the message is shown.
                        resetAdapter();
                    }
                });
    }
}
