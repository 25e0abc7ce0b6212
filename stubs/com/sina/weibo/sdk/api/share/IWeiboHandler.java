/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.share.IWeiboHandler), which is not served by
 * any package registry. Only the Response interface the app implements.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse baseResp);
    }
}
