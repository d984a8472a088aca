/*
 * Exercises the reminder alarm path. Adding items through Items schedules an alarm whose saved
 * intent carries the due item guids under "alarm_item_guid". Firing that intent through
 * AlarmReceiver posts the notifications, plays the chosen sound or vibrates according to the
 * remind manner, and schedules the next alarm. The tests read the scheduled alarm from the shadow
 * AlarmManager and cancel it, then call onReceive directly with its intent or with a hand-built
 * one that also carries "alarm_text". Others cover the boot broadcast rebuilding the alarm from an
 * emptied in-memory queue, a disabled reminder being skipped, and two reminders handled in one
 * millisecond.
 */
package com.nd.birthday.reminder.lib.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;

import com.nd.birthday.reminder.UiWait;
import com.nd.birthday.reminder.lib.Items;
import com.nd.birthday.reminder.lib.R;
import com.nd.birthday.reminder.lib.activity.BirthdayListActivity;
import com.nd.birthday.reminder.lib.data.DataController;
import com.nd.birthday.reminder.lib.structure.RemindInfo;
import com.nd.birthday.reminder.lib.structure.BirthdayInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    /** The list's own alarm, fired: one notification per item, a tap opens the list at the item, the next alarm is set. */
    @Test
    public void alarmPostsOneNotificationPerItemAndSetsTheNext() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Items.reset(app);
        Items.sounds(app);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The create listener collects a shadow for each MediaPlayer the app creates, so the test
        // can count how many sounds were started.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Items.birthday(app, "张三", 1);
        BirthdayInfo li = Items.birthday(app, "李四", 1);
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // peekNextScheduledAlarm returns the earliest alarm; both birthdays are one day ahead, so
        // a single alarm at the default 9:00 is expected.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
        assertEquals(Items.at(1, 9, 0), alarm.getTriggerAtMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // Cancelling before firing means the later peek sees only the alarm that the receiver
        // itself sets.
        am.cancel(alarm.operation);

        new AlarmReceiver().onReceive(app, fired);
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Notifications are keyed by their text because the order in which they are posted is not
        // asserted.
        Map<String, Notification> byText = new HashMap<>();
        for (Notification n : posted) {
            assertEquals("生日提醒提醒您：", shadowOf(n).getContentTitle().toString());
            byText.put(shadowOf(n).getContentText().toString(), n);
        }
        assertEquals(new HashSet<>(Arrays.asList("1天后张三生日", "1天后李四生日")), byText.keySet());
        // The default manner (both): the chosen sound plays once, and one notification vibrates.
        assertEquals(1, (posted.get(0).vibrate == null ? 0 : 1) + (posted.get(1).vibrate == null ? 0 : 1));
        assertEquals(1, players.size());
        // The single player must play the raw resource one and be in the started state.
        assertEquals(R.raw.one, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(Items.at(1, 9, 0), shadowOf(am).peekNextScheduledAlarm().getTriggerAtMs());

        // A tap on 李四's (listed second, after 张三) opens the list at 李四.
        Intent[] tap = shadowOf(byText.get("1天后李四生日").contentIntent).getSavedIntents();
        assertEquals(li.getGuid(), tap[tap.length - 1].getStringExtra(AlarmReceiver.ITEM_GUID));
        // The list is built from the tapped intent, so it should select the item named by
        // ITEM_GUID.
        BirthdayListActivity list = Robolectric.buildActivity(BirthdayListActivity.class, tap[tap.length - 1]).setup().get();
        ExpandableListView elv = list.findViewById(R.id.elvBirthContent);
        // The selection is made only after the list loads; PACKED_POSITION_VALUE_NULL means
        // nothing is selected yet.
        UiWait.until("the list at the item", () -> elv.getSelectedPosition() != ExpandableListView.PACKED_POSITION_VALUE_NULL);
        long at = elv.getSelectedPosition();
        // A packed child index of 1 is the second entry, and the next line confirms that child 1
        // of group 0 is 李四.
        assertEquals(1, ExpandableListView.getPackedPositionChild(at));
        assertEquals("李四", ((RemindInfo) elv.getExpandableListAdapter().getChild(0, 1)).getTitle());
    }

    /** After a restart nothing is in memory: the boot broadcast reloads the reminders and sets the alarm again. */
    @Test
    public void bootSetsTheAlarm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Items.reset(app);
        BirthdayInfo zhang = Items.birthday(app, "张三", 3);
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Removing the alarm that adding created, and replacing the queue with an empty one,
        // leaves the boot broadcast as the only way the alarm can return.
        am.cancel(shadowOf(am).peekNextScheduledAlarm().operation);
        DataController.getInstance().setRemindQueue(new PriorityBlockingQueue<RemindInfo>());

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper runs the boot broadcast's receiver and its posted work before the
        // alarm is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
        assertEquals(Items.at(3, 9, 0), alarm.getTriggerAtMs());
        // The rebuilt alarm's guid list must be exactly the one reloaded birthday.
        assertEquals(Arrays.asList(zhang.getGuid()),
                shadowOf(alarm.operation).getSavedIntent().getStringArrayListExtra("alarm_item_guid"));
    }

    /** A reminder turned off (as the list's icon does) gets no alarm and does not hold back a later one that is on. */
    @Test
    public void aReminderTurnedOffDoesNotHoldBackTheNext() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Items.reset(app);
        BirthdayInfo zhang = Items.birthday(app, "张三", 1);
        BirthdayInfo li = Items.birthday(app, "李四", 4);
        zhang.setEnable(false);
        // Saving the disabled item through updateRemindItem reschedules, so the next alarm skips
        // day 1 and goes to 李四 on day 4.
        DataController.getInstance().updateRemindItem(app, true, zhang);
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(Items.at(4, 9, 0), alarm.getTriggerAtMs());
        assertEquals(Arrays.asList(li.getGuid()),
                shadowOf(alarm.operation).getSavedIntent().getStringArrayListExtra("alarm_item_guid"));
    }

    /** The text counts the days from the date in the alarm ("今天…", "N天后…"); vibration only plays no sound. */
    @Test
    public void alarmTextCountsTheDaysAndVibrationOnlyIsSilent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Items.reset(app);
        // Manner 2 is set before any item is added; with it, the test expects one vibrating
        // notification and no MediaPlayer.
        DataController.getInstance().setRemindManner(app, 2);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        BirthdayInfo today = Items.birthday(app, "王五", 0), later = Items.birthday(app, "赵六", 3);
        // The hand-built intent holds two parallel lists, so each guid and its alarm text share
        // one index; the expected texts show days counted as 0 giving "今天" and 3 giving "3天后".
        Intent fired = new Intent(app, AlarmReceiver.class)
                .putStringArrayListExtra("alarm_item_guid", new ArrayList<>(Arrays.asList(today.getGuid(), later.getGuid())))
                .putStringArrayListExtra("alarm_text", new ArrayList<>(Arrays.asList(today.getAlarmText(), later.getAlarmText())));

        new AlarmReceiver().onReceive(app, fired);
        Set<String> texts = new HashSet<>();
        int vibrating = 0;
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            texts.add(shadowOf(n).getContentText().toString());
            vibrating += n.vibrate == null ? 0 : 1;
        }
        assertEquals(new HashSet<>(Arrays.asList("今天王五生日", "3天后赵六生日")), texts);
        // Only one of the two notifications vibrates, even though both were posted by a single
        // onReceive.
        assertEquals(1, vibrating);
        assertEquals(0, players.size());
    }

    /** Two reminders of one alarm handled in one millisecond (AlarmReceiver on the host's clock, which stands still) each keep their notification. */
    @Test
    @Config(instrumentedPackages = "com.nd.birthday.reminder.lib.receiver.AlarmReceiver")
    public void twoRemindersInOneMillisecondKeepBothNotifications() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Items.reset(app);
        DataController.getInstance().setRemindManner(app, 2);
        BirthdayInfo zhang = Items.birthday(app, "张三", 1), li = Items.birthday(app, "李四", 1);
        // Both reminders go through one onReceive call in the same millisecond; the count of 2
        // shows that neither notification replaced the other.
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class)
                .putStringArrayListExtra("alarm_item_guid", new ArrayList<>(Arrays.asList(zhang.getGuid(), li.getGuid())))
                .putStringArrayListExtra("alarm_text", new ArrayList<>(Arrays.asList(zhang.getAlarmText(), li.getAlarmText()))));
        assertEquals(2, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
    }
}
