package com.nd.birthday.reminder;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Lets the main looper run while the app's background tasks (AsyncTask, threads) finish. */
public final class UiWait {
    private UiWait() {
    }

    /** Idles the main looper until the condition holds; fails after about ten seconds. */
    public static void until(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out waiting for " + what);
    }
}
