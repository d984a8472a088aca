/*
 * Covers the version check and feedback against the stub server the rule starts, which reports
 * version 9.9 with a generated APK and a description. One test lets the list screen's start-up
 * check find the newer version, accepts the offer and waits for the installer intent. It then
 * compares the downloaded file byte for byte with the served APK. Another test starts a second
 * server reporting 1.0, points the app at it through the reminder.server system property, then
 * stops it to get the failure toast. The last test drives the feedback dialog and reads what the
 * stub server recorded.
 */
package com.nd.birthday.reminder.lib.activity;

import static com.nd.birthday.reminder.lib.activity.SettingsTest.openSettings;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.nd.birthday.reminder.StubServerRule;
import com.nd.birthday.reminder.UiWait;
import com.nd.birthday.reminder.lib.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsServicesTest {
    /**
     * Holds 50000 bytes filled from a Random seeded with 7, so the contents are the same on every
     * run and the download comparison is exact.
     */
    private static final byte[] APK = new byte[50000];
    /**
     * Static fields initialize in declaration order, so APK already exists when apk() fills it;
     * the rule below reads this path.
     */
    private static final String APK_PATH = apk();

    @Rule
    public final StubServerRule stub = new StubServerRule("--version", "9.9", "--apk", APK_PATH, "--desc", "修正了一些问题");

    /**
     * Writes the APK bytes to a temp file that is deleted when the JVM exits, and returns its
     * path. Any exception is wrapped in IllegalStateException, so a failure here fails class
     * initialization.
     */
    private static String apk() {
        try {
            new Random(7).nextBytes(APK);
            File file = File.createTempFile("new-version", ".apk");
            file.deleteOnExit();
            Files.write(file.toPath(), APK);
            return file.getPath();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the first AlertDialog that is still showing and whose title equals the given text,
     * or null. Dismissed dialogs are skipped, which lets callers poll for an offer or assert that
     * none appeared.
     */
    private static AlertDialog shown(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    /**
     * Resets the recorded toasts before the click, so the wait cannot be satisfied by a toast from
     * an earlier click; the check then posts its toast asynchronously.
     */
    private static String toastAfterClick(PluginConfigurationActivity settings, int row) throws Exception {
        ShadowToast.reset();
        settings.findViewById(row).performClick();
        UiWait.until("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The list's start checks silently; a newer version is offered, downloaded and handed to the installer. */
    @Test
    public void silentCheckAtStartOffersAndDownloadsTheNewerVersion() throws Exception {
        BirthdayListActivity list = Robolectric.buildActivity(BirthdayListActivity.class).setup().get();
        UiWait.until("the offer of the new version", () -> shown("发现新版本") != null);
        AlertDialog offer = shown("发现新版本");
        assertEquals("9.9\n修正了一些问题", String.valueOf(shadowOf(offer).getMessage()));
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A one-element array lets the lambda store the intent it finds, because locals captured
        // by a lambda must be effectively final.
        final Intent[] install = new Intent[1];
        UiWait.until("the installer", () -> (install[0] = shadowOf(list).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File file = new File(install[0].getData().getPath());
        // The path suffix pins the directory and file name the download is written to.
        assertTrue(file.getPath().endsWith("brithdayReminder/download/BirthdayReminder.apk"));
        assertArrayEquals(APK, Files.readAllBytes(file.toPath()));
    }

    /** From settings the check says when the app is the newest, and when the server can't be reached. */
    @Test
    public void manualCheckTellsNewestAndUnreachable() throws Exception {
        // This server reports 1.0, so the first manual check finds no newer version and toasts the
        // "already newest" text.
        StubServer same = StubServer.start(0, "--version", "1.0", "--apk", APK_PATH);
        System.setProperty("reminder.server", same.url());
        PluginConfigurationActivity settings = openSettings().get();
        assertEquals("当前已是最新版本", toastAfterClick(settings, R.id.rlPluginVersion));
        // Once the server is stopped, the same URL cannot be reached, so the second click takes
        // the failure path; the last assert checks that no offer dialog appeared.
        same.stop();
        assertEquals("检查新版本失败，请稍后再试", toastAfterClick(settings, R.id.rlPluginVersion));
        assertNull(shown("发现新版本"));
    }

    /** The feedback row's dialog refuses an empty text and sends a written one to the server. */
    @Test
    public void feedbackIsSentAndEmptyRefused() throws Exception {
        PluginConfigurationActivity settings = openSettings().get();
        settings.findViewById(R.id.rlFeedback).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // An empty text shows the refusal toast, and the dialog stays open so the text can be
        // entered without reopening it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) shadowOf(dialog).getView()).setText("希望能按农历提醒");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        UiWait.until("the sent feedback", () -> "反馈已发送，谢谢".equals(ShadowToast.getTextOfLatestToast()));
        // feedback() returns what the stub received, and exactly one entry shows that the empty
        // attempt sent nothing.
        assertEquals(1, stub.server.feedback().size());
        Map<String, Object> sent = stub.server.feedback().get(0);
        assertEquals("希望能按农历提醒", sent.get("content"));
        // The uid arrives as a Long, so the expected value must be 0L; assertEquals(Object,
        // Object) uses equals, and an Integer 0 would not match.
        assertEquals(0L, sent.get("uid"));
        assertEquals("6003", sent.get("app_id"));
        assertEquals("生日提醒", sent.get("app_name"));
    }
}
