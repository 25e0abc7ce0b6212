/*
 * Static helpers that send requests through xUtils HttpUtils and check connectivity. The two JSON
 * POST methods put the body in a UTF-8 StringEntity with a JSON content type and an API-key
 * header. The header variant adds user id and token headers. Both use a 3 s connect and 10 s read
 * timeout. uploadFile first checks for Wi-Fi or mobile data and sends multipart form fields and
 * files. Results reach the caller only through the supplied RequestCallBack, such as CallBack,
 * whose onStart, onSuccess and onFailure xUtils calls asynchronously.
 */
package com.melvozo.miaosi.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.melvozo.miaosi.MuseApplication;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.LogInfo;
import com.melvozo.miaosi.widgets.WinToast;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.entity.StringEntity;

public class Network {
    public Network() {
    }

    /**
     * True when Wi-Fi or mobile data is connected; other network types are not checked.
     */
    public static boolean isNetConnected(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo gprs = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return (wifi != null && wifi.isConnected()) || (gprs != null && gprs.isConnected());
    }

    /**
     * post请求
     *
     * @param url
     * @param cparams 参数
     * @param cb      传入一个CallBack对象
     */
    public static void postNetwork(String url, JsonObject cparams, RequestCallBack<String> cb) {
        // Serializes the JsonObject to its JSON text and reuses the string overload.
        postNetwork(url, cparams.toString(), cb);
    }

    /**
     * post请求
     *
     * @param url
     * @param cparams 参数
     * @param cb      传入一个CallBack对象
     */
    public static void postNetwork(String url, String cparams, RequestCallBack<String> cb) {
        RequestParams params = null;
        LogInfo.debug("post_url:" + url);
        try {
            params = new RequestParams();
            params.addHeader("Content-Type", "application/json");
            params.addHeader("Auth-Api-Key", "value");
            LogInfo.debug("post_params:" + cparams);
            // The body is encoded as UTF-8; if that encoding is rejected, the method returns
            // without sending and the callback is never called.
            params.setBodyEntity(new StringEntity(cparams, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            LogInfo.debug("post_params:UnsupportedEncodingException");
            return;
        }

        HttpUtils http = new HttpUtils();
        // Values are milliseconds: 3000 to connect, 10000 waiting for data.
        http.configTimeout(3 * 1000);
        http.configSoTimeout(10 * 1000);
        // Returns at once; the callback receives the response text on completion.
        http.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, url, params, cb);
    }

    /**
     * post请求  带自定义请求头
     *
     * @param url
     * @param cparams 参数
     * @param cb      传入一个CallBack对象
     */
    public static void postNetwork_addHeader(String url, JsonObject cparams, String Auth_UID, String Auth_Token, RequestCallBack<String> cb) {

        // Same as the JSON POST, plus the caller's user id and token as headers; cparams must not
        // be null because toString is called on it.
        RequestParams params = null;
        LogInfo.debug("post_url:" + url);
        try {
            params = new RequestParams();
            params.addHeader("Content-Type", "application/json");
            params.addHeader("Auth-Api-Key", "value");
            params.addHeader("Auth-Uid", Auth_UID);
            params.addHeader("Auth-Token", Auth_Token);

            LogInfo.debug("post_params:" + cparams.toString());
            params.setBodyEntity(new StringEntity(cparams.toString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            LogInfo.debug("post_params:UnsupportedEncodingException");
            return;
        }

        HttpUtils http = new HttpUtils();
        http.configTimeout(3 * 1000);
        http.configSoTimeout(10 * 1000);
        http.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, url, params, cb);

    }

    /**
     * http post 有参数  并且有文件上传
     *
     * @param url
     * @param params 请求公共部分
     * @param files  文件集合
     * @param cb     json数据回掉
     */
    public static void uploadFile(String url, Map<String, String> params, String[] files, RequestCallBack<String> cb) {
        // When offline, only a toast is shown; cb gets no onStart or onFailure, so a CallBack
        // dialog is never opened.
        if (!isNetConnected(MuseApplication.getInstance())) {
            WinToast.toast(MuseApplication.getInstance(), R.string.erro_net);
        } else {
            RequestParams ps = new RequestParams("UTF-8");
            if (params != null) {
                Iterator iterator = params.entrySet().iterator();
                Entry entry;
                // Every map value is cast to String and sent as a plain form field.
                while (params != null && iterator.hasNext()) {
                    entry = (Entry) iterator.next();
                    String key = (String) entry.getKey();
                    String objParams = (String) entry.getValue();
                    ps.addBodyParameter(key, objParams);
                }
            }
            if (files != null) {
                if (files.length != 0) {
                    for (int i = 0; i < files.length; i++) {
                        // Files are sent as parts named by index, e.g. two paths give "file0" and
                        // "file1".
                        ps.addBodyParameter("file" + i, new File(files[i]));
                    }
                }
            }

            // No timeouts are configured here, so HttpUtils defaults apply.
            HttpUtils http = new HttpUtils();
            http.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, url, ps, cb);
        }
    }

}
