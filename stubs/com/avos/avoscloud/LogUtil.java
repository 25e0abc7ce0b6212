/*
 * Stand-in for the LeanCloud SDK (com.avos.avoscloud.LogUtil), which is not served by any package
 * registry. The app calls it as LogUtil.log.e(tag, msg) and LogUtil.log.i(msg); both write to
 * android.util.Log.
 */
package com.avos.avoscloud;

import android.util.Log;

public class LogUtil {

    public static class log {

        private static final String TAG = "LogUtil";

        public static void e(String tag, String msg) {
            Log.e(tag, msg);
        }

        public static void i(String msg) {
            Log.i(TAG, msg);
        }
    }
}
