/*
 * Stand-in for the LeanCloud push SDK (com.avos.avoscloud.PushService), which is not served by
 * any package registry. It only records the activity that push notifications should open; no
 * push connection is made.
 */
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

public class PushService {

    private static Class<? extends Activity> defaultPushCallback;

    public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
        defaultPushCallback = cls;
    }
}
