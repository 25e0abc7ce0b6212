/*
 * Stand-in for the QQ open SDK (com.tencent.tauth.IUiListener), which is not served by any
 * package registry.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
