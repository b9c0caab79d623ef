// Stand-in for the vendor's background request runner (com.sohu.inputmethod.internet.BackgroundService):
// runs posted requests one after another on a (daemon) worker thread.
package com.sohu.inputmethod.internet;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BackgroundService {
    private static BackgroundService instance;
    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "background-service");
            t.setDaemon(true); // an idle worker does not keep the process alive
            return t;
        }
    });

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
