/*
 * Gives its screens a waiting dialog that cannot be cancelled and is closed when the screen is
 * destroyed.
 */
package com.eldevik.kcoach;

import android.app.ProgressDialog;

/**
 * A screen with a waiting dialog for its network work.
 */
public class BaseActivity extends GroundActivity {

    protected ProgressDialog mProgressDialog;

    protected void showProgressDialog() {
        // The dialog is made once and reused on later calls.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.app_loading));
            mProgressDialog.setCancelable(false);
        }
        // Nothing is shown once the screen is finishing, since its window is going away.
        if (!isFinishing()) {
            mProgressDialog.show();
        }
    }

    protected void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Closing the dialog here keeps it from outliving the screen's window.
        dismissProgressDialog();
        super.onDestroy();
    }
}
