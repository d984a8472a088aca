package com.nd.birthday.reminder.lib;

import android.content.Context;

import com.nd.birthday.reminder.lib.data.DataController;
import com.nd.birthday.reminder.lib.db.TableRemind;
import com.nd.birthday.reminder.lib.structure.BirthdayInfo;
import com.nd.birthday.reminder.lib.structure.MonthInfo;
import com.nd.birthday.reminder.lib.structure.NewCalendarInfo;
import com.nd.birthday.reminder.lib.structure.RemindInfo;
import com.nd.birthday.reminder.lib.structure.RemindMode;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Calendar;

/** Reminders made with the app's own classes, as its add screen makes them. */
public final class Items {
    private Items() {
    }

    /** Signed out, with the (fresh) database's reminders in memory. */
    public static void reset(Context ctx) {
        DataController.getInstance().setUserInfo(null);
        DataController.getInstance().setRemindQueue(new TableRemind().getAllRemindItems(ctx));
    }

    /** Tells the host's media player about the four built-in raw sounds (it plays only sources it knows). */
    public static void sounds(Context ctx) {
        for (int id : new int[] {R.raw.one, R.raw.two, R.raw.three, R.raw.four}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + ctx.getPackageName() + "/" + id),
                    new ShadowMediaPlayer.MediaInfo(450, 0));
        }
    }

    /** A solar birthday (born 1990) daysAhead days from today, reminded on the day; added and the alarm set. */
    public static BirthdayInfo birthday(Context ctx, String name, int daysAhead) {
        return add(ctx, new BirthdayInfo(), name, daysAhead);
    }

    public static <T extends RemindInfo> T add(Context ctx, T b, String name, int daysAhead) {
        DataController dc = DataController.getInstance();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, daysAhead);
        NewCalendarInfo date = new NewCalendarInfo();
        date.setYear(1990);
        MonthInfo month = new MonthInfo();
        month.setMonth(c.get(Calendar.MONTH) + 1);
        date.setMonth(month);
        date.setDay(c.get(Calendar.DATE));
        b.setTitle(name);
        int h = dc.getRemindHour(ctx), m = dc.getRemindMinute(ctx);
        b.setRemindMode(new RemindMode(), h, m);
        b.setBaseCalendarInfo(date, h, m);
        dc.addRemindItem(ctx, b);
        return b;
    }

    /** Today plus days, at hour:minute. */
    public static long at(int days, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), hour, minute, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
