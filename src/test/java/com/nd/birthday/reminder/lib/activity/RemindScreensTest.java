/*
 * Robolectric tests that drive the reminder screens through taps, typed text and simulated wheel
 * drags, then check both the views and the stored data. Each test starts from the list built in
 * openList. It opens further screens with start or follow, which read the intent the previous
 * screen launched. Dates are set with pickDate, which drags each WheelView by whole rows with drag
 * and then confirms. After an add or edit screen finishes, the test pauses and resumes the screen
 * underneath so that it shows the new data. Rows are then found by name with row, which waits for
 * them through UiWait.until. The tests share the DataController singleton and the records read
 * through TableRemind, and openList requires that list to be empty before each test.
 */
package com.nd.birthday.reminder.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nd.birthday.reminder.UiWait;
import com.nd.birthday.reminder.lib.R;
import com.nd.birthday.reminder.lib.data.DataController;
import com.nd.birthday.reminder.lib.db.TableConfig;
import com.nd.birthday.reminder.lib.db.TableRemind;
import com.nd.birthday.reminder.lib.structure.RemindInfo;
import com.nd.birthday.reminder.lib.toolkit.Utils;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Adding, showing, editing and deleting birthdays and commemoration days, from the list. */
@RunWith(RobolectricTestRunner.class)
public class RemindScreensTest {
    /**
     * Controller of the list screen, kept so tests can pause, resume or recreate it; list must be
     * re-read from it after a recreate.
     */
    private ActivityController<BirthdayListActivity> lc;
    private BirthdayListActivity list;

    /** Opens the list of a returning user (no first-run import offer) once it has loaded. */
    @Before
    public void openList() throws Exception {
        // Must run before the activity is built, because the flag is read while the list starts
        // up.
        new TableConfig().setFirstTime(RuntimeEnvironment.getApplication(), false, 0);
        // setup() takes the activity through create, start and resume, so its views exist and its
        // data load has begun.
        lc = Robolectric.buildActivity(BirthdayListActivity.class).setup();
        list = lc.get();
        // The null check comes first because the remind list may not be loaded yet. Requiring it
        // to be empty makes every test start with no stored items.
        UiWait.until("the empty list", () -> DataController.getInstance().getRemindList() != null
                && DataController.getInstance().getRemindList().isEmpty());
    }

    /**
     * Returns the controller, not just the activity, so callers can recreate or pause the opened
     * screen.
     */
    private static <T extends Activity> ActivityController<T> start(Activity from, Class<T> type) {
        // Robolectric removes the intent it returns from its queue, so each launch can be read
        // only once. If nothing was launched, next is null and the next line throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails at once if the tap opened a different screen than the test expects.
        assertEquals(type.getName(), next.getComponent().getClassName());
        // The captured intent is passed on, so the new screen gets the same extras it would get on
        // a device.
        return Robolectric.buildActivity(type, next).setup();
    }

    /**
     * Used when the test never needs to recreate, pause or resume the opened screen.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        return start(from, type).get();
    }

    /** Drags a wheel by whole rows (positive: towards later items) and holds before lifting. */
    private static void drag(WheelView wheel, int rows) throws Exception {
        // Each row is taken as a sixth of the wheel's height. The finger moves up (negative dy) to
        // bring later items into view. For a 300 px wheel and rows = 2, dy = -100, so the touch
        // goes from 150 to 50.
        float y = wheel.getHeight() / 2f, dy = -rows * wheel.getHeight() / 6f;
        long t = SystemClock.uptimeMillis();
        // The move is made in two halves and then held twice at the end point. As a result, the
        // lift comes after events with no movement, and the wheel settles on the dragged row.
        float[] ys = {y, y + dy / 2, y + dy, y + dy, y + dy};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            // All events share down time t and are 300 ms apart (t to t + 1200), at x = 10 and
            // with no meta state.
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 300, actions[i], 10, ys[i], 0));
        }
        // 年、月滚轮停下半秒后，日期选择器才按新的年月重排月、日
        Thread.sleep(600);
        // Runs the work posted on the main looper, so the wheel's stop handling and any re-layout
        // finish before the next drag reads getCurrentItem.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a date on a shown picker: lunar or solar, year 0 for none; month and day from 1. */
    private static void pickDate(View picker, boolean lunar, int year, int month, int day) throws Exception {
        WheelView y = picker.findViewById(R.id.year), m = picker.findViewById(R.id.month), d = picker.findViewById(R.id.day);
        // drag scales by the wheel height, so a wheel that has not been laid out (height 0) would
        // not move at all.
        UiWait.until("the picker to show", () -> m.getHeight() > 0);
        // The calendar is switched first, so the year, month and day wheels hold lunar values
        // before they are dragged.
        if (lunar) {
            picker.findViewById(R.id.new_lunar_change).performClick();
        }
        if (year == 0) {
            picker.findViewById(R.id.show_hide_year).performClick();
        } else {
            // Year item 0 is 1900, and the drag is relative to the current item. For example, 1990
            // with 2000 (item 100) current drags -10 rows.
            drag(y, year - 1900 - y.getCurrentItem());
        }
        // Month and day are zero-based items, set after the year because the month and day lists
        // can change with the year; the day comes last because its range depends on both.
        drag(m, month - 1 - m.getCurrentItem());
        drag(d, day - 1 - d.getCurrentItem());
        // Nothing reaches the form until ok is pressed; the drags only move the wheels.
        picker.findViewById(R.id.ok).performClick();
    }

    /** Opens the add screen from the list's add button, on the birthday or the second tab. */
    private AddDayRemindActivity openAdd(boolean birthday, String name) {
        list.findViewById(R.id.btnTopAdd).performClick();
        AddDayRemindActivity add = follow(list, AddDayRemindActivity.class);
        // The second tab has its own name field and date row, which the lines below and callers
        // use.
        if (!birthday) {
            add.findViewById(R.id.tvAddcommemorationDayRemind).performClick();
        }
        ((TextView) add.findViewById(birthday ? R.id.etBirthdayName : R.id.etCommemorationDayName)).setText(name);
        // The screen is returned unsaved, so the caller can set a date, portrait or remind times
        // first.
        return add;
    }

    private void save(AddDayRemindActivity add) {
        // A successful save finishes the add screen, which the assertion checks.
        add.findViewById(R.id.llSave).performClick();
        assertTrue(add.isFinishing());
        // Pausing and resuming the list runs the path a real return from the add screen would
        // take, so it shows the new item.
        lc.pause().resume();
    }

    private void addBirthday(String name, int year, int month, int day) throws Exception {
        AddDayRemindActivity add = openAdd(true, name);
        add.findViewById(R.id.rlDayOfBirthday).performClick();
        pickDate(add.findViewById(R.id.select_view_birthday), false, year, month, day);
        save(add);
    }

    /** The list's item rows now shown. */
    private List<View> rows() {
        // Only laid-out children are seen. Rows scrolled out of view are not returned.
        ExpandableListView elv = list.findViewById(R.id.elvBirthContent);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < elv.getChildCount(); i++) {
            // Group headers have no name view, so only item rows pass this check.
            if (elv.getChildAt(i).findViewById(R.id.tvDetailName) != null) {
                rows.add(elv.getChildAt(i));
            }
        }
        return rows;
    }

    private View row(String name) throws Exception {
        // A one-element array lets the lambda pass the matching view out. The condition is
        // re-evaluated on each check and rebuilds rows() each time.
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
        // The first row whose name equals name, so an item shown on two calendars yields only its
        // first row.
        return found[0];
    }

    /**
     * Names in on-screen order, used to compare the visible list against an expected list.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (View r : rows()) {
            names.add(text(r, R.id.tvDetailName));
        }
        return names;
    }

    private static String text(View root, int id) {
        // Throws if the id is missing from root or is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        // Searches from the decor view, so ids anywhere in the activity's window are found.
        return text(a.getWindow().getDecorView(), id);
    }

    private static int resId(View v) {
        // Gives the drawable resource the view's background was created from, so icons can be
        // compared by R.drawable id.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /** Days from today to the next month/day (0 on the day itself). */
    private static long daysTo(int month, int day) {
        // The month and day must exist in the current year, or withDayOfMonth throws. Example: on
        // March 10, May 25 gives 76; on June 1 it rolls over to next year's May 25.
        LocalDate today = LocalDate.now(), next = today.withMonth(month).withDayOfMonth(day);
        return ChronoUnit.DAYS.between(today, next.isBefore(today) ? next.plusYears(1) : next);
    }

    @Test
    public void addSolarBirthdayWithYearShowsItInTheList() throws Exception {
        AddDayRemindActivity add = openAdd(true, "张小明");
        add.findViewById(R.id.rlDayOfBirthday).performClick();
        pickDate(add.findViewById(R.id.select_view_birthday), false, 1990, 5, 25);
        // Picking the solar date also fills in the lunar field below it.
        assertEquals("1990年5月25日", text(add, R.id.tvGregorianCalendarBirthday));
        assertEquals("庚午年五月初二", text(add, R.id.tvTheLunarCalendarBirthday));
        // 提醒时间：勾“提前一天”和“自定义”，再在滚轮上定自定义时间
        View setting = add.findViewById(R.id.birthdayRemindSetting);
        // Adds remind times through a dialog listing 8 options. Row 1 and the last row (position
        // 7, the custom option) are ticked.
        setting.findViewById(R.id.btnRemindTimeAdd).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        ListView lv = dlg.findViewById(R.id.lv);
        assertEquals(8, lv.getCount());
        // The list adapter reports 8 items before any rows exist, so the test waits for at least
        // two child views before tapping row 1.
        UiWait.until("the remind times", () -> lv.getChildCount() > 1);
        lv.getChildAt(1).performClick();
        // The custom row may be off screen, so the list is scrolled until position 7 is the last
        // visible one.
        lv.setSelection(7);
        UiWait.until("the custom row", () -> lv.getLastVisiblePosition() == 7);
        // Child views cover only visible positions, so position 7 is converted to a child index by
        // subtracting the first visible position.
        lv.getChildAt(7 - lv.getFirstVisiblePosition()).performClick();
        dlg.findViewById(R.id.ok).performClick();
        View custom = add.findViewById(R.id.select_time_birthday);
        assertEquals(View.VISIBLE, custom.getVisibility());
        // Accepts the time already on the custom wheel, so the exact time varies and is only
        // checked by pattern.
        custom.findViewById(R.id.ok).performClick();
        ViewGroup times = setting.findViewById(R.id.llAdd);
        // Index 0 is the entry present before the dialog, followed by the two picked options in
        // list order.
        assertEquals(3, times.getChildCount());
        assertEquals("提前一天", text(times.getChildAt(1), R.id.tvRemindDetailText));
        // The custom entry is a date and time with seconds always 00.
        assertTrue(text(times.getChildAt(2), R.id.tvRemindDetailText).matches("\\d{4}-\\d+-\\d+ \\d\\d:\\d\\d:00"));
        save(add);
        View row = row("张小明");
        long days = daysTo(5, 25);
        // The days-left text is empty on the day itself and the day count otherwise.
        assertEquals(days == 0 ? "" : String.valueOf(days), text(row, R.id.tvDayLast));
        // the_new is the icon for a solar-calendar item.
        assertEquals(R.drawable.the_new, resId(row.findViewById(R.id.tvCalendarIcon)));
        // The only stored item, because the list started empty.
        RemindInfo info = DataController.getInstance().getRemindList().get(0);
        // The stored remind mode gives back all three texts in the order shown, with the custom
        // one exactly as displayed.
        assertEquals("[当天提醒, 提前一天, " + text(times.getChildAt(2), R.id.tvRemindDetailText) + "]",
                info.getRemindMode().getRemindText(list.getResources().getStringArray(R.array.remind_days)).values().toString());
    }

    @Test
    public void addLunarBirthdayWithPortraitAndCommemorationDayOnBothCalendars() throws Exception {
        AddDayRemindActivity add = openAdd(true, "李四");
        // The portrait comes from the album in two steps: a pick intent, then a crop intent
        // started from the pick result.
        add.findViewById(R.id.btnBirthdayIcon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.select_from_album).performClick();
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick result carries a media content URI, and the crop intent is started in response.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap portrait = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        portrait.eraseColor(Color.RED);
        // The crop result returns the image as the "data" bitmap extra; 96 px lets the tests below
        // recognise it on screen.
        shadowOf(add).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", portrait));
        add.findViewById(R.id.rlDayOfBirthday).performClick();
        // A lunar date with year 0, so no year.
        pickDate(add.findViewById(R.id.select_view_birthday), true, 0, 8, 15);
        // With no year, the lunar date is shown in the upper field and the lower field is hidden.
        assertEquals("八月十五", text(add, R.id.tvGregorianCalendarBirthday));
        assertEquals(View.GONE, add.findViewById(R.id.tvTheLunarCalendarBirthday).getVisibility());
        save(add);

        add = openAdd(false, "结婚纪念日");
        add.findViewById(R.id.rlDayOfCommemorationDay).performClick();
        pickDate(add.findViewById(R.id.select_view_commemoration), false, 2010, 10, 1);
        // Turns on the second calendar for the commemoration day, so the item is kept on both.
        add.findViewById(R.id.commemorationdayRemindSetting).findViewById(R.id.btnTheLunar).performClick();
        assertEquals("庚寅年八月廿四", text(add, R.id.tvTheLunarCalendarCommemoration));
        // With both calendars on, the remind way shows the double_remind string.
        assertEquals(list.getString(R.string.double_remind), text(add.findViewById(R.id.commemorationdayRemindSetting), R.id.tvRemindWay));
        save(add);
        row("结婚纪念日");
        List<String> items = new ArrayList<>();
        for (View r : rows()) {
            // Each entry is the name plus the icon resource's entry name, so the calendar of each
            // row can be compared.
            items.add(text(r, R.id.tvDetailName) + ":" + list.getResources().getResourceEntryName(resId(r.findViewById(R.id.tvCalendarIcon))));
        }
        // Sorted because the row order depends on the dates and on today.
        items.sort(null);
        // An item on both calendars gets two rows, one with each calendar icon.
        assertEquals("[李四:the_lunar, 结婚纪念日:the_lunar, 结婚纪念日:the_new]", items.toString());
        // Only the first five characters are checked, up to the opening parenthesis, because the
        // text after it varies.
        assertEquals("八月十五(", text(row("李四"), R.id.tvDetailCalendar).substring(0, 5));
        ImageView icon = row("李四").findViewById(R.id.btnIcon);
        // The portrait is checked by bitmap width, since 96 is the size cropped above.
        UiWait.until("the portrait", () -> ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 96);
        row("李四").performClick();
        BirthdayDetailActivity detail = follow(list, BirthdayDetailActivity.class);
        // A birthday without a year gets a fixed text in the age field instead of a number.
        assertEquals("未知", text(detail, R.id.tvAge));
        ImageView big = detail.findViewById(R.id.btnIcon);
        UiWait.until("the portrait on the detail", () -> ((BitmapDrawable) big.getDrawable()).getBitmap().getWidth() == 96);
    }

    /** A cancelled camera leaves an empty output file on this host: no crop follows; a taken photo is cropped. */
    @Test
    public void cameraPortraitIsCroppedOnlyWhenAPhotoWasTaken() throws Exception {
        // Registers Media under the MediaStore authority, so the camera path reaches it and the
        // test can learn the output file.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        AddDayRemindActivity add = openAdd(true, "王五");
        add.findViewById(R.id.btnBirthdayIcon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.select_from_camera).performClick();
        Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
        // The photo file's path as passed to Media.call.
        File photo = Media.scanned;
        // Starting the camera leaves an empty output file.
        assertEquals(0, photo.length());
        // Drains every queued started-for-result intent, so the null check below sees only
        // launches caused by the camera result.
        while (shadowOf(add).getNextStartedActivityForResult() != null) {
            // the list's own start of this screen
        }
        shadowOf(add).receiveResult(camera, Activity.RESULT_CANCELED, null);
        // A cancelled camera, with an empty file, starts no crop.
        assertNull(shadowOf(add).getNextStartedActivityForResult());

        // Gives the file content, standing for a taken photo, before the OK result.
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(add).getNextStartedActivityForResult().intent;
        // The crop works on the photo file itself, addressed by a file URI.
        assertEquals(Uri.fromFile(photo), crop.getData());
    }

    /** The host's media provider, as far as a camera intent with a file:// output uses it: it scans the file that the system creates. */
    public static class Media extends ContentProvider {
        /**
         * Static so the test can read it after the activity calls the provider. Each call
         * overwrites it.
         */
        static File scanned;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Records the path passed as arg; the test reads it back as the photo file.
            scanned = new File(arg);
            Bundle out = new Bundle();
            // Answers with a media content URI under EXTRA_STREAM, in the shape of a media scan
            // result.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
            return out;
        }

        /**
         * The provider methods below return null or 0 and store nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Hiding the year and showing it again: the lunar months are those of the year on the wheel (2023: a leap second month). */
    @Test
    public void lunarMonthsFollowTheYearWheelWhenItIsShownAgain() throws Exception {
        AddDayRemindActivity add = openAdd(true, "闰月");
        add.findViewById(R.id.rlDayOfBirthday).performClick();
        View picker = add.findViewById(R.id.select_view_birthday);
        WheelView y = picker.findViewById(R.id.year), m = picker.findViewById(R.id.month), d = picker.findViewById(R.id.day);
        UiWait.until("the picker to show", () -> m.getHeight() > 0);
        // Switch to lunar before moving the year, so the month wheel holds lunar months.
        picker.findViewById(R.id.new_lunar_change).performClick();
        drag(y, 2023 - 1900 - y.getCurrentItem());
        // Hiding and then showing the year again is the case under test: the months must then
        // match the year wheel's 2023.
        picker.findViewById(R.id.show_hide_year).performClick();
        picker.findViewById(R.id.show_hide_year).performClick();
        // Item 2 is the third month entry, which in 2023 is the leap second month.
        drag(m, 2 - m.getCurrentItem());
        // Drags back by the current index, landing on item 0, the first day.
        drag(d, -d.getCurrentItem());
        picker.findViewById(R.id.ok).performClick();
        // The result is written to the upper field, as lunar dates are in this picker.
        assertEquals("癸卯年闰二月初一", text(add, R.id.tvGregorianCalendarBirthday));
    }

    /** Recreated on the second tab with a date chosen: that tab, its date, and the birthday tab's gender button stay. */
    @Test
    public void addScreenKeepsItsTabAndDateWhenRecreated() throws Exception {
        list.findViewById(R.id.btnTopAdd).performClick();
        // The controller is kept so the add screen itself can be recreated.
        ActivityController<AddDayRemindActivity> ac = start(list, AddDayRemindActivity.class);
        ac.get().findViewById(R.id.tvAddcommemorationDayRemind).performClick();
        ac.get().findViewById(R.id.rlDayOfCommemorationDay).performClick();
        pickDate(ac.get().findViewById(R.id.select_view_commemoration), false, 2010, 10, 1);
        // recreate destroys the activity and builds a new one from the saved state, so ac.get()
        // returns a new instance.
        ac.recreate();
        AddDayRemindActivity add = ac.get();
        // After recreation, the second tab is still the one shown.
        assertEquals(View.GONE, add.findViewById(R.id.llAddBirthdayRemind).getVisibility());
        assertEquals(View.VISIBLE, add.findViewById(R.id.llAddCommemorationDayRemind).getVisibility());
        assertEquals("2010年10月1日", text(add, R.id.tvGregorianCalendarCommemoration));
        add.findViewById(R.id.tvAddBirthdayRemind).performClick();
        // Switching back checks that the birthday tab's gender button is still visible after
        // recreation.
        assertEquals(View.VISIBLE, add.findViewById(R.id.tvGender).getVisibility());
    }

    /** The detail and edit screens of items on both calendars find their item again when recreated; the edit keeps its gender. */
    @Test
    public void detailAndEditScreensOfDoubleCalendarItemsSurviveRecreation() throws Exception {
        AddDayRemindActivity add = openAdd(true, "钱七");
        add.findViewById(R.id.rlDayOfBirthday).performClick();
        pickDate(add.findViewById(R.id.select_view_birthday), false, 1990, 5, 25);
        // Both calendars, the case in which the detail and edit screens must find the item again
        // after recreation.
        add.findViewById(R.id.birthdayRemindSetting).findViewById(R.id.btnTheLunar).performClick();
        save(add);
        row("钱七").performClick();
        ActivityController<BirthdayDetailActivity> bc = start(list, BirthdayDetailActivity.class);
        // The detail screen is recreated before anything else, and must still show this item.
        bc.recreate();
        assertEquals("钱七", text(bc.get(), R.id.tvName));
        // The edit screen is opened from the recreated detail screen.
        bc.get().findViewById(R.id.btnTopRight).performClick();
        ActivityController<EditBirthdayDetailActivity> ec = start(bc.get(), EditBirthdayDetailActivity.class);
        // Picks female in the gender dialog before recreating the edit screen.
        ec.get().findViewById(R.id.tvGender).performClick();
        Dialog gender = ShadowDialog.getLatestDialog();
        gender.findViewById(R.id.radioFemale).performClick();
        gender.findViewById(R.id.ok).performClick();
        ec.recreate();
        // The chosen gender survives recreation, checked by the button's background resource.
        assertEquals(R.drawable.btn_female, resId(ec.get().findViewById(R.id.tvGender)));

        add = openAdd(false, "结婚纪念日");
        add.findViewById(R.id.rlDayOfCommemorationDay).performClick();
        pickDate(add.findViewById(R.id.select_view_commemoration), false, 2010, 10, 1);
        // Second calendar on for the commemoration day too.
        add.findViewById(R.id.commemorationdayRemindSetting).findViewById(R.id.btnTheLunar).performClick();
        save(add);
        row("结婚纪念日").performClick();
        ActivityController<CommemorationDetailActivity> cc = start(list, CommemorationDetailActivity.class);
        // Same check for the commemoration detail screen.
        cc.recreate();
        assertEquals("结婚纪念日", text(cc.get(), R.id.tvName));
        cc.get().findViewById(R.id.btnTopRight).performClick();
        ActivityController<EditCommemorationDetailActivity> mc = start(cc.get(), EditCommemorationDetailActivity.class);
        // The edit screen's title is built from the item's name, so a recreated screen that lost
        // the item would show the wrong title.
        mc.recreate();
        assertEquals("编辑结婚纪念日", text(mc.get(), R.id.tvTopTitleName));
    }

    @Test
    public void saveRefusesAMissingNameOrDateAndABirthdayInTheFuture() throws Exception {
        // A name of only spaces, with no date, is refused with the toast that asks for both name
        // and date.
        AddDayRemindActivity add = openAdd(true, "   ");
        add.findViewById(R.id.llSave).performClick();
        assertEquals("请先设置名称和时间", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.rlDayOfBirthday).performClick();
        // A future birth date is refused as soon as it is confirmed, with its own toast.
        pickDate(add.findViewById(R.id.select_view_birthday), false, 2099, 1, 1);
        assertEquals("出生日期不可能比当前日期大", ShadowToast.getTextOfLatestToast());
        // Save still asks for name and date, so the future date was not kept and the blank name
        // still counts as missing.
        add.findViewById(R.id.llSave).performClick();
        assertEquals("请先设置名称和时间", ShadowToast.getTextOfLatestToast());
        ((TextView) add.findViewById(R.id.etBirthdayName)).setText("一二三四五六七八九十一二三四五六");
        // The field keeps only the first 14 of the 16 characters.
        assertEquals("一二三四五六七八九十一二三四", text(add, R.id.etBirthdayName));
        add.findViewById(R.id.llSave).performClick();
        // With a name present, only the date is asked for.
        assertEquals("请先设置时间", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.rlDayOfBirthday).performClick();
        // Feb 29 of a leap year is a valid date; then an empty name leaves only the name missing.
        pickDate(add.findViewById(R.id.select_view_birthday), false, 2000, 2, 29);
        ((TextView) add.findViewById(R.id.etBirthdayName)).setText("");
        add.findViewById(R.id.llSave).performClick();
        assertEquals("请先设置名称", ShadowToast.getTextOfLatestToast());
        // None of the refused saves finished the screen.
        assertFalse(add.isFinishing());
    }

    @Test
    public void birthdayDetailShowsAgeSignsAndNextDates() throws Exception {
        AddDayRemindActivity add = openAdd(true, "王五");
        // Picks male in the gender dialog, checked later on the detail screen.
        add.findViewById(R.id.tvGender).performClick();
        Dialog gender = ShadowDialog.getLatestDialog();
        gender.findViewById(R.id.radioMale).performClick();
        gender.findViewById(R.id.ok).performClick();
        add.findViewById(R.id.rlDayOfBirthday).performClick();
        pickDate(add.findViewById(R.id.select_view_birthday), false, 1990, 5, 25);
        ((TextView) add.findViewById(R.id.birthdayremark).findViewById(R.id.etRemarkDetail)).setText("爱吃面");
        save(add);
        row("王五").performClick();
        BirthdayDetailActivity detail = follow(list, BirthdayDetailActivity.class);
        // next is the coming May 25: today on the day itself, otherwise this year's or next
        // year's.
        LocalDate today = LocalDate.now(), next = today.plusDays(daysTo(5, 25));
        assertEquals("王五", text(detail, R.id.tvName));
        // One is subtracted unless today is after May 25; on May 25 itself isAfter is false.
        // Example: in 2024 on June 1 this gives 34, on May 1 gives 33.
        assertEquals(String.valueOf(today.getYear() - 1990 - (today.isAfter(LocalDate.of(today.getYear(), 5, 25)) ? 0 : 1)),
                text(detail, R.id.tvAge));
        assertEquals("男", text(detail, R.id.tvGender));
        assertEquals("马", text(detail, R.id.tvZodiacName));
        assertEquals("双子", text(detail, R.id.tvConstellationName));
        assertEquals("1990年5月25日", text(detail, R.id.tvGregorianCalendar));
        assertEquals("庚午年五月初二", text(detail, R.id.tvTheLunarCalendar));
        // The next date shows the month and day zero-padded, unlike the birth date above.
        assertEquals(String.format("%d年05月25日", next.getYear()), text(detail, R.id.tvTimeDetailGregorian));
        // On the day itself daysTo is 0, so "0" is expected here.
        assertEquals(String.valueOf(daysTo(5, 25)), text(detail, R.id.tvNextDay));
        assertTrue(text(detail, R.id.tvTimeDetailTheLunar).contains("五月初二"));
        assertEquals("爱吃面", text(detail, R.id.etRemarkDetail));
        // The zodiac icon resource matches the zodiac name checked above.
        assertEquals(R.drawable.animal_horse, resId(detail.findViewById(R.id.tvZodiacIcon)));
    }

    @Test
    public void editBirthdayThenDetailShowsTheChange() throws Exception {
        // Edits reach the detail screen only after a pause and resume.
        addBirthday("赵六", 1985, 3, 8);
        row("赵六").performClick();
        ActivityController<BirthdayDetailActivity> dc = start(list, BirthdayDetailActivity.class);
        dc.get().findViewById(R.id.btnTopRight).performClick();
        EditBirthdayDetailActivity edit = follow(dc.get(), EditBirthdayDetailActivity.class);
        assertEquals("编辑赵六", text(edit, R.id.tvTopTitleName));
        // The bottom bar stays hidden until something is changed.
        assertEquals(View.GONE, edit.findViewById(R.id.bottomPopup).getVisibility());
        ((TextView) edit.findViewById(R.id.etBirthdayName)).setText("赵小六");
        edit.findViewById(R.id.rlDayOfBirthday).performClick();
        pickDate(edit.findViewById(R.id.select_view), false, 1986, 4, 9);
        // A changed date shows the bottom bar.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.bottomPopup).getVisibility());
        // Back with unsaved changes asks for confirmation instead of leaving.
        edit.findViewById(R.id.btnTopBack).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("您还未保存，是否保存？", text(ask.getWindow().getDecorView(), R.id.tvDetail));
        // ok in that dialog saves and finishes.
        ask.findViewById(R.id.ok).performClick();
        assertTrue(edit.isFinishing());
        // Pause and resume so the detail screen reads the saved item again.
        dc.pause().resume();
        assertEquals("赵小六", text(dc.get(), R.id.tvName));
        assertEquals("1986年4月9日", text(dc.get(), R.id.tvGregorianCalendar));
        assertEquals(String.valueOf(daysTo(4, 9)), text(dc.get(), R.id.tvNextDay));
        // 再改一次名字，返回时选“不保存”
        dc.get().findViewById(R.id.btnTopRight).performClick();
        edit = follow(dc.get(), EditBirthdayDetailActivity.class);
        ((TextView) edit.findViewById(R.id.etBirthdayName)).setText("不要");
        edit.findViewById(R.id.btnTopBack).performClick();
        // cancel finishes without saving, so the name stays unchanged.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertTrue(edit.isFinishing());
        dc.pause().resume();
        assertEquals("赵小六", text(dc.get(), R.id.tvName));
        dc.get().findViewById(R.id.btnTopBack).performClick();
        // Back on the list after a resume, the row carries the edited name.
        lc.pause().resume();
        row("赵小六");
    }

    @Test
    public void commemorationDetailAndEdit() throws Exception {
        AddDayRemindActivity add = openAdd(false, "相识");
        add.findViewById(R.id.rlDayOfCommemorationDay).performClick();
        pickDate(add.findViewById(R.id.select_view_commemoration), false, 2010, 10, 1);
        save(add);
        row("相识").performClick();
        ActivityController<CommemorationDetailActivity> dc = start(list, CommemorationDetailActivity.class);
        LocalDate today = LocalDate.now();
        assertEquals("相识", text(dc.get(), R.id.tvName));
        // The count uses the same rule as the age: one less unless today is after October 1.
        assertEquals(String.valueOf(today.getYear() - 2010 - (today.isAfter(LocalDate.of(today.getYear(), 10, 1)) ? 0 : 1)),
                text(dc.get(), R.id.tvNum));
        // Days to the next October 1; on that day itself it is 0.
        assertEquals(String.valueOf(daysTo(10, 1)), text(dc.get(), R.id.tvNextDay));
        dc.get().findViewById(R.id.btnTopRight).performClick();
        EditCommemorationDetailActivity edit = follow(dc.get(), EditCommemorationDetailActivity.class);
        ((TextView) edit.findViewById(R.id.etCommemorationDayName)).setText("初识");
        ((TextView) edit.findViewById(R.id.etRemarkDetail)).setText("在图书馆");
        // This edit is saved directly with the save button, not through the back dialog.
        edit.findViewById(R.id.llSave).performClick();
        assertTrue(edit.isFinishing());
        // The detail screen shows the new name and remark only after this resume.
        dc.pause().resume();
        assertEquals("初识", text(dc.get(), R.id.tvName));
        assertEquals("在图书馆", text(dc.get(), R.id.etRemarkDetail));
        // The list also shows the new name after its resume.
        lc.pause().resume();
        row("初识");
    }

    @Test
    public void longPressDeletesAfterTheConfirmDialog() throws Exception {
        addBirthday("甲", 1990, 1, 1);
        addBirthday("乙", 1991, 2, 2);
        // A long press asks to delete; the dialog text names the item.
        row("甲").performLongClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定要删除“甲”吗？", text(ask.getWindow().getDecorView(), R.id.tvDetail));
        ask.findViewById(R.id.cancel).performClick();
        // cancel deletes nothing, so both items remain.
        assertEquals(2, DataController.getInstance().getRemindList().size());
        row("甲").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // After ok, the row leaves the list and the stored list shrinks to one item.
        UiWait.until("the item to go", () -> names().equals(Arrays.asList("乙")));
        assertEquals(1, DataController.getInstance().getRemindList().size());
    }

    @Test
    public void tapOnTheIconTurnsRemindingOffAndOn() throws Exception {
        addBirthday("丙", 1990, 6, 1);
        // Both views are taken from the same row, so the marker is checked on the row that was
        // tapped.
        View icon = row("丙").findViewById(R.id.btnIcon), mark = row("丙").findViewById(R.id.notRemind);
        icon.performClick();
        assertEquals(View.VISIBLE, mark.getVisibility());
        // The toggle is stored as well; peek gives the first stored item, the only one here.
        assertFalse(new TableRemind().getAllRemindItems(list).peek().isEnable());
        icon.performClick();
        // Enabled again, the marker is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, mark.getVisibility());
        assertTrue(new TableRemind().getAllRemindItems(list).peek().isEnable());
    }

    @Test
    public void searchByChineseNameAndByPinyinInitials() throws Exception {
        addBirthday("张小明", 1990, 5, 25);
        addBirthday("李雷", 1992, 7, 7);
        TextView search = list.findViewById(R.id.etSearchKey);
        // A substring of the Chinese name keeps only that item.
        search.setText("小明");
        UiWait.until("the filter", () -> names().equals(Arrays.asList("张小明")));
        // Pinyin initials match the other name.
        search.setText("ll");
        UiWait.until("the initials", () -> names().equals(Arrays.asList("李雷")));
        // A prefix of the full pinyin matches too.
        search.setText("zhangx");
        UiWait.until("the full pinyin", () -> names().equals(Arrays.asList("张小明")));
        // The view with id tvAdd is not shown while results are listed.
        assertFalse(list.findViewById(R.id.tvAdd).isShown());
        // An empty search brings back both items.
        search.setText("");
        UiWait.until("everything", () -> names().size() == 2);
    }

    @Test
    public void batchNotRemindThenDeleteAndBackLeavesIt() throws Exception {
        addBirthday("一号", 1990, 1, 10);
        addBirthday("二号", 1990, 2, 10);
        // Batch mode is entered through the settings popup, which is read from the application's
        // shadow.
        list.findViewById(R.id.btnTopSetting).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // tvGroup in the popup turns on batch mode and shows the bottom bar.
        popup.getContentView().findViewById(R.id.tvGroup).performClick();
        View bar = list.findViewById(R.id.bottomPopup);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The row check boxes may show after the bar does, so the test waits for them.
        UiWait.until("the check boxes", () -> row("二号").findViewById(R.id.btnSelect).isShown());
        row("二号").findViewById(R.id.btnSelect).performClick();
        // Only the selected item stops reminding; the other keeps its marker hidden.
        bar.findViewById(R.id.tvNotRemind).performClick();
        UiWait.until("二号 not reminding", () -> row("二号").findViewById(R.id.notRemind).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, row("一号").findViewById(R.id.notRemind).getVisibility());
        // 全选后删除
        bar.findViewById(R.id.tvAllSelect).performClick();
        // After select-all, the button's label switches to the unselect-all text.
        assertEquals(list.getString(R.string.all_unselect), text(bar, R.id.tvAllSelect));
        // Deleting with all selected empties both the screen and the stored list.
        bar.findViewById(R.id.tvDelete).performClick();
        UiWait.until("an empty list", () -> rows().isEmpty());
        assertTrue(DataController.getInstance().getRemindList().isEmpty());
        // Back leaves batch mode without finishing the list.
        list.onBackPressed();
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(list.isFinishing());
    }

    /** Finish ends the selection; batch mode and its bar survive recreation. */
    @Test
    public void batchSelectionEndsAtFinishAndBatchModeSurvivesRecreation() throws Exception {
        addBirthday("一号", 1990, 1, 10);
        addBirthday("二号", 1990, 2, 10);
        list.findViewById(R.id.btnTopSetting).performClick();
        // Both popup lookups use the latest popup window, since the settings popup is opened anew
        // each time.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tvGroup).performClick();
        UiWait.until("the check boxes", () -> row("二号").findViewById(R.id.btnSelect).isShown());
        row("二号").findViewById(R.id.btnSelect).performClick();
        // Finish leaves batch mode and drops the selection made before it.
        list.findViewById(R.id.bottomPopup).findViewById(R.id.tvFinish).performClick();
        // Batch mode is entered again, this time with nothing selected.
        list.findViewById(R.id.btnTopSetting).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tvGroup).performClick();
        // list must be re-read, since recreate builds a new activity.
        lc.recreate();
        // list now points at the new activity.
        list = lc.get();
        assertEquals(View.VISIBLE, list.findViewById(R.id.bottomPopup).getVisibility());
        // Delete after recreation removes nothing, so the earlier selection was not carried over.
        list.findViewById(R.id.bottomPopup).findViewById(R.id.tvDelete).performClick();
        // Both items remain, on screen and in storage.
        UiWait.until("both items", () -> names().size() == 2);
        assertEquals(2, DataController.getInstance().getRemindList().size());
        // Back still ends batch mode and does not finish the list.
        list.onBackPressed();
        assertEquals(View.GONE, list.findViewById(R.id.bottomPopup).getVisibility());
        assertFalse(list.isFinishing());
    }

    /** A row reused for another item before its portrait was read keeps the other item's icon. */
    @Test
    public void reusedRowGetsNoPortraitOfItsEarlierItem() throws Exception {
        addBirthday("有图", 1990, 3, 3);
        addBirthday("无图", 1990, 4, 4);
        UiWait.until("both items", () -> names().size() == 2);
        // The row is found by title; the record is needed for its guid.
        RemindInfo withPortrait = null;
        for (RemindInfo info : DataController.getInstance().getRemindList()) {
            if (info.getTitle().equals("有图")) {
                withPortrait = info;
            }
        }
        Bitmap portrait = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        // The portrait is written straight into storage for this item, so the row can load it when
        // it is built.
        new TableRemind().updatePortrait(list, withPortrait.getGuid(), Utils.bitmapToByte(portrait));
        ExpandableListView elv = list.findViewById(R.id.elvBirthContent);
        android.widget.ExpandableListAdapter adapter = elv.getExpandableListAdapter();
        // at[0..1] holds the group and child position of the item with a portrait, and at[2..3]
        // those of the other item.
        int[] at = new int[4];
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // Every group and child is visited, so the last match for each title wins.
                int k = ((RemindInfo) adapter.getChild(g, c)).getTitle().equals("有图") ? 0 : 2;
                at[k] = g;
                at[k + 1] = c;
            }
        }
        // A null convertView makes the adapter build a new row for the item with the portrait.
        View row = adapter.getChildView(at[0], at[1], false, null, elv);
        // The same row is passed as convertView for the other item right away, before the portrait
        // load has been handled.
        adapter.getChildView(at[2], at[3], false, row, elv);
        // Gives the portrait load time and runs the main looper, so any late result reaches the
        // reused row before the check.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // The reused row must not show the 96 px portrait, which belongs to the item it was first
        // built for.
        assertNotEquals(96, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.btnIcon)).getDrawable()).getBitmap().getWidth());
    }
}
