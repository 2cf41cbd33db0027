/*
 * Shows the login form and sends credentials or a password-reset request through the app's shared
 * request queue. It then acts on callbacks from LoginSync and ForgetpwSync through the interfaces
 * it implements. A login tap opens a progress dialog that the user cannot cancel and that only
 * dismissDialog closes. dataLogin stores the account name, refreshes Storage's user info from the
 * same preferences and sets the isLogin flag in AccountPref. loginToMain then replaces this screen
 * with MainActivity. The sync classes decide which of these callbacks run and in what order.
 */
package com.eldevik.process0login.page1login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.eldevik.kcoach.GroundActivity;
import com.eldevik.kcoach.MainActivity;
import com.eldevik.kcoach.R;
import com.eldevik.syncmodel.ForgetpwSync;
import com.eldevik.syncmodel.LoginSync;
import com.eldevik.syncmodel.MyApp;
import com.eldevik.wecoachData.EditUserinfo;
import com.eldevik.wecoachSDK.Storage;

/**
 * Login with the app's own account; the forgotten-password action asks the server to reset it.
 */
public class LoginActivity extends GroundActivity implements LoginSync.LoginModelInterface,
        ForgetpwSync.ForgetpwModelInterface, View.OnClickListener {

    private EditText usernameEditText;
    private EditText passwordEditText;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login_login);
        usernameEditText = (EditText) findViewById(R.id.loginEditTextUsername);
        passwordEditText = (EditText) findViewById(R.id.loginEditTextPassword);
        findViewById(R.id.loginButtonlogin).setOnClickListener(this);
        findViewById(R.id.loginTextViewForgetpw).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The username is trimmed and read once for both buttons. The password is sent untrimmed,
        // so spaces around it count.
        String username = usernameEditText.getText().toString().trim();
        switch (v.getId()) {
            case R.id.loginButtonlogin:
                // The trailing true and false make the dialog indeterminate and not cancelable, so
                // it stays up until dismissDialog.
                progressDialog = ProgressDialog.show(this, null, getString(R.string.app_loading), true, false);
                MyApp.get().getRequestQueue().add(new LoginSync(this)
                        .getLoginModel(username, passwordEditText.getText().toString()));
                break;
            case R.id.loginTextViewForgetpw:
                // The reset request carries only the username and shows no dialog; an empty field
                // is sent as it is.
                MyApp.get().getRequestQueue().add(new ForgetpwSync(this).getForgetpwModel(username));
                break;
            default:
                break;
        }
    }

    @Override
    public void dismissDialog() {
        // The guards cover a call when no login dialog was ever created, such as after a reset
        // request, and a second dismiss.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showWarnInfo(String warnInfo) {
        Toast.makeText(this, warnInfo, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void dataLogin(String username) {
        SharedPreferences userinfoPref = getSharedPreferences("UserinfoPref", Context.MODE_PRIVATE);
        // commit is synchronous, so the account is written before EditUserinfo is built from the
        // same preferences.
        userinfoPref.edit().putString("account", username).commit();
        Storage.commit(new EditUserinfo(userinfoPref));
        SharedPreferences.Editor editor = getSharedPreferences("AccountPref", Context.MODE_PRIVATE).edit();
        editor.putInt("isLogin", 1);
        editor.commit();
    }

    @Override
    public void loginToMain() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes login from the back stack, so Back from the main screen does not
        // return here.
        finish();
    }
}
