package com.eldevik.stubs;

/*
 * Stand-in for the phone's looper wait, named in robolectric.properties. On a phone an idle looper
 * thread waits in epoll, which a Java interrupt does not wake; Robolectric's queue waits in
 * Object.wait and sets the interrupt again, so a looper thread that interrupted itself (the app's
 * countdowns stop that way) would poll without end and take the host's processors. Here the wait
 * ignores the interrupt, which stays set for the thread's next sleep, as on a phone.
 */

import android.os.MessageQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedMessageQueue;

@Implements(value = MessageQueue.class, isInAndroidSdk = false)
public class ShadowDeviceMessageQueue extends ShadowPausedMessageQueue {

    @Implementation
    @Override
    protected void nativePollOnce(long ptr, int timeoutMillis) {
        boolean interrupted = Thread.interrupted();
        super.nativePollOnce(ptr, timeoutMillis);
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
