// Stand-in for the vendor's ad white-list controller (com.sohu.inputmethod.internet.flx): only the
// result of a white-list download, which InternetConnection returns, with the version it got.
package com.sohu.inputmethod.internet.flx;

public class FlxAdWhiteListController {
    public enum DownloadResult {
        BUILD_UPLOAD_DATA_FAILED, CONNECTION_FAILED, DOWNLOAD_DATA_NUM_WRONG, VERSION_WRONG,
        CREATE_WHITE_LIST_FILE_FAILED, DOWNLOAD_SUCCESS, DOWNLOAD_DATA_NULL;

        private int version;

        public void setVersion(int version) {
            this.version = version;
        }
    }
}
