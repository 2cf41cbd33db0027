package com.tencent.mm.sdk.modelbase;

/*
 * Stand-in for the WeChat SDK, which no registry here serves and whose host app is not on this
 * machine: only the members the app calls. It talks to an installed com.tencent.mm through intents.
 */

/** A request between WeChat and an app. */
public abstract class BaseReq {
    public String transaction;
}
