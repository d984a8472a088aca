/*
 * Checks the settings screen and supplies the helpers that the other tests use to reach it.
 * openList starts the list and waits until its reminders are loaded. openSettings(list) clicks the
 * settings button, picks the entry in the popup and builds the settings activity from the started
 * intent. The tests read the row labels, check which activity each row starts, change the default
 * remind time through the time picker and open the help topics. The @Before step clears the user
 * in the DataController singleton, so the account row shows the signed-out text.
 */
package com.nd.birthday.reminder.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.birthday.reminder.UiWait;
import com.nd.birthday.reminder.lib.Items;
import com.nd.birthday.reminder.lib.R;
import com.nd.birthday.reminder.lib.data.DataController;
import com.nd.birthday.reminder.lib.structure.BirthdayInfo;
import com.nd.birthday.reminder.lib.structure.RemindInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Clears the user held by the singleton before each test, so the expected signed-out account
     * label holds.
     */
    @Before
    public void signedOut() {
        DataController.getInstance().setUserInfo(null);
    }

    /** Opens the list as the app does, once its reminders are loaded. */
    static ActivityController<BirthdayListActivity> openList() throws Exception {
        // setup() takes the activity through create, start and resume; the reminders still load
        // asynchronously after that.
        ActivityController<BirthdayListActivity> list = Robolectric.buildActivity(BirthdayListActivity.class).setup();
        // getRemindList stays null until loading ends, so polling it marks the list as ready.
        UiWait.until("the list to load", () -> DataController.getInstance().getRemindList() != null);
        return list;
    }

    /** Follows the list's settings popup to the settings screen. */
    static ActivityController<PluginConfigurationActivity> openSettings(BirthdayListActivity list) throws Exception {
        list.findViewById(R.id.btnTopSetting).performClick();
        // The settings entry sits in a popup window, not in the activity's view tree, so it is
        // reached through the application's latest popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tvSetting).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        // Asserting the target class before building the activity gives a clear failure if the
        // popup started something else.
        assertEquals(PluginConfigurationActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PluginConfigurationActivity.class, intent).setup();
    }

    /**
     * Opens a fresh list first; the other test classes import this variant statically.
     */
    static ActivityController<PluginConfigurationActivity> openSettings() throws Exception {
        return openSettings(openList().get());
    }

    /** The names that the list shows. */
    static List<String> shown(BirthdayListActivity list) {
        // Walks every group and then each child in order, so the names come out in the order the
        // list shows them; every child is cast to RemindInfo.
        ExpandableListAdapter adapter = ((ExpandableListView) list.findViewById(R.id.elvBirthContent)).getExpandableListAdapter();
        List<String> names = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                names.add(((RemindInfo) adapter.getChild(g, c)).getTitle());
            }
        }
        return names;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a row and returns the class of the activity it started. getNextStartedActivity
     * consumes the intent, so consecutive calls each see only their own row's intent; if nothing
     * was started, next is null and this throws.
     */
    static Class<?> opened(Activity a, int row) throws Exception {
        a.findViewById(row).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        return Class.forName(next.getComponent().getClassName());
    }

    @Test
    public void eachRowOpensWhatItShould() throws Exception {
        PluginConfigurationActivity settings = openSettings().get();
        assertEquals("设置", text(settings, R.id.tvTopTitleName));
        assertEquals("未登录", text(settings, R.id.tvAccountDetail));
        assertEquals("V1.0", text(settings, R.id.tvVersion));
        // "09:00" is the default remind time before any change; the next test moves it.
        assertEquals("09:00", text(settings, R.id.tvRemindTimeDefaultDetail));
        assertEquals("关闭", text(settings, R.id.tvStatusBarStatus));
        assertEquals("关闭", text(settings, R.id.tvLocalPasswordStatus));

        assertEquals(RemindConfigurationActivity.class, opened(settings, R.id.rlRemindConfiguration));
        assertEquals(ImportDataActivity.class, opened(settings, R.id.rlImportBirths));
        assertEquals(SetLocalPasswordActivity.class, opened(settings, R.id.rlLocalPassword));
        assertEquals(HelpActivity.class, opened(settings, R.id.rlHelp));

        // Account and feedback open their dialogs (sync and the version check talk to the server).
        for (int row : new int[] {R.id.rlMyInfo, R.id.rlFeedback}) {
            // Comparing with the dialog from before the click proves that the click opened a new
            // dialog, not that an older one is still showing.
            Dialog before = ShadowDialog.getLatestDialog();
            settings.findViewById(row).performClick();
            assertTrue(ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        }
        settings.findViewById(R.id.btnTopBack).performClick();
        // The back button finishes the settings activity instead of starting another one.
        assertTrue(settings.isFinishing());
    }

    /** The default remind time: the label shows it, each reminder's alarm time and the next alarm move to it. */
    @Test
    public void remindTimeChangeMovesTheAlarm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Items.reset(app);
        // The 2 given here is the same first argument that Items.at(2, 7, 5) receives in the
        // expectations below.
        BirthdayInfo zhang = Items.birthday(app, "张三", 2);
        PluginConfigurationActivity settings = openSettings().get();
        settings.findViewById(R.id.rlRemindTimeDefault).performClick();
        // The cast holds only while the click's newest dialog is the TimePickerDialog.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Setting 7:05 should show as the zero-padded label "07:05" and move both the item's alarm
        // time and the next scheduled alarm.
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the positive click, so the label, the item and the alarm are
        // updated before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("07:05", text(settings, R.id.tvRemindTimeDefaultDetail));
        // getRemindInfo returns a list for the guid; its first entry is the birthday added above.
        RemindInfo item = DataController.getInstance().getRemindInfo(zhang.getGuid()).get(0);
        assertEquals(Items.at(2, 7, 5), item.getRecentlyAlarmTime().getTimeInMillis());
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(Items.at(2, 7, 5), shadowOf(am).peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void helpListsThreeTopics() throws Exception {
        PluginConfigurationActivity settings = openSettings().get();
        settings.findViewById(R.id.rlHelp).performClick();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(settings).getNextStartedActivity())
                .setup().get();
        assertEquals("帮助", text(help, R.id.tvTopTitleName));
        ListView lv = help.findViewById(R.id.lv);
        // The help list has three rows; row index 1 is the second topic, numbered "2、", and its
        // answer mentions the Renren import.
        assertEquals(3, lv.getAdapter().getCount());
        View second = lv.getAdapter().getView(1, null, lv);
        assertEquals("2、", ((TextView) second.findViewById(R.id.help_topic_number)).getText().toString());
        assertEquals("可以导入生日吗？", ((TextView) second.findViewById(R.id.help_topic)).getText().toString());
        assertTrue(((TextView) second.findViewById(R.id.help_answer)).getText().toString().contains("人人网"));
    }
}
