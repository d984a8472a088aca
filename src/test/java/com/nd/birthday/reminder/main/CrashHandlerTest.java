/*
 * Checks the crash wiring set up at app start. After Application.onCreate runs, an exception
 * thrown on a worker thread must reach the earlier default handler unchanged. It must also leave
 * exactly one log under files/crash that holds app_code=6003 and the message. A recording handler
 * is installed before onCreate, so it is the handler that gets passed on to, and the original
 * default is restored in finally.
 */
package com.nd.birthday.reminder.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    /** The app's start puts its crash handler in front: a crash is written to the app's files with the app code, then passed on. */
    @Test
    public void uncaughtCrashIsRecordedAndPassedOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A lambda can only read effectively final locals, so the one-element array carries the
        // received exception out. join returns only after the dying worker has run its handler.
        final Throwable[] passedOn = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn[0] = e);
        final IllegalStateException boom = new IllegalStateException("boom in a worker");
        try {
            app.onCreate();
            Thread worker = new Thread(() -> {
                throw boom;
            });
            worker.start();
            worker.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertSame(boom, passedOn[0]);
        // listFiles gives null if the crash folder was never created, which would fail here with a
        // NullPointerException instead of an assertion.
        File[] logs = new File(app.getFilesDir(), "crash").listFiles();
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        // The whole log is the failure message, so a failing run shows what was written.
        assertTrue(log, log.contains("app_code=6003") && log.contains("boom in a worker"));
    }
}
