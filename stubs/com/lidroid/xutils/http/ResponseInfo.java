/*
 * Stand-in for xUtils 2 (com.lidroid.xutils.http.ResponseInfo), which is not served by any
 * package registry. Only the result the app reads: the response body.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
