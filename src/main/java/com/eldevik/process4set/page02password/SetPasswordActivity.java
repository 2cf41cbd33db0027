/*
 * Checks that the new password is non-empty and typed the same twice. It then shows a blocking
 * progress dialog and queues a ChangepwSync request, which reports back through dismissDialog and
 * showWarnInfo. The old password is sent as typed, without a local check.
 */
package com.eldevik.process4set.page02password;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.eldevik.kcoach.GroundActivity;
import com.eldevik.kcoach.R;
import com.eldevik.syncmodel.ChangepwSync;
import com.eldevik.syncmodel.MyApp;

/**
 * Changes the password: the old one, the new one twice; the server's answer is shown.
 */
public class SetPasswordActivity extends GroundActivity implements ChangepwSync.ChangepwSyncInterface {

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_set_password);
        findViewById(R.id.changePasswordButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPassword = text(R.id.setpwEditTextOldpw);
                String newPassword = text(R.id.setpwEditTextNewpw);
                // The confirmation is read from the editTextPassword field. An empty new password
                // is rejected with the same message as a mismatch.
                if (newPassword.isEmpty() || !newPassword.equals(text(R.id.editTextPassword))) {
                    showWarnInfo("两次输入的新密码不一致");
                    return;
                }
                // The dialog is indeterminate and not cancelable, so the user waits until
                // dismissDialog is called.
                progressDialog = ProgressDialog.show(SetPasswordActivity.this, null, getString(R.string.app_loading), true, false);
                MyApp.get().getRequestQueue().add(new ChangepwSync(SetPasswordActivity.this)
                        .getChangepwModel(oldPassword, newPassword));
            }
        });
    }

    /**
     * Reads the raw text without trimming, so spaces count as part of a password.
     */
    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString();
    }

    @Override
    public void dismissDialog() {
        progressDialog.dismiss();
    }

    @Override
    public void showWarnInfo(String warnInfo) {
        Toast.makeText(this, warnInfo, Toast.LENGTH_SHORT).show();
    }
}
