// Stand-in for the vendor's download-window callback (com.sohu.inputmethod.settings.internet):
// what a download controller tells the screen that started it. onWindowStop carries the result,
// 60 (DownloadController.EVENT_SAVED) when the list was saved.
package com.sohu.inputmethod.settings.internet;

public interface ForegroundWindowListener {
    void onWindowCreate();

    void onWindowStart();

    void onWindowResume();

    void onWindowStop(int event);

    void onWindowHide();

    void onWindowDestory();
}
