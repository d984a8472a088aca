package com.nd.birthday.reminder.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.birthday.reminder.UiWait;
import com.nd.birthday.reminder.lib.R;
import com.nd.birthday.reminder.lib.data.DataController;
import com.nd.birthday.reminder.lib.structure.RemindInfo;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Adding, showing, editing and deleting birthdays and commemoration days, from the list. */
@RunWith(RobolectricTestRunner.class)
public class RemindScreensTest {
    private ActivityController<BirthdayListActivity> lc;
    private BirthdayListActivity list;

    @Before
    public void openList() {
        lc = Robolectric.buildActivity(BirthdayListActivity.class).setup();
        list = lc.get();
    }

    private <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Drags a wheel by whole rows (positive: towards later items) and holds before lifting. */
    private static void drag(WheelView wheel, int rows) throws Exception {
        float y = wheel.getHeight() / 2f, dy = -rows * wheel.getHeight() / 6f;
        long t = SystemClock.uptimeMillis();
        float[] ys = {y, y + dy / 2, y + dy, y + dy, y + dy};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 300, actions[i], 10, ys[i], 0));
        }
        // 年、月滚轮停下半秒后，日期选择器才按新的年月重排月、日
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a date on a shown picker: lunar or solar, year 0 for none; month and day from 1. */
    private static void pickDate(View picker, boolean lunar, int year, int month, int day) throws Exception {
        WheelView y = picker.findViewById(R.id.year), m = picker.findViewById(R.id.month), d = picker.findViewById(R.id.day);
        UiWait.until("the picker to show", () -> m.getHeight() > 0);
        if (lunar) {
            picker.findViewById(R.id.new_lunar_change).performClick();
        }
        if (year == 0) {
            picker.findViewById(R.id.show_hide_year).performClick();
        } else {
            drag(y, year - 1900 - y.getCurrentItem());
        }
        drag(m, month - 1 - m.getCurrentItem());
        drag(d, day - 1 - d.getCurrentItem());
        picker.findViewById(R.id.ok).performClick();
    }

    /** Opens the add screen from the list's add button, on the birthday or the second tab. */
    private AddDayRemindActivity openAdd(boolean birthday, String name) {
        list.findViewById(R.id.btnTopAdd).performClick();
        AddDayRemindActivity add = follow(list, AddDayRemindActivity.class);
        if (!birthday) {
            add.findViewById(R.id.tvAddcommemorationDayRemind).performClick();
        }
        ((TextView) add.findViewById(birthday ? R.id.etBirthdayName : R.id.etCommemorationDayName)).setText(name);
        return add;
    }

    private void save(AddDayRemindActivity add) throws Exception {
        add.findViewById(R.id.llSave).performClick();
        assertTrue(add.isFinishing());
        backToList();
    }

    private void addBirthday(String name, int year, int month, int day) throws Exception {
        AddDayRemindActivity add = openAdd(true, name);
        add.findViewById(R.id.rlDayOfBirthday).performClick();
        pickDate(add.findViewById(R.id.select_view_birthday), false, year, month, day);
        save(add);
    }

    private void backToList() throws Exception {
        lc.pause().resume();
        UiWait.until("the list to reload", () -> true);
        UiWait.until("the list to show", () -> !rows().isEmpty() || list.findViewById(R.id.elvBirthContent).getHeight() > 0);
    }

    /** The list's item rows now shown. */
    private List<View> rows() {
        ExpandableListView elv = list.findViewById(R.id.elvBirthContent);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < elv.getChildCount(); i++) {
            if (elv.getChildAt(i).findViewById(R.id.tvDetailName) != null) {
                rows.add(elv.getChildAt(i));
            }
        }
        return rows;
    }

    private View row(String name) throws Exception {
        View[] found = new View[1];
        UiWait.until(name + " in the list", () -> {
            for (View r : rows()) {
                if (text(r, R.id.tvDetailName).equals(name)) {
                    found[0] = r;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (View r : rows()) {
            names.add(text(r, R.id.tvDetailName));
        }
        return names;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static int resId(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /** Days from today to the next month/day (0 on the day itself). */
    private static long daysTo(int month, int day) {
        LocalDate today = LocalDate.now(), next = today.withMonth(month).withDayOfMonth(day);
        return ChronoUnit.DAYS.between(today, next.isBefore(today) ? next.plusYears(1) : next);
    }

    @Test
    public void addSolarBirthdayWithYearShowsItInTheList() throws Exception {
        AddDayRemindActivity add = openAdd(true, "张小明");
        add.findViewById(R.id.rlDayOfBirthday).performClick();
        pickDate(add.findViewById(R.id.select_view_birthday), false, 1990, 5, 25);
        assertEquals("1990年5月25日", text(add, R.id.tvGregorianCalendarBirthday));
        assertEquals("庚午年五月初二", text(add, R.id.tvTheLunarCalendarBirthday));
        // 提醒时间：勾“提前一天”和“自定义”，再在滚轮上定自定义时间
        View setting = add.findViewById(R.id.birthdayRemindSetting);
        setting.findViewById(R.id.btnRemindTimeAdd).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        ListView lv = dlg.findViewById(R.id.lv);
        assertEquals(8, lv.getAdapter().getCount());
        lv.getAdapter().getView(1, null, lv).performClick();
        lv.getAdapter().getView(7, null, lv).performClick();
        dlg.findViewById(R.id.ok).performClick();
        View custom = add.findViewById(R.id.select_time_birthday);
        assertEquals(View.VISIBLE, custom.getVisibility());
        custom.findViewById(R.id.ok).performClick();
        ViewGroup times = setting.findViewById(R.id.llAdd);
        assertEquals(3, times.getChildCount());
        assertEquals("提前一天", text(times.getChildAt(1), R.id.tvRemindDetailText));
        assertTrue(text(times.getChildAt(2), R.id.tvRemindDetailText).matches("\\d{4}-\\d+-\\d+ \\d\\d:\\d\\d:00"));
        save(add);
        View row = row("张小明");
        long days = daysTo(5, 25);
        assertEquals(days == 0 ? "" : String.valueOf(days), text(row, R.id.tvDayLast));
        assertEquals(R.drawable.the_new, resId(row.findViewById(R.id.tvCalendarIcon)));
        RemindInfo info = DataController.getInstance().getRemindList().get(0);
        assertEquals("[当天提醒, 提前一天, " + text(times.getChildAt(2), R.id.tvRemindDetailText) + "]",
                info.getRemindMode().getRemindText(list.getResources().getStringArray(R.array.remind_days)).values().toString());
    }
}
