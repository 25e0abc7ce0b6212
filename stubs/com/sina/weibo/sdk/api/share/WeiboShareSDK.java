/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.share.WeiboShareSDK), which is not served by
 * any package registry. The IWeiboShareAPI it makes reports Weibo (com.sina.weibo) as supported
 * only when that package is on the device, and hands a share to Weibo by an ACTION_SEND intent
 * carrying the text. Weibo's answer comes back as an intent holding "_weibo_resp_errcode" and
 * "_weibo_resp_errstr", which handleWeiboResponse hands to the caller.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class WeiboShareSDK {

    private static final String WEIBO_PACKAGE = "com.sina.weibo";
    /**
     * The API level of a multi-message share. Every request is handed over by a plain intent,
     * which any installed Weibo takes, so an installed Weibo reports this level.
     */
    private static final int SUPPORT_API = 10351;

    public static IWeiboShareAPI createWeiboAPI(final Context context, final String appKey) {
        return new IWeiboShareAPI() {

            @Override
            public boolean registerApp() {
                return isWeiboAppSupportAPI();
            }

            @Override
            public boolean isWeiboAppSupportAPI() {
                try {
                    context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public int getWeiboAppSupportAPI() {
                return isWeiboAppSupportAPI() ? SUPPORT_API : -1;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
                if (!isWeiboAppSupportAPI()) {
                    return false;
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setPackage(WEIBO_PACKAGE);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, request.multiMessage.textObject.text);
                intent.putExtra("appKey", appKey);
                intent.putExtra("transaction", request.transaction);
                try {
                    activity.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || !intent.hasExtra("_weibo_resp_errcode")) {
                    return false;
                }
                BaseResponse response = new BaseResponse();
                response.errCode = intent.getIntExtra("_weibo_resp_errcode", -1);
                response.errMsg = intent.getStringExtra("_weibo_resp_errstr");
                handler.onResponse(response);
                return true;
            }
        };
    }
}
