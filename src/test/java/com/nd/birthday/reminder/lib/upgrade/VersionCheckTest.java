package com.nd.birthday.reminder.lib.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import com.nd.birthday.reminder.StubServerRule;
import com.nd.birthday.reminder.UiWait;
import com.nd.birthday.reminder.lib.activity.BirthdayListActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {
    private static final byte[] APK = new byte[50000];

    static {
        new Random(7).nextBytes(APK);
    }

    @Rule
    public final StubServerRule stub = new StubServerRule("--version", "9.9", "--apk", apk(), "--desc", "修正了一些问题");

    private static String apk() {
        try {
            File file = File.createTempFile("new-version", ".apk");
            file.deleteOnExit();
            Files.write(file.toPath(), APK);
            return file.getPath();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static AlertDialog shown(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    /** The list's start checks silently; a newer version is offered, downloaded and handed to the installer. */
    @Test
    public void silentCheckAtStartOffersAndDownloadsTheNewerVersion() throws Exception {
        BirthdayListActivity list = Robolectric.buildActivity(BirthdayListActivity.class).setup().get();
        UiWait.until("the offer of the new version", () -> shown("发现新版本") != null);
        AlertDialog offer = shown("发现新版本");
        assertEquals("9.9\n修正了一些问题", String.valueOf(shadowOf(offer).getMessage()));
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final Intent[] install = new Intent[1];
        UiWait.until("the installer", () -> (install[0] = shadowOf(list).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File file = new File(install[0].getData().getPath());
        assertTrue(file.getPath().endsWith("brithdayReminder/download/BirthdayReminder.apk"));
        assertArrayEquals(APK, Files.readAllBytes(file.toPath()));
    }
}
