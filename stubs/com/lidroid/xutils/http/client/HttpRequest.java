/*
 * Stand-in for xUtils 2 (com.lidroid.xutils.http.client.HttpRequest), which is not served by any
 * package registry. Only the HttpMethod enum the app passes to HttpUtils.send.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
