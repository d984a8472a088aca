/*
 * Tests the persistent status-bar notification that the settings row turns on and off. The
 * notification is looked up by the fixed id 791526, and its RemoteViews are inflated against the
 * application so the title, message and date texts can be read. The first test finds the refresh
 * alarm aimed at UpdateStatusBarReceiver and cancels both the notification and that alarm. It then
 * fires the alarm's saved intent by hand and checks that both come back. The second test calls
 * UpdateStatusBar.update directly with reminders on several days and checks how the nearest day's
 * items are grouped into one message.
 */
package com.nd.birthday.reminder.lib.activity;

import static com.nd.birthday.reminder.lib.activity.SettingsTest.openSettings;
import static com.nd.birthday.reminder.lib.activity.SettingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.nd.birthday.reminder.UiWait;
import com.nd.birthday.reminder.lib.Items;
import com.nd.birthday.reminder.lib.R;
import com.nd.birthday.reminder.lib.receiver.UpdateStatusBarReceiver;
import com.nd.birthday.reminder.lib.structure.MemorialDayInfo;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class StatusBarTest {
    /**
     * The fields are built for each test instance from the Robolectric application, so every test
     * uses that run's notification manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager notifications = shadowOf(nm);

    /**
     * contentView.apply inflates the notification's RemoteViews into real views, so the TextView
     * with the given id can be read; it throws if no notification has id 791526.
     */
    private String shown(int id) {
        Notification n = notifications.getNotification(791526);
        View v = n.contentView.apply(app, null);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The daily refresh that settings schedules. */
    private ShadowAlarmManager.ScheduledAlarm refresh() {
        // Scans every scheduled alarm and returns the first whose PendingIntent targets
        // UpdateStatusBarReceiver; if none does, it returns null and the caller's getTriggerAtMs
        // throws.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (UpdateStatusBarReceiver.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
                return a;
            }
        }
        return null;
    }

    @Test
    public void onShowsTheNearestReminderAndOffCancelsIt() throws Exception {
        Items.reset(app);
        Items.birthday(app, "张三", 1);
        Items.birthday(app, "李四", 6);
        PluginConfigurationActivity settings = openSettings().get();
        settings.findViewById(R.id.rlStatusBar).performClick();
        assertEquals("开启", text(settings, R.id.tvStatusBarStatus));
        // The notification is posted asynchronously after the row is clicked, so the test waits
        // for it.
        UiWait.until("the status bar", () -> notifications.getNotification(791526) != null);
        assertEquals("明天", shown(R.id.title));
        assertEquals("张三生日", shown(R.id.message));
        Calendar today = Calendar.getInstance();
        // Calendar months start at 0, hence the +1, so March 5 expects the date text to begin with
        // "3月5日 ".
        assertTrue(shown(R.id.date).startsWith((today.get(Calendar.MONTH) + 1) + "月" + today.get(Calendar.DATE) + "日 "));
        // FLAG_NO_CLEAR keeps the notification from being removed by a clear-all.
        assertTrue((notifications.getNotification(791526).flags & Notification.FLAG_NO_CLEAR) != 0);

        // The refresh at the next midnight rebuilds it and schedules the one after.
        ShadowAlarmManager.ScheduledAlarm alarm = refresh();
        assertEquals(Items.at(1, 0, 0), alarm.getTriggerAtMs());
        // Cancelling the notification and the alarm first means the checks below pass only if the
        // receiver posts both again.
        nm.cancelAll();
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        new UpdateStatusBarReceiver().onReceive(app, fired);
        UiWait.until("the refreshed status bar", () -> notifications.getNotification(791526) != null);
        assertEquals("张三生日", shown(R.id.message));
        // The refresh the receiver schedules is expected at the same Items.at(1, 0, 0) time as the
        // first one.
        assertEquals(Items.at(1, 0, 0), refresh().getTriggerAtMs());

        settings.findViewById(R.id.rlStatusBar).performClick();
        assertEquals("关闭", text(settings, R.id.tvStatusBarStatus));
        // Turning the row off changes the label and removes the notification, so the lookup
        // returns null.
        assertEquals(null, notifications.getNotification(791526));
    }

    /** Only the nearest day counts: its birthdays ("A等2人生日"), then its memorial days, joined by "、". */
    @Test
    public void messageGroupsTheNearestDay() throws Exception {
        Items.reset(app);
        Items.birthday(app, "李四", 2);
        // 李四 is added before 张三, yet the message names 张三. "等2人" counts both day-2 birthdays, the
        // memorial day follows after "、", and 王五 on day 3 is left out.
        Items.birthday(app, "张三", 2);
        Items.add(app, new MemorialDayInfo(), "结婚纪念日", 2);
        Items.birthday(app, "王五", 3);
        UpdateStatusBar.update(app, false);
        UiWait.until("the status bar", () -> notifications.getNotification(791526) != null);
        assertEquals("后天", shown(R.id.title));
        assertEquals("张三等2人生日、结婚纪念日", shown(R.id.message));
    }
}
