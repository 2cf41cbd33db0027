/*
 * Builds an IWXAPI that looks for the installed com.tencent.mm package, launches it with requests,
 * and reads requests and answers back from intent extras named below.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/*
 * Stand-in for the WeChat SDK, which no registry here serves and whose host app is not on this
 * machine: only the members the app calls. It talks to an installed com.tencent.mm through intents.
 */

public class WXAPIFactory {

    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    /** Extras of the intents exchanged with WeChat. */
    public static final String EXTRA_KIND = "_wxapi_kind";
    public static final String EXTRA_TRANSACTION = "_wxapi_transaction";
    public static final String EXTRA_SCENE = "_wxapi_scene";
    public static final String EXTRA_IMAGE = "_wxapi_image";
    public static final String EXTRA_THUMB = "_wxapi_thumb";
    public static final String EXTRA_ERROR = "_wxapi_errcode";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, true);
    }

    /**
     * checkSignature and appId go unused in this stub, whereas the real SDK uses them to check
     * WeChat's signature and identify the calling app.
     */
    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                // The id is registered nowhere; this only reports whether WeChat is installed.
                return isWXAppInstalled();
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                String kind = intent == null ? null : intent.getStringExtra(EXTRA_KIND);
                if ("req".equals(kind)) {
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                    handler.onReq(req);
                    return true;
                }
                if ("resp".equals(kind)) {
                    BaseResp resp = new SendMessageToWX.Resp();
                    resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                    resp.errCode = intent.getIntExtra(EXTRA_ERROR, 0);
                    handler.onResp(resp);
                    return true;
                }
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Intent launch = context.getPackageManager().getLaunchIntentForPackage(WECHAT_PACKAGE);
                if (launch == null || !(req instanceof SendMessageToWX.Req)) {
                    return false;
                }
                SendMessageToWX.Req send = (SendMessageToWX.Req) req;
                launch.putExtra(EXTRA_KIND, "req");
                launch.putExtra(EXTRA_TRANSACTION, send.transaction);
                launch.putExtra(EXTRA_SCENE, send.scene);
                launch.putExtra(EXTRA_IMAGE, send.message.mediaObject.toBytes());
                launch.putExtra(EXTRA_THUMB, send.message.thumbData);
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launch);
                return true;
            }
        };
    }
}
