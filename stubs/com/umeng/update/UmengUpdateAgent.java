/*
 * Stand-in for the Umeng update SDK (com.umeng.update.UmengUpdateAgent), which is not served by
 * any package registry. There is no update server: the check finds no update and does nothing.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    public static void setDefault() {
    }

    public static void update(Context context) {
    }
}
