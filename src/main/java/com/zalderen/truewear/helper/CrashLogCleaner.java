/*
 * Lazily created singleton that points a LogCleaner at a crashLog folder under the chufang
 * directory of external storage with five-day retention, and logs each folder pair it is given at
 * error level.
 */
package com.zalderen.truewear.helper;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class CrashLogCleaner extends LogCleaner {
    private static CrashLogCleaner instance = null;
    private static final String logDirectory = (Environment.getExternalStorageDirectory().getAbsolutePath() + "/chufang");

    private CrashLogCleaner() {
    }

    public static CrashLogCleaner getInstance() {
        if (instance == null) {
            instance = new CrashLogCleaner();
        }
        return instance;
    }

    @Override
    public void configure(LogCleaner cleaner) {
        // A null cleaner is ignored; otherwise the parent directory is created first so the
        // crashLog path sits under an existing folder.
        if (cleaner != null) {
            File logf = new File(logDirectory);
            if (!logf.exists()) {
                logf.mkdirs();
            }
            cleaner.setLogDirectory(logDirectory + File.separator + "crashLog");
            cleaner.setRetentionDays(5);
        }
    }

    @Override
    public void logFolderPair(File f1, File f2) {
        Log.e("*********", "文件夹:" + f1.getAbsolutePath() + " - " + f2.getAbsolutePath());
    }
}
