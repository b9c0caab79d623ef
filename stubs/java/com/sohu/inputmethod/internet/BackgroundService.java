// Stand-in for the vendor's background request runner (com.sohu.inputmethod.internet.BackgroundService):
// runs posted requests one after another on a worker thread.
package com.sohu.inputmethod.internet;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundService {
    private static BackgroundService instance;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static synchronized BackgroundService getInstance(Context context) {
        if (instance == null) {
            instance = new BackgroundService();
        }
        return instance;
    }

    public void postRequest(final Request request) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                request.run();
            }
        });
    }
}
