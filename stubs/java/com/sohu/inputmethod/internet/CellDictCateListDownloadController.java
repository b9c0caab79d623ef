// Stand-in for the vendor's download of one category's dictionaries (com.sohu.inputmethod.internet):
// when a request runs it, it fetches one page of the category's list through
// InternetConnection.updateCellCateListlInfo into the app's cache. OnlineCellDictListActivity
// posts it (request 113); the stand-in server has no such list.
package com.sohu.inputmethod.internet;

import android.content.Context;

import java.io.File;
import java.net.HttpURLConnection;

public class CellDictCateListDownloadController extends DownloadController {
    private final int cateId;
    private final int pageIndex;
    private final int pageOffset;

    public CellDictCateListDownloadController(Context context, int cateId, int pageIndex, int pageOffset) {
        super(context);
        this.cateId = cateId;
        this.pageIndex = pageIndex;
        this.pageOffset = pageOffset;
    }

    @Override
    protected int download(Request request) {
        String path = new File(context.getCacheDir(), "cell_cate_list_" + cateId + ".json").getPath();
        int status = new InternetConnection(context, path).updateCellCateListlInfo(cateId, pageIndex, pageOffset);
        return status == HttpURLConnection.HTTP_OK ? EVENT_SAVED : status;
    }
}
