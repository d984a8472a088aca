/*
 * Robolectric tests of account handling against the stub server. They cover signing in from the
 * settings screen, moving signed-out items and the local password into an account, syncing up and
 * down, and offering an account's backup on the list's first show. Helpers build birthdays, render
 * the in-memory list as title-and-date strings, drive the sign-in dialog, and start a sync and
 * wait for its toast. The rule signs out around each test, while backUpThenWipe also deletes
 * databases and preferences so a later sign-in starts like a new install.
 */
package com.nd.birthday.reminder.lib.activity;

import static com.nd.birthday.reminder.lib.activity.SettingsTest.openSettings;
import static com.nd.birthday.reminder.lib.activity.SettingsTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.nd.birthday.reminder.StubServerRule;
import com.nd.birthday.reminder.UiWait;
import com.nd.birthday.reminder.lib.R;
import com.nd.birthday.reminder.lib.data.DataController;
import com.nd.birthday.reminder.lib.db.TableRemind;
import com.nd.birthday.reminder.lib.structure.BaseCalendarInfo;
import com.nd.birthday.reminder.lib.structure.BirthdayInfo;
import com.nd.birthday.reminder.lib.structure.MonthInfo;
import com.nd.birthday.reminder.lib.structure.NewCalendarInfo;
import com.nd.birthday.reminder.lib.structure.RemindInfo;
import com.nd.birthday.reminder.lib.structure.RemindMode;
import com.nd.birthday.reminder.main.MainActivity;
import com.nd.rj.common.login.LoginPro;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountSyncTest {
    /**
     * These bytes are stored as a portrait and compared byte for byte after each round trip.
     */
    private static final byte[] PORTRAIT = {1, 2, 3, 4, 5, (byte) 0xff};

    @Rule
    public final StubServerRule stub = new StubServerRule();

    /**
     * Builds a solar birthday for the given date with reminders at 9:00. The month is 1-based, as
     * MonthInfo holds it, and titles() prints it back unchanged.
     */
    static BirthdayInfo birthday(String name, int year, int month, int day) {
        BaseCalendarInfo date = new NewCalendarInfo();
        date.setYear(year);
        MonthInfo m = new MonthInfo();
        m.setMonth(month);
        date.setMonth(m);
        date.setDay(day);
        BirthdayInfo info = new BirthdayInfo();
        info.setTitle(name);
        info.setBaseCalendarInfo(date, 9, 0);
        info.setHasBirthdayInfoFlag(true);
        info.setRemindMode(new RemindMode(), 9, 0);
        return info;
    }

    static List<String> titles() {
        List<String> titles = new ArrayList<String>();
        for (RemindInfo info : DataController.getInstance().getRemindList()) {
            // Each entry is the title, a space, then year-month-day; a birthday set to 1960, 3, 8
            // prints as the title followed by 1960-3-8, with no zero padding.
            titles.add(info.getTitle() + " " + info.getYear() + "-" + info.getMonth().getMonth() + "-" + info.getDay());
        }
        return titles;
    }

    /** The account row's dialog: types the account name and confirms. */
    static void signIn(Activity settings, String name) {
        settings.findViewById(R.id.rlMyInfo).performClick();
        // The row click opens an AlertDialog whose custom view is the name field, so that view is
        // cast straight to EditText.
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(login).getView()).setText(name);
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void syncAndWait(Activity settings) throws Exception {
        // Clears earlier toasts so the wait below matches only the toast this sync shows.
        ShadowToast.reset();
        settings.findViewById(R.id.sync).performClick();
        // Any toast ends the wait, and the assert then fails if it is not the success text.
        UiWait.until("the sync", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("同步成功", ShadowToast.getTextOfLatestToast());
    }

    /** Items made while signed out move with their portrait and the local password into the account signed in; the next start signs it in again. */
    @Test
    public void signInMovesSignedOutItemsIntoTheAccount() throws Exception {
        final PluginConfigurationActivity settings = openSettings().get();
        DataController dc = DataController.getInstance();
        BirthdayInfo mum = birthday("妈妈", 1960, 3, 8);
        dc.addRemindItem(settings, mum);
        // The portrait is stored against the item's guid, which is read again after the move.
        new TableRemind().updatePortrait(settings, mum.getGuid(), PORTRAIT);
        dc.setLocalPassword(settings, "2468");

        signIn(settings, "小明");
        assertEquals("小明", text(settings, R.id.tvAccountDetail));
        // The move finishes after the dialog returns, so the test waits until the password row
        // shows it as on.
        UiWait.until("the move into the account", () -> text(settings, R.id.tvLocalPasswordStatus).equals("开启"));
        assertEquals("[妈妈 1960-3-8]", titles().toString());
        assertEquals("2468", dc.getLocalPassword(settings));
        // The default account's password is expected to be empty afterwards, so the password lives
        // only in the account.
        assertEquals("", dc.getDefaultAccountLocalPassword(settings));
        assertArrayEquals(PORTRAIT, new TableRemind().getPortraitById(settings, mum.getGuid()));
        assertEquals("小明", LoginPro.getInstance(settings).getLastUserInfo().getUserName());

        // Clearing memory and the login singleton imitates a restart: only what was saved remains,
        // including the last user.
        StubServerRule.signOut();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final Intent[] next = new Intent[1];
        // The started Intent is captured through a one-element array because a lambda cannot
        // assign a local variable; polling is needed because the list is not started at once.
        UiWait.until("the list", () -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        BirthdayListActivity list = Robolectric.buildActivity(BirthdayListActivity.class, next[0]).setup().get();
        assertEquals("小明", text(list, R.id.tvTitle));
        // The account's items load later, so the list is polled until it matches.
        UiWait.until("the account's items", () -> titles().toString().equals("[妈妈 1960-3-8]"));
    }

    /** A portrait read back leaves no cursor or database of its own open. */
    @Test
    public void portraitReadClosesWhatItOpens() {
        Context app = RuntimeEnvironment.getApplication();
        BirthdayInfo mum = birthday("妈妈", 1960, 3, 8);
        new TableRemind().insert(app, mum);
        new TableRemind().updatePortrait(app, mum.getGuid(), PORTRAIT);
        assertArrayEquals(PORTRAIT, new TableRemind().getPortraitById(app, mum.getGuid()));
        assertEquals(0, ImportTest.leftOpen("portraitReadClosesWhatItOpens", "getPortraitById"));
    }

    /** Switching to an account whose local password is then not confirmed ends the app. */
    @Test
    public void failedPasswordCheckAfterSwitchingEndsTheApp() throws Exception {
        PluginConfigurationActivity settings = openSettings().get();
        signIn(settings, "甲");
        // The password is set while the first account is signed in, so it belongs to that account.
        DataController.getInstance().setLocalPassword(settings, "1357");
        signIn(settings, "乙");
        assertEquals("乙", text(settings, R.id.tvAccountDetail));
        // Returning to an account with a password starts the verify screen. A cancelled result
        // then starts ClearAllActivity, finishes settings and sets the exit flag.
        signIn(settings, "甲");
        Intent verify = shadowOf(settings).getNextStartedActivity();
        assertEquals(VerifyLocalPasswordActivity.class.getName(), verify.getComponent().getClassName());
        shadowOf(settings).receiveResult(verify, Activity.RESULT_CANCELED, null);
        Intent clear = shadowOf(settings).getNextStartedActivity();
        assertEquals(ClearAllActivity.class.getName(), clear.getComponent().getClassName());
        assertTrue(settings.isFinishing());
        assertTrue(DataController.getInstance().getExitFlag());
    }

    /** Backs up two items of account 小明 through the sync row, then wipes all the app's data and memory. */
    private void backUpThenWipe() throws Exception {
        PluginConfigurationActivity settings = openSettings().get();
        settings.findViewById(R.id.sync).performClick();
        // Sync is refused before sign-in, and the toast confirms it.
        assertEquals("请先登录后才能使用同步功能", ShadowToast.getTextOfLatestToast());
        signIn(settings, "小明");
        UiWait.until("the account's list", () -> text(settings, R.id.tvAccountDetail).equals("小明"));
        BirthdayInfo dad = birthday("爸爸", 1958, 11, 30);
        DataController.getInstance().addRemindItem(settings, dad);
        DataController.getInstance().addRemindItem(settings, birthday("王小丫", 2012, 2, 29));
        new TableRemind().updatePortrait(settings, dad.getGuid(), PORTRAIT);
        syncAndWait(settings);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tvSyncTime).getVisibility());
        assertTrue(text(settings, R.id.tvSyncTime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

        Context app = settings.getApplicationContext();
        // Deleting every database and preference file, then signing out, leaves the app like a
        // fresh install, with only the stub server holding the backup.
        for (String db : app.databaseList()) {
            app.deleteDatabase(db);
        }
        for (File prefs : new File(app.getDataDir(), "shared_prefs").listFiles()) {
            app.deleteSharedPreferences(prefs.getName().replace(".xml", ""));
        }
        StubServerRule.signOut();
    }

    /** A sync uploads the account's items; after the data is wiped, signing in and syncing brings them back. */
    @Test
    public void syncUpWipeSyncDown() throws Exception {
        backUpThenWipe();
        PluginConfigurationActivity settings = openSettings().get();
        assertTrue(titles().isEmpty());
        AlarmManager alarms = (AlarmManager) settings.getSystemService(Context.ALARM_SERVICE);
        // Nothing is scheduled after the wipe, so the alarm checked after the sync must come from
        // the restored items.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        signIn(settings, "小明");
        syncAndWait(settings);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        assertEquals("[王小丫 2012-2-29, 爸爸 1958-11-30]", titles().toString());
        // The index of the portrait's owner is taken from titles(), so the check works whichever
        // of the two positions it holds.
        RemindInfo dad = titles().get(0).startsWith("爸爸") ? DataController.getInstance().getRemindList().get(0)
                : DataController.getInstance().getRemindList().get(1);
        assertArrayEquals(PORTRAIT, new TableRemind().getPortraitById(settings, dad.getGuid()));
    }

    /** The list's first show for a signed-in account offers the account's backup and merges it. */
    @Test
    public void firstRunOfAnAccountOffersItsBackup() throws Exception {
        backUpThenWipe();
        signIn(openSettings().get(), "小明");
        StubServerRule.signOut();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final Intent[] next = new Intent[1];
        UiWait.until("the list", () -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        Robolectric.buildActivity(BirthdayListActivity.class, next[0]).setup();
        UiWait.until("the offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "账号有备份信息，是否同步？".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // Accepting merges the backup; the merge finishes later, so the test waits for two items.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        UiWait.until("the merged backup", () -> titles().size() == 2);
        // contains is used rather than equality, so the check does not depend on list order; on
        // failure the message shows the actual list.
        assertTrue(titles().toString(), titles().contains("爸爸 1958-11-30") && titles().contains("王小丫 2012-2-29"));
    }
}
