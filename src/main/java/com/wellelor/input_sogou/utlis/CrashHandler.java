/*
 * Records uncaught exceptions in a text file and then ends the process. getInstance creates the
 * handler on its first call and returns the stored one after that. init must run before a crash
 * for anything to be written: it resolves the log file, creates it if absent, and registers the
 * handler as the default for every thread. On a crash the exception text, each stack frame and a
 * timestamp line are appended, the file is closed and System.exit(0) is called.
 */
package com.wellelor.input_sogou.utlis;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class CrashHandler implements Thread.UncaughtExceptionHandler{

    public static CrashHandler instance;
    public static final String externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String logDir = externalStorageDir + File.separator + "示例助手";
    public static final String crashLogFileName = "示例输入法崩溃日志.txt";

    public static final String separatorLine = "**************************";
    public File logFile;
    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        // getFileStreamPath points inside the app's private files directory, not at the external
        // storage paths built in the static fields.
        logFile = context.getFileStreamPath(crashLogFileName);
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        StringBuilder errorMessage = new StringBuilder(e.toString() + "\n");
        StackTraceElement[] stackTrace = e.getStackTrace();
        // Without a prior init, logFile is null and nothing is logged, but the process still exits
        // below.
        if (logFile != null && logFile.exists()) {
            Writer writer = null;
            try {
                writer = new FileWriter(logFile, true);
                writer.write(errorMessage.toString());
                writer.flush();
            } catch (IOException es) {
                es.printStackTrace();
            }
            for (StackTraceElement element : stackTrace) {
                try {
                    writer.write(element.toString() + "\n");
                } catch (IOException es) {
                    es.printStackTrace();
                }
            }
            try {
                // The timestamp is wrapped in separatorLine on both sides, which closes one crash
                // entry in the appended file.
                String time = separatorLine + DateUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss") + separatorLine + "\n";
                writer.write(time);
                writer.flush();
                writer.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        System.exit(0);
    }
}
