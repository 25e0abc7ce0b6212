/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.modelmsg.SendMessageToWX), which is not
 * served by any package registry. Only the share request the app builds.
 */
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {

    public static class Req {

        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
