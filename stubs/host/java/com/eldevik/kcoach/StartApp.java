package com.eldevik.kcoach;

/*
 * Stand-in for the device: starts the stand-in sync server and the app's launcher under
 * Robolectric, which is the app's host here. A new user is shown the login screen first: it logs in
 * there with an account of stubs/accounts.txt. Then it saves a picture of the screen to
 * target/start.png and prints the texts on it.
 * Run it with the README's start command.
 */

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.eldevik.process0login.page1login.LoginActivity;
import com.eldevik.stubs.SyncServer;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        SyncServer server = SyncServer.start();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (activity.isFinishing()) {
            String account = server.passwords.keySet().iterator().next();
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((EditText) login.findViewById(R.id.loginEditTextUsername)).setText(account);
            ((EditText) login.findViewById(R.id.loginEditTextPassword)).setText(server.passwords.get(account));
            login.findViewById(R.id.loginButtonlogin).performClick();
            long end = System.currentTimeMillis() + 20000;
            while (!login.isFinishing() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("Logged in as " + account);
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/start.png; its texts:");
        printTexts(root);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
