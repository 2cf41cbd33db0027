package com.tencent.mm.sdk.modelmsg;

/*
 * Stand-in for the WeChat SDK, which no registry here serves and whose host app is not on this
 * machine: only the members the app calls. It talks to an installed com.tencent.mm through intents.
 */

/** A message to share: its media and a thumbnail (PNG bytes). */
public class WXMediaMessage {

    public interface IMediaObject {
        /** The media as bytes to hand over. */
        byte[] toBytes();
    }

    public IMediaObject mediaObject;
    public byte[] thumbData;
}
