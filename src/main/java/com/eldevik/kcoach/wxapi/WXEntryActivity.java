/*
 * Activity that receives WeChat SDK callbacks. onCreate builds an IWXAPI from APP_ID, hands it the
 * launch intent and closes itself; onNewIntent passes later intents to the same api field. When
 * flag 1 arrives and WeChat is missing, a short toast shows before closing. A REQUEST_WX_ENTRY
 * result with RESULT_OK is passed back as this activity's own result, in an intent aimed at
 * GuideActivity. Both handler callbacks do nothing.
 */
package com.eldevik.kcoach.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.eldevik.kcoach.R;
import com.eldevik.process0login.page2guide.GuideActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * 微信Api
     */
    public static final String APP_ID = "YOUR_WX_APP_ID";
    /**
     * Set only in onCreate; onNewIntent uses it, so it relies on onCreate having run first.
     */
    private IWXAPI api;
    public static final String APP_Key = "YOUR_APP_KEY";
    private static final int REQUEST_WX_ENTRY = 0xC9;
    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weixin2);

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, APP_ID, false);
        // Passing this as the handler makes the SDK deliver the intent to onReq or onResp.
        api.handleIntent(getIntent(), this);
        Intent intent=getIntent();
        Bundle bundle=intent.getExtras();
        int flag=bundle==null?0:bundle.getInt("openWeixinActivity");
        // A missing "openWeixinActivity" extra, or no extras at all, reads as 0, so it takes the else branch. Every
        // branch ends by finishing the activity.
        if(flag==1){
            if (!api.isWXAppInstalled()) {
                Toast.makeText(this, "微信尚未安装", Toast.LENGTH_SHORT).show();
                finish();
            }
            finish();
        }else {
            finish();
        }

    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so a later getIntent returns the newest one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or result code is ignored, and the activity is not finished here.
        if (requestCode == REQUEST_WX_ENTRY && resultCode == RESULT_OK) {
            Intent intent=new Intent(this,GuideActivity.class);
            intent.putExtras(data.getExtras());
            setResult(RESULT_OK,intent);
            finish();
        }
    }
}
