/*
 * Stand-in for the zip library's callback (see ZipManager).
 */
package com.leo618.zip;

public interface IZipCallback {
    void onStart();

    void onProgress(int percentDone);

    void onFinish(boolean success);
}
