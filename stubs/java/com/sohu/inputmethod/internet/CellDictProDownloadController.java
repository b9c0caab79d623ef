// Stand-in for the vendor's province dictionary list download (com.sohu.inputmethod.internet):
// saves the province list (a JSON array) to Environment.CELL_PRO_MESSAGE_FILE_PATH, which
// OnlineDictTypeActivity reads.
package com.sohu.inputmethod.internet;

import android.content.Context;

public class CellDictProDownloadController extends DownloadController {
    public CellDictProDownloadController(Context context) {
        super(context);
    }

    @Override
    protected int download(Request request) {
        return downloadList(request, Environment.CELL_PRO_MESSAGE_FILE_PATH);
    }
}
