/*
 * Checks the remind configuration screen reached from settings: hiding disabled items from the
 * list, turning all reminders off, choosing the remind manner, and picking a ringtone with its
 * preview players. openRemindConfiguration chains list, settings and configuration, building each
 * activity from the intent its predecessor started. Sound previews are observed through
 * ShadowMediaPlayer's create listener, which collects one shadow per MediaPlayer in creation
 * order.
 */
package com.nd.birthday.reminder.lib.activity;

import static com.nd.birthday.reminder.lib.activity.SettingsTest.openList;
import static com.nd.birthday.reminder.lib.activity.SettingsTest.openSettings;
import static com.nd.birthday.reminder.lib.activity.SettingsTest.shown;
import static com.nd.birthday.reminder.lib.activity.SettingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.birthday.reminder.UiWait;
import com.nd.birthday.reminder.lib.Items;
import com.nd.birthday.reminder.lib.R;
import com.nd.birthday.reminder.lib.data.DataController;
import com.nd.birthday.reminder.lib.data.RingtoneHelper;
import com.nd.birthday.reminder.lib.structure.BirthdayInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class RemindConfigurationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the controller rather than the activity so that tests can pause and resume the
     * configuration screen.
     */
    static ActivityController<RemindConfigurationActivity> openRemindConfiguration(BirthdayListActivity list) throws Exception {
        PluginConfigurationActivity settings = openSettings(list).get();
        settings.findViewById(R.id.rlRemindConfiguration).performClick();
        return Robolectric.buildActivity(RemindConfigurationActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
    }

    @Test
    public void showDisabledOffHidesAnItem() throws Exception {
        Items.reset(app);
        Items.birthday(app, "张三", 2);
        BirthdayInfo li = Items.birthday(app, "李四", 5);
        // 李四 is disabled and saved before the list opens, so both rows show only while disabled
        // items are shown.
        li.setEnable(false);
        DataController.getInstance().updateRemindItem(app, false, li);
        ActivityController<BirthdayListActivity> list = openList();
        UiWait.until("both to show", () -> shown(list.get()).size() == 2);

        // tvShow2 starts checked; clicking it turns showing disabled items off, and the list's
        // pause and resume reload without 李四.
        CheckBox show = openRemindConfiguration(list.get()).get().findViewById(R.id.tvShow2);
        assertTrue(show.isChecked());
        show.performClick();
        list.pause().resume();
        // Waiting for an exact match means 张三 must still be there and 李四 gone.
        UiWait.until("the disabled one to hide", () -> shown(list.get()).equals(Arrays.asList("张三")));
    }

    /** Remind all off cancels the alarm; a manner button saves the manner and shows pressed. */
    @Test
    public void remindAllAndManner() throws Exception {
        Items.reset(app);
        Items.birthday(app, "张三", 2);
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // An alarm is scheduled at this point; turning remind-all off through tvShow must leave
        // none.
        assertNotNull(shadowOf(am).peekNextScheduledAlarm());
        RemindConfigurationActivity conf = openRemindConfiguration(openList().get()).get();
        conf.findViewById(R.id.tvShow).performClick();
        assertFalse(DataController.getInstance().getEnableAll(app));
        assertNull(shadowOf(am).peekNextScheduledAlarm());

        Button both = conf.findViewById(R.id.ringtone_and_shock), shock = conf.findViewById(R.id.only_shock);
        // clr3 is the text color of the selected manner, and ringtone-and-shock carries it before
        // any click.
        int selected = app.getResources().getColor(R.color.clr3);
        assertEquals(selected, both.getCurrentTextColor());
        shock.performClick();
        // The only-shock button stores manner 2, takes the pressed background, and moves the
        // selected color away from the default button.
        assertEquals(2, DataController.getInstance().getRemindManner(app));
        assertEquals(R.drawable.btn_middle_pressed, shadowOf(shock.getBackground()).getCreatedFromResId());
        assertEquals(selected, shock.getCurrentTextColor());
        assertTrue(selected != both.getCurrentTextColor());
    }

    @Test
    public void choosingARawRingtoneSavesAndShowsItsTitle() throws Exception {
        Items.reset(app);
        Items.sounds(app);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The listener records each new MediaPlayer's shadow, so the test can read which sound
        // each preview played and its state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ActivityController<RemindConfigurationActivity> conf = openRemindConfiguration(openList().get());
        assertEquals("清新小调", text(conf.get(), R.id.tvRemindRingDetail));
        conf.get().findViewById(R.id.rlRemindRing).performClick();
        Intent intent = shadowOf(conf.get()).getNextStartedActivity();
        // The ring row opens SelectRingtoneActivity with the RAW type passed as a serializable
        // extra.
        assertEquals(RingtoneHelper.TYPE.RAW, intent.getSerializableExtra(SelectRingtoneActivity.RINGTONE_TYPE));
        SelectRingtoneActivity pick = Robolectric.buildActivity(SelectRingtoneActivity.class, intent).setup().get();
        assertEquals("提醒铃声", text(pick, R.id.tvTopTitleName));
        ListView lv = pick.findViewById(R.id.lv);
        UiWait.until("the raw sounds", () -> lv.getChildCount() == 5);

        // Position 2 is the third raw sound; its stored value is the raw| prefix followed by the
        // resource name.
        lv.performItemClick(lv.getChildAt(2), 2, 2);
        assertEquals("raw|two", DataController.getInstance().getRingtone(app));
        assertEquals("清脆布谷", ((TextView) lv.getChildAt(2).findViewById(R.id.rington_title)).getText().toString());
        assertTrue(((CheckBox) lv.getChildAt(2).findViewById(R.id.cb)).isChecked());
        // Exactly one preview player was created, from R.raw.two, and it is playing.
        assertEquals(1, players.size());
        assertEquals(R.raw.two, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        // The system notification sounds: the same screen, on their own type.
        pick.findViewById(R.id.rlSystemNotification).performClick();
        // The system-notification row starts the same screen again with the NOTIFICATION type,
        // where the ll section is hidden.
        intent = shadowOf(pick).getNextStartedActivity();
        assertEquals(RingtoneHelper.TYPE.NOTIFICATION, intent.getSerializableExtra(SelectRingtoneActivity.RINGTONE_TYPE));
        SelectRingtoneActivity sounds = Robolectric.buildActivity(SelectRingtoneActivity.class, intent).setup().get();
        assertEquals("系统通知铃声", text(sounds, R.id.tvTopTitleName));
        assertEquals(View.GONE, sounds.findViewById(R.id.ll).getVisibility());

        // Pausing and resuming the configuration screen makes it read the stored ringtone, so the
        // new title shows.
        conf.pause().resume();
        assertEquals("清脆布谷", text(conf.get(), R.id.tvRemindRingDetail));
    }

    /** A preview's player is released when another sound is tapped, or when the screen is left after it played out. */
    @Test
    public void previewPlayersAreReleased() throws Exception {
        Items.reset(app);
        Items.sounds(app);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        RemindConfigurationActivity conf = openRemindConfiguration(openList().get()).get();
        conf.findViewById(R.id.rlRemindRing).performClick();
        ActivityController<SelectRingtoneActivity> pick = Robolectric.buildActivity(SelectRingtoneActivity.class,
                shadowOf(conf).getNextStartedActivity()).setup();
        ListView lv = pick.get().findViewById(R.id.lv);
        UiWait.until("the raw sounds", () -> lv.getChildCount() == 5);
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        lv.performItemClick(lv.getChildAt(2), 2, 2);
        // Tapping a second sound takes the first preview's player to END, the released state.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        // Advancing the main looper by one second lets the second preview reach PLAYBACK_COMPLETED
        // in the shadow player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, players.get(1).getState());
        // Leaving the selection screen releases the completed player as well.
        pick.pause();
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
    }
}
