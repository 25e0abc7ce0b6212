/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.share.BaseResponse), which is not served by
 * any package registry: the result Weibo sends back after a share (0 success, 1 cancelled,
 * 2 failed).
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

    public int errCode;
    public String errMsg;
}
