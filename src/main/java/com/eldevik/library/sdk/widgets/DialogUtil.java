/*
 * Builds a dialog of a title and one line of text, with OK and Cancel buttons. Each button closes
 * the dialog and then calls its listener, if any. The shorter overloads load both texts from
 * resources; the shortest hides Cancel and the line between the buttons, leaving OK alone. The
 * dialog is returned unshown, so the caller calls show().
 */
package com.eldevik.library.sdk.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.eldevik.library.sdk.R;

/**
 * A dialog of a title and one line of text, with OK and Cancel. Either button closes it, then
 * calls its listener when there is one.
 */
public class DialogUtil {

    public static Dialog getSingleTextViewDialog(Context context, String title, String hint,
                                                 final View.OnClickListener okListener,
                                                 final View.OnClickListener cancelListener) {
        // FEATURE_NO_TITLE has to be requested before setContentView, and the layout's own title
        // view is used instead.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.sdk_dialog_single_textview);
        ((TextView) dialog.findViewById(R.id.diglogueTextTitle)).setText(title);
        ((TextView) dialog.findViewById(R.id.diglogueTextHint)).setText(hint);
        dialog.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the listener runs, so the listener may open another
                // dialog.
                dialog.dismiss();
                if (okListener != null) {
                    okListener.onClick(v);
                }
            }
        });
        dialog.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        });
        return dialog;
    }

    public static Dialog getSingleTextViewDialog(Context context, int titleRes, int hintRes,
                                                 View.OnClickListener okListener) {
        // No cancel listener is given, so Cancel only closes the dialog.
        return getSingleTextViewDialog(context, context.getString(titleRes),
                context.getString(hintRes), okListener, null);
    }

    public static Dialog getSingleTextViewDialog(Context context, int titleRes, int hintRes) {
        Dialog dialog = getSingleTextViewDialog(context, titleRes, hintRes, null);
        // With Cancel and the centre line gone, OK is left alone and only closes the dialog.
        dialog.findViewById(R.id.cancelButton).setVisibility(View.GONE);
        dialog.findViewById(R.id.centerline).setVisibility(View.GONE);
        return dialog;
    }
}
