/*
 * Builds and shows a bottom-anchored share dialog with two WeChat targets and a cancel button.
 * showShareDialog inflates the share layout, wires each button, then creates the dialog and keeps
 * it in aAlertDialog so the cancel handler can dismiss it later. The share buttons call
 * WeChatShareUtil.shareToWeixin with scene 1 or 0 and leave the dialog open; only cancel closes it
 * and notifies the callback passed to the constructor.
 */
package com.eldevik.shareutil.sharedialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.eldevik.shareutil.R;
import com.eldevik.shareutil.wechatshare.WeChatShareUtil;

public class shareDialogUtil {

    private AlertDialog aAlertDialog;//分享对话框
    /**
     * Implemented by the caller to learn when the user cancels the share dialog.
     */
    public interface shareDialogUtilInterface{
        void onshareDialogUtilCancel();
    }

    shareDialogUtilInterface mCallback;
    public shareDialogUtil(shareDialogUtilInterface callback){
        mCallback = callback;
    }

    public void showShareDialog(final Context context, Activity activity, final String APP_ID, final String APP_Key,
                                final Bitmap screen,final Bitmap icon){
        LayoutInflater inflater = LayoutInflater.from(context);
        View shareView = inflater.inflate(R.layout.dialog_share, null);
        shareView.setBackgroundColor(Color.WHITE);
        // 自定义对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Button Cancel = (Button) shareView.findViewById(R.id.ButtonCancel);
        Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aAlertDialog.dismiss();// 关闭alertDialog
                mCallback.onshareDialogUtilCancel();
            }
        });
        ImageButton wechat_moments = (ImageButton) shareView.findViewById(R.id.wechat_moments);
        wechat_moments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scene 1 makes shareToWeixin use the icon as the message thumbnail.
                WeChatShareUtil.shareToWeixin(context, APP_ID, screen, icon, 1);
            }
        });

        ImageButton wechat=(ImageButton) shareView.findViewById(R.id.wechat);
        wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scene 0 makes shareToWeixin use the screen bitmap itself as the thumbnail.
                WeChatShareUtil.shareToWeixin(context, APP_ID, screen, icon, 0);
            }
        });
        builder.setView(shareView);

        // setCancelable(false) keeps the back key from closing the dialog, so the cancel button is
        // the only way out wired here.
        aAlertDialog = builder.setCancelable(false).create();
        aAlertDialog.getWindow().setGravity(Gravity.BOTTOM);// 显示在底部
        aAlertDialog.show();
    }
}
