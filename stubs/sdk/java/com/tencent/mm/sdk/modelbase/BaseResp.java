package com.tencent.mm.sdk.modelbase;

/*
 * Stand-in for the WeChat SDK, which no registry here serves and whose host app is not on this
 * machine: only the members the app calls. It talks to an installed com.tencent.mm through intents.
 */

/** An answer between WeChat and an app; errCode 0 is success. */
public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;
}
