/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.TextObject), which is not served by any
 * package registry.
 */
package com.sina.weibo.sdk.api;

public class TextObject {

    public String text;
}
