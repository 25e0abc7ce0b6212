/*
 * Stand-in for the LeanCloud SDK (com.avos.avoscloud.AVInstallation), which is not served by any
 * package registry. There is no LeanCloud server to register this device with, so saving
 * succeeds at once: the callback gets done(null) on the main thread.
 */
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

public class AVInstallation {

    private static AVInstallation currentInstallation;

    public static synchronized AVInstallation getCurrentInstallation() {
        if (currentInstallation == null) {
            currentInstallation = new AVInstallation();
        }
        return currentInstallation;
    }

    public void saveInBackground(final SaveCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.done(null);
            }
        });
    }
}
