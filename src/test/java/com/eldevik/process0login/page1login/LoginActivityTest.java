/*
 * Drives LoginActivity against a SyncServer started before each test. typeAndPress fills in the
 * account and password fields and clicks the given control. The tests cover a successful login,
 * which stores the account and isLogin and starts MainActivity. They also cover a wrong password,
 * which keeps the screen open, and the forgotten-password control, whose change to the server's
 * stored password is checked and then undone.
 */
package com.eldevik.process0login.page1login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.eldevik.Waits;
import com.eldevik.kcoach.MainActivity;
import com.eldevik.kcoach.R;
import com.eldevik.stubs.SyncServer;
import com.eldevik.syncmodel.MyApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private SyncServer server;

    @Before
    public void startServer() throws Exception {
        server = SyncServer.start();
    }

    /**
     * Any view id can be passed as the button, so the helper serves both the login button and the
     * forgotten-password text. Callers wait for the outcome with Waits.until.
     */
    private LoginActivity typeAndPress(String account, String password, int button) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.loginEditTextUsername)).setText(account);
        ((EditText) activity.findViewById(R.id.loginEditTextPassword)).setText(password);
        activity.findViewById(button).performClick();
        return activity;
    }

    @Test
    public void launcherOpensLoginFirstAndAnAccountReachesTheMainScreen() throws Exception {
        // With no isLogin stored, a fresh launcher finishes and starts LoginActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        LoginActivity activity = typeAndPress("trainer", "654321", R.id.loginButtonlogin);
        // Login completes asynchronously, and the activity finishing is the sign that the response
        // was handled.
        Waits.until(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("trainer", MyApp.get().getSharedPreferences("UserinfoPref", 0).getString("account", ""));
        assertEquals(1, MyApp.get().getSharedPreferences("AccountPref", 0).getInt("isLogin", 0));
        assertFalse("the password goes over TLS", server.plainPaths.contains("/user/login/"));
        // Once logged in, a new launcher stays open and shows its tab group instead of
        // redirecting.
        assertTrue(Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.main_tab_group) != null);
    }

    @Test
    public void wrongPasswordStaysOnTheLoginScreen() throws Exception {
        LoginActivity activity = typeAndPress("trainer", "wrong", R.id.loginButtonlogin);
        // The failure toast shows that the response has arrived, and only after that is the
        // isFinishing check meaningful.
        Waits.until(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertEquals(0, MyApp.get().getSharedPreferences("AccountPref", 0).getInt("isLogin", 0));
    }

    @Test
    public void forgottenPasswordShowsTheServersAnswer() throws Exception {
        // The current password is saved so the test can detect that the reset changed it and then
        // put it back.
        String before = server.passwords.get("demo@eldevik.example");
        // The password is left empty, so only the account is needed for this request.
        typeAndPress("demo@eldevik.example", "", R.id.loginTextViewForgetpw);
        Waits.until(() -> "邮件发送成功，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(before.equals(server.passwords.get("demo@eldevik.example")));
        server.passwords.put("demo@eldevik.example", before);

        // An account the server does not know yields the failure toast instead.
        typeAndPress("nobody@eldevik.example", "", R.id.loginTextViewForgetpw);
        Waits.until(() -> "邮件发送失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
