/*
 * Stand-in for the zip library: unpacks with zip4j on a worker thread, one entry at a time, and
 * hands its callbacks to the main thread, since they touch views.
 */
package com.leo618.zip;

import android.os.Handler;
import android.os.Looper;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import java.util.List;

public class ZipManager {

    public static void unzip(final String zip, final String destDir, final IZipCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = true;
                try {
                    ZipFile zipFile = new ZipFile(zip);
                    List<FileHeader> headers = zipFile.getFileHeaders();
                    for (int i = 0; i < headers.size(); i++) {
                        zipFile.extractFile(headers.get(i), destDir);
                        final int percent = (i + 1) * 100 / headers.size();
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onProgress(percent);
                            }
                        });
                    }
                } catch (Exception e) {
                    success = false;
                }
                final boolean result = success;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFinish(result);
                    }
                });
            }
        }).start();
    }
}
