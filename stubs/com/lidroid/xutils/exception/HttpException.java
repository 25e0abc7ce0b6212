/*
 * Stand-in for xUtils 2 (com.lidroid.xutils.exception.HttpException), which is not served by any
 * package registry. The exception code is the HTTP status, or 0 when no response came.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    private final int exceptionCode;

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
