/*
 * Shares links and text through the QQ, Qzone, Weibo and WeChat SDKs from static methods. The
 * three init methods create the SDK handles kept in static fields. They must run before the
 * matching share methods, which use those fields directly; the getters expose the same handles.
 * Each share method shows a toast, checks the target app, builds the SDK-specific request and
 * sends it, casting the context to Activity where the SDK needs one. isInstalled backs the QQ
 * check by asking the package manager.
 */
package com.melvozo.miaosi.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.melvozo.miaosi.MuseApplication;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.widgets.WinToast;

import java.util.ArrayList;

public class ShareUtlis
{
    /**
     * These three handles are null until their init method runs, and each getter returns its
     * handle as it is.
     */
    private static Tencent mTencent;
    private static IWXAPI weixin_API;
    private static IWeiboShareAPI mWeiboShareAPI = null;

    public static void initTencent()
    {
        // Built on the application context, so it can be created once and reused by later QQ
        // shares.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", MuseApplication.getInstance());
    }

    public static void initWeiBo()
    {
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(MuseApplication.getInstance(), "YOUR_WEIBO_APP_KEY");
        mWeiboShareAPI.registerApp();
    }

    public static void initWeixin()
    {
        weixin_API = WXAPIFactory.createWXAPI(MuseApplication.getInstance(), "YOUR_WECHAT_APP_ID", true);
        weixin_API.registerApp("YOUR_WECHAT_APP_ID");
    }

    public static IWXAPI getWeixinAPI()
    {
        return weixin_API;
    }

    public static IWeiboShareAPI getWeiboAPI()
    {
        return mWeiboShareAPI;
    }

    public static Tencent getTencent()
    {
        return mTencent;
    }

    /**
     * Checks for QQ by package name and returns after a toast when it is absent. The bundle uses
     * req_type 1 with the title, summary, target URL, a single image URL string and the app name.
     * The context must be an Activity or the cast throws ClassCastException.
     */
    public static void shareToQQ(String url, final Context context, String tittle, String SUMMARY, String imageUrl)
    {
        if (!isQQInstalled())
        {
            WinToast.toast(MuseApplication.getInstance(), "您没有安装qq");
            return;
        } else
        {

            WinToast.toast(MuseApplication.getInstance(), "正在打开 QQ");
        }


        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", tittle);// 必填
        params.putString("summary", SUMMARY);// 选填
        params.putString("targetUrl", url);// 必填
        params.putString("imageUrl", imageUrl);
        params.putString("appName", "妙思");
        mTencent.shareToQQ((Activity) context, params, qqShareListener);

    }

    /**
     * Same flow as shareToQQ, but Qzone takes the image as a one-element list under "imageUrl",
     * and no app name is sent.
     */
    public static void shareToQQZone(String url, final Context context, String tittle, String SUMMARY, String imageUrl)
    {
        if (!isQQInstalled())
        {
            WinToast.toast(MuseApplication.getInstance(), "您没有安装qq");
            return;
        } else
        {

            WinToast.toast(MuseApplication.getInstance(), "正在打开 QQ");
        }

        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", tittle);// 必填
        params.putString("summary", SUMMARY);// 选填
        params.putString("targetUrl", url);// 必填

        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(imageUrl);
        params.putStringArrayList("imageUrl", imageUrls);
        mTencent.shareToQzone((Activity) context, params, qqShareListener);
    }

    /**
     * Shared by both QQ shares; every callback is empty, so success, cancel and error are all
     * ignored and never reach the caller.
     */
    static IUiListener qqShareListener = new IUiListener()
    {
        @Override
        public void onCancel()
        {
        }

        @Override
        public void onComplete(Object response)
        {

        }

        @Override
        public void onError(UiError e)
        {
        }
    };

    public static void shareToSinaWeiBo(final Context context, String text)
    {


        // Any exception, including one from a null mWeiboShareAPI when initWeiBo was not called,
        // is caught and shown as a Weibo error toast.
        try
        {
            WinToast.toast(MuseApplication.getInstance(), "正在打开 微博");
            if (mWeiboShareAPI.isWeiboAppSupportAPI())
            {
                int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
                // The client's supported API level is compared against 10351; below it the user is
                // asked to install a newer Weibo, and nothing is sent.
                if (supportApi >= 10351)
                {
                    WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                    // Only a text object is attached, so the share carries no image or link
                    // object.
                    TextObject textObject = new TextObject();
                    textObject.text = text;
                    weiboMessage.textObject = textObject;
                    SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                    // 用transaction唯一标识一个请求
                    request.transaction = String.valueOf(System.currentTimeMillis());
                    request.multiMessage = weiboMessage;

                    mWeiboShareAPI.sendRequest((Activity) context, request);

                } else
                {
                    Toast.makeText(MuseApplication.getInstance(), "微博版本低,请安装新版微博", Toast.LENGTH_SHORT).show();

                }
            } else
            {
                Toast.makeText(MuseApplication.getInstance(), R.string.weibosdk_demo_not_support_api_hint, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e)
        {

            WinToast.toast(MuseApplication.getInstance(), "微博异常");

        }

    }


    public static void shareToWexin(String url, String title, String des, Bitmap b)
    {
        // No try guards this check, so initWeixin must have run first or weixin_API throws
        // NullPointerException. A null bitmap stops the share because the bitmap is the only
        // source of the thumbnail.
        if (weixin_API.isWXAppSupportAPI() && weixin_API.isWXAppInstalled())
        {

            if (b == null)
            {

                WinToast.toast(MuseApplication.getInstance(), "图片加载有误,请重新刷新分享前界面");
                return;
            }
            WinToast.toast(MuseApplication.getInstance(), "正在打开 微信");

            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = des;

            try
            {

                // If conversion fails, a toast shows but the request is still sent, just without
                // thumbData.
                Bitmap thumb = b;
                msg.thumbData = BitmapUtils.bitmapToByteArray(thumb, false);

            } catch (Exception e)
            {

                WinToast.toast(MuseApplication.getInstance(), "图片转码错误");
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // WXSceneSession sends to a single WeChat chat rather than to the timeline.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            weixin_API.sendReq(req);
        } else
        {
            WinToast.toast(MuseApplication.getInstance(), "您没有安装微信");
            return;
        }

    }

    /**
     * Identical to shareToWexin except for the scene, which posts to the WeChat timeline
     * (Moments).
     */
    public static void shareToWexinPenYouQuan(String url, String title,
                                               String des, Bitmap b)
    {

        if (weixin_API.isWXAppSupportAPI() && weixin_API.isWXAppInstalled())
        {
            if (b == null)
            {

                WinToast.toast(MuseApplication.getInstance(), "图片加载有误,请重新刷新分享前界面");
                return;
            }
            WinToast.toast(MuseApplication.getInstance(), "正在打开 微信");
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = des;


            try
            {
                Bitmap thumb = b;
                msg.thumbData = BitmapUtils.bitmapToByteArray(thumb, false);

            } catch (Exception e)
            {

                WinToast.toast(MuseApplication.getInstance(), "图片转码错误");

            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            weixin_API.sendReq(req);
        } else
        {

            WinToast.toast(MuseApplication.getInstance(), "您没有安装微信");
            return;
        }
    }


    /**
     * 检测某应用包是否安装
     */
    public static boolean isInstalled(String uri)
    {
        // getPackageInfo throws when the package is absent, and the catch leaves pckInfo null. The
        // method then returns false, and it returns true for any installed package.
        PackageInfo pckInfo = null;
        try
        {
            pckInfo = MuseApplication.getInstance().getPackageManager().getPackageInfo(uri, 0);
        } catch (Exception e)
        {


        }
        if (pckInfo != null)
        {
            return true;
        } else
        {
            return false;
        }

    }

    public static boolean isQQInstalled()
    {
        return isInstalled("com.tencent.mobileqq");
    }


}
