// Stand-in for the vendor's word download callback (com.sohu.inputmethod.internet): the words
// BaseXMLHandler reads from a response and the download progress InternetConnection reports.
package com.sohu.inputmethod.internet;

public interface WordDownloadListener {
    void onWordComing(BaseXMLHandler.WordPair word);

    void onFirstWord();

    void onLastWord();

    void onDownload(InternetConnection.DownloadEvent event);
}
