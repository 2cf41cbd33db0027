package com.eldevik;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.widget.EditText;

import com.eldevik.kcoach.R;
import com.eldevik.process0login.page1login.LoginActivity;
import com.eldevik.stubs.SyncServer;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** Lets the main looper and its clock run until a condition holds, for work that crosses threads, the network or time. */
public class Waits {

    /** Logs in through the login screen, against the stand-in server. */
    public static void logIn(String account, String password) throws Exception {
        SyncServer.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginEditTextUsername)).setText(account);
        ((EditText) login.findViewById(R.id.loginEditTextPassword)).setText(password);
        login.findViewById(R.id.loginButtonlogin).performClick();
        until(login::isFinishing);
        shadowOf(login).getNextStartedActivity();
    }

    /** The threads alive now. */
    public static Set<Thread> threads() {
        return new HashSet<>(Thread.getAllStackTraces().keySet());
    }

    /** Waits until every thread started since {@code before} whose name matches {@code names} has ended. */
    public static void untilEnded(Set<Thread> before, String names) {
        until(() -> threads().stream().noneMatch(t -> !before.contains(t) && t.getName().matches(names)));
    }

    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // an interrupt only ends this short wait early
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
