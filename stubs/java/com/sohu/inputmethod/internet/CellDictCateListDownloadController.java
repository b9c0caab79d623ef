// Stand-in for the vendor's download of one category's dictionaries (com.sohu.inputmethod.internet):
// when a request runs it, it fetches one page of the category's list (a JSON array) through
// InternetConnection.updateCellCateListlInfo into Environment.CELL_CATE_LIST_FILE_PATH.
// OnlineCellDictListActivity posts it (request 113) and reads that file.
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
        String path = Environment.CELL_CATE_LIST_FILE_PATH;
        new File(path).getParentFile().mkdirs();
        int status = new InternetConnection(context, path).updateCellCateListlInfo(cateId, pageIndex, pageOffset);
        return status == HttpURLConnection.HTTP_OK ? EVENT_SAVED : status;
    }
}
