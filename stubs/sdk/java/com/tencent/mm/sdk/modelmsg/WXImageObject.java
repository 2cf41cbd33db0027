package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/*
 * Stand-in for the WeChat SDK, which no registry here serves and whose host app is not on this
 * machine: only the members the app calls. It talks to an installed com.tencent.mm through intents.
 */

/** An image to share, kept as PNG bytes. */
public class WXImageObject implements WXMediaMessage.IMediaObject {

    public byte[] imageData;

    public WXImageObject(Bitmap bmp) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        imageData = out.toByteArray();
    }

    @Override
    public byte[] toBytes() {
        return imageData;
    }
}
