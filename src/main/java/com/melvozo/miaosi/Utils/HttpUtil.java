/*
 * Wraps the xUtils HTTP client for two kinds of POST: a JSON body sent through Network, and a
 * multipart image upload. Both paths fill in the user's uid and token, falling back to the saved
 * login values. Both hand the result through the same adapter, toRequestCallBack, so every caller
 * receives one string-or-null callback.
 */
package com.melvozo.miaosi.Utils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.melvozo.miaosi.MuseApplication;

import com.google.gson.JsonParser;
import com.melvozo.miaosi.net.Network;

import java.io.File;

/**
 * POST 请求。uid / token 为 null 时用已保存的登录信息；
 * 回调在主线程，成功时交出返回的文本，失败时交出 null。
 */
public class HttpUtil {

	/**
	 * One callback serves all requests. Callers must check for null, which marks a failed request.
	 */
	public interface CallbackResponse {
		void getjsonString(String json);
	}

	/**
	 * 以 json 为请求体 POST 到 url
	 */
	public static void loadData(String url, String json, String uid, String token, CallbackResponse cb) {
		// json must be the text of a JSON object. getAsJsonObject throws on an array or a
		// primitive, before any request is sent.
		Network.postNetwork_addHeader(url, new JsonParser().parse(json).getAsJsonObject(),
				uid != null ? uid : MuseApplication.getUid(), token != null ? token : MuseApplication.getToken(),
				toRequestCallBack(cb));
	}

	/**
	 * 上传 filePath 指向的图片，表单字段名为 file
	 */
	public static void SendImg(String url, String filePath, String uid, String token, CallbackResponse cb) {
		LogInfo.debug("upload_url:" + url + " file:" + filePath);
		RequestParams params = new RequestParams("UTF-8");
		// Headers go in before the file part, and the body encoding is UTF-8.
		addAuthHeaders(params, uid, token);
		// The file is attached as the multipart field "file"; the path is not checked here.
		params.addBodyParameter("file", new File(filePath));

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params, toRequestCallBack(cb));
	}

	private static void addAuthHeaders(RequestParams params, String uid, String token) {
		// Every upload carries the same three auth headers. A null uid or token falls back to the
		// saved login value, which is "" when nobody is logged in.
		params.addHeader("Auth-Api-Key", "value");
		params.addHeader("Auth-Uid", uid != null ? uid : MuseApplication.getUid());
		params.addHeader("Auth-Token", token != null ? token : MuseApplication.getToken());
	}

	private static RequestCallBack<String> toRequestCallBack(final CallbackResponse cb) {
		return new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogInfo.debug("post_result:" + responseInfo.result);
				// Only the raw response text is passed on. Error bodies carrying error_code also
				// arrive here, so callers must tell them apart.
				cb.getjsonString(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogInfo.debug("post_failure:" + error.getExceptionCode() + " " + msg);
				// Failure detail goes only to the debug log; the caller sees just null.
				cb.getjsonString(null);
			}
		};
	}
}
