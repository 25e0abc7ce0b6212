/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.modelmsg.WXWebpageObject), which is not
 * served by any package registry.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {

    public String webpageUrl;
}
