package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/*
 * Stand-in for the WeChat SDK, which no registry here serves and whose host app is not on this
 * machine: only the members the app calls. It talks to an installed com.tencent.mm through intents.
 */

public final class SendMessageToWX {

    /** Sends a message to a chat (scene 0) or to Moments (scene 1). */
    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;
        public WXMediaMessage message;
        public int scene;
    }

    public static class Resp extends BaseResp {
    }
}
