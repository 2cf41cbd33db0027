/*
 * Sends a bitmap to WeChat as an image message through the WeChat open SDK. shareToWeixin
 * registers the app id, shows a toast and stops if WeChat is not installed, otherwise wraps screen
 * as the image, attaches a 120x120 PNG thumbnail and sends the request for the given scene.
 */
package com.eldevik.shareutil.wechatshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class WeChatShareUtil {
    public static void shareToWeixin(Context context, String APP_ID,
                                     Bitmap screen,Bitmap icon, int scene) {
        IWXAPI api =  WXAPIFactory.createWXAPI(context, APP_ID);
        api.registerApp(APP_ID);
        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, "Wechat has not been installed", Toast.LENGTH_SHORT).show();
        } else {
            WXImageObject imgObj = new WXImageObject(screen);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;

            // 微信会话用截图做缩略图,朋友圈用图标做缩略图
            if (scene == 0) {
                // Scene 0 takes its thumbnail from screen and any other scene value from icon;
                // both are scaled to exactly 120x120, so a non-square source is stretched.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(screen, 120, 120, true);
                msg.thumbData = bmpToByteArray(thumbBmp);
            } else {
                Bitmap thumbBmp = Bitmap.createScaledBitmap(icon, 120, 120, true);
                msg.thumbData = bmpToByteArray(thumbBmp);
            }

            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The prefix img followed by the current time in milliseconds gives each request its
            // own transaction id.
            req.transaction = "img" + System.currentTimeMillis();
            req.message = msg;
            // SendMessageToWX.Req.WXSceneTimeline          朋友圈
            // SendMessageToWX.Req.WXSceneSession           微信会话
            req.scene = scene;
            //调用api接口发送数据到微信
            api.sendReq(req);
        }
    }

    private static byte[] bmpToByteArray(Bitmap bmp) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output bytes.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        return output.toByteArray();
    }
}
