// Stand-in for the vendor's cell dictionary category list download (com.sohu.inputmethod.internet):
// saves the category list (a JSON array) to Environment.CELL_CATE_MESSAGE_FILE_PATH, which
// OnlineDictTypeActivity reads.
package com.sohu.inputmethod.internet;

import android.content.Context;

public class CellDictCateDownloadController extends DownloadController {
    public CellDictCateDownloadController(Context context) {
        super(context);
    }

    @Override
    protected int download(Request request) {
        return downloadList(request, Environment.CELL_CATE_MESSAGE_FILE_PATH);
    }
}
