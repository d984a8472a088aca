/*
 * Drives the import screens under Robolectric: the list's footer opens the import screen, a row
 * there opens the selection screen for one source, and the selection's top-right button imports
 * the ticked items and finishes. After that the list is paused and resumed so its rows show the
 * stored reminders. Festivals come from FestivalHelper; contacts come from an in-memory
 * ContentProvider registered under the contacts authority and filled with raw contacts and data
 * rows before any screen reads them. The checks cover list rows, toasts, stored portraits and,
 * through the host's close guards, whether the address-book reader closes what it opens.
 */
package com.nd.birthday.reminder.lib.activity;

import static com.nd.birthday.reminder.lib.activity.SettingsTest.openList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.birthday.reminder.UiWait;
import com.nd.birthday.reminder.lib.R;
import com.nd.birthday.reminder.lib.data.DataController;
import com.nd.birthday.reminder.lib.data.datasource.AddressBookDataSource;
import com.nd.birthday.reminder.lib.db.TableConfig;
import com.nd.birthday.reminder.lib.db.TableRemind;
import com.nd.birthday.reminder.lib.structure.RemindInfo;
import com.nd.birthday.reminder.lib.toolkit.CalendarHelper;
import com.nd.birthday.reminder.lib.toolkit.FestivalHelper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Import of festivals and contacts from the list's footer, the festival detail, the first-run offer. */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {

    /** Import festivals: re-select clears all, importing none is refused, three ticked come into the list. */
    @Test
    public void importThreeFestivals() throws Exception {
        ActivityController<BirthdayListActivity> list = openList();
        // Row 0 of the import screen is the festival source; the contact tests use row 1, the
        // address book.
        SelectImportDataActivity select = openSource(list.get(), 0);
        ListView lv = select.findViewById(R.id.lv);
        // Waiting for the full count from FestivalHelper means the adapter is loaded before any
        // order or row is checked.
        UiWait.until("the festivals", () -> lv.getAdapter().getCount() == FestivalHelper.getFestivalList(8, 0).size());
        for (int i = 1; i < lv.getAdapter().getCount(); i++) { // sorted by month and day, whatever the year
            // monthDay folds month and day into one number, so non-decreasing values across
            // neighbours mean the list is in date order within the year.
            assertTrue(monthDay((RemindInfo) lv.getAdapter().getItem(i - 1)) <= monthDay((RemindInfo) lv.getAdapter().getItem(i)));
        }
        // Re-select runs first so nothing is ticked; the import button must then refuse with a
        // toast instead of finishing.
        select.findViewById(R.id.re_select).performClick();
        select.findViewById(R.id.btnTopRight).performClick();
        assertEquals("请先勾选至少一个提醒项", ShadowToast.getTextOfLatestToast());
        List<String> picked = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            View row = row(lv, i);
            assertEquals(View.GONE, row.findViewById(R.id.calendar_tv).getVisibility());
            row.performClick();
            // The shown title is kept so that each imported list row can be matched back to a
            // festival that was ticked.
            picked.add(((TextView) row.findViewById(R.id.tv)).getText().toString());
        }
        importAndReturn(select, list);
        // listRows waits for exactly three reminder rows, so an import of any other festival would
        // keep the count off and fail the wait.
        for (View row : listRows(list.get(), 3)) {
            String title = ((TextView) row.findViewById(R.id.tvDetailName)).getText().toString();
            assertTrue(title, picked.contains(title));
            ImageView icon = row.findViewById(R.id.btnIcon);
            // getCreatedFromResId reports which resource the drawable was loaded from, which must
            // be the one FestivalHelper maps to this title.
            assertEquals(FestivalHelper.getFestivalResId(title), shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    /** Festival detail: a tap on a lunar festival in the list opens its date, days left, introduction and remind mode. */
    @Test
    public void festivalDetailFromTheList() throws Exception {
        ActivityController<BirthdayListActivity> list = openList();
        // offer() returns only a showing AlertDialog, so a non-null result signals that the list
        // has loaded; declining it keeps the address book out of this test.
        UiWait.until("the list loaded", () -> offer() != null);
        offer().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The festival is stored straight through DataController, and the pause and resume make
        // the list reload and show it.
        DataController.getInstance().addRemindItem(list.get(),
                FestivalHelper.getRemindInfo(FestivalHelper.FESTIVAL.MID_AUTUMN_FESTIVAL, 8, 0));
        list.pause().resume();
        listRows(list.get(), 1).get(0).performClick();
        // The started intent carries the guid used below to read the stored RemindInfo back, which
        // supplies the expected date texts.
        Intent next = shadowOf(list.get()).getNextStartedActivity();
        FastivalDetailActivity detail = Robolectric.buildActivity(FastivalDetailActivity.class, next).setup().get();
        RemindInfo info = DataController.getInstance().getRemindInfo(next.getStringExtra("guid")).get(0);
        assertEquals("中秋节", text(detail, R.id.tvName));
        // Days left are recomputed from today and the next occurrence with the same helper, so the
        // check holds on any run date.
        assertEquals(String.valueOf(CalendarHelper.countDays(Calendar.getInstance(), info.getNextDay())), text(detail, R.id.tvDayLast));
        assertEquals(info.getLunarCalendarFormat(), text(detail, R.id.tvGregorianCalendar));
        assertEquals(info.getNewCalendarFormat(), text(detail, R.id.tvTheLunarCalendar));
        assertEquals(detail.getString(R.string.mid_autumn_festival), text(detail, R.id.tv_festival_introduction));
        // A festival just added is expected to be enabled, to have at least one remind-mode row
        // with text, and to keep the bottom popup hidden.
        assertTrue(((CheckBox) detail.findViewById(R.id.btnSelect)).isChecked());
        ViewGroup modes = detail.findViewById(R.id.llAdd);
        assertTrue(modes.getChildCount() > 0);
        assertFalse(((TextView) modes.getChildAt(0).findViewById(R.id.tvRemindDetailText)).getText().toString().isEmpty());
        assertEquals(View.GONE, detail.findViewById(R.id.bottomPopup).getVisibility());
    }

    /** Address book: two contacts with birthdays come in (the photo as portrait), the one without does not. */
    @Test
    public void importContactsWithBirthdays() throws Exception {
        ActivityController<BirthdayListActivity> list = openList();
        SelectImportDataActivity empty = openSource(list.get(), 1);
        // With no contacts yet, the address-book source shows only the add panel, with the list
        // and the import button hidden.
        UiWait.until("the add panel", () -> empty.findViewById(R.id.rl).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.lv).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.btnTopRight).getVisibility());
        // The add button must open AddDayRemindActivity and finish the empty selection screen.
        empty.findViewById(R.id.add).performClick();
        assertEquals(AddDayRemindActivity.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());
        assertTrue(empty.isFinishing());

        // Contacts go in only now, so the second opening reads three contacts, of which only two
        // have a birthday event.
        putContacts();
        SelectImportDataActivity select = openSource(list.get(), 1);
        ListView lv = select.findViewById(R.id.lv);
        // The adapter can still be null while the read is under way, hence the null check before
        // the count.
        UiWait.until("the contacts", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            names.add(((TextView) row(lv, i).findViewById(R.id.tv)).getText().toString());
        }
        assertTrue(names.toString(), names.contains("张三") && names.contains("李四"));
        importAndReturn(select, list);
        assertEquals(2, listRows(list.get(), 2).size());
        checkPortraits();
    }

    /** The address book's reader skips a birthday it cannot read (one with a time) and closes the cursors it reads. */
    @Test
    public void contactsSkipAnUnreadableBirthdayAndCloseTheirCursors() {
        putContacts();
        contact("赵六", "1985-06-01T00:00:00", null);
        // The added contact's birthday carries a time, so only the two readable birthdays from
        // putContacts come back from the reader, called here without any screen.
        assertEquals(2, new AddressBookDataSource(RuntimeEnvironment.getApplication()).getContactList(null).size());
        // A close guard counts as left open only when its stack passes through both this test and
        // getContactList.
        assertEquals(0, leftOpen("contactsSkipAnUnreadableBirthdayAndCloseTheirCursors", "getContactList"));
    }

    /** How many of the host's close guards (cursor windows, databases) stay open that this thread opened in the test method, through the app's method. */
    static int leftOpen(String test, String through) {
        int n = 0;
        // Each error from ShadowCloseGuard carries the stack of the place that opened the
        // resource, read here as a list of method names.
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            List<String> methods = new ArrayList<>();
            for (StackTraceElement at : open.getStackTrace()) {
                methods.add(at.getMethodName());
            }
            // Matching both names keeps guards opened by other tests or by other app paths out of
            // the count.
            n += methods.contains(test) && methods.contains(through) ? 1 : 0;
        }
        return n;
    }

    /** First run without a signed-in user: the address-book import is offered once and imports on yes. */
    @Test
    public void firstRunOffersTheAddressBookOnce() throws Exception {
        // Contacts are put in before the list opens so that the first-run offer has two birthdays
        // to import.
        putContacts();
        ActivityController<BirthdayListActivity> list = openList();
        UiWait.until("the offer", () -> offer() != null);
        assertEquals("是否从通讯录导入提醒项？", shadowOf(offer()).getMessage().toString());
        offer().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The toast text carries the number imported, so it confirms that both birthday contacts
        // came in and the third did not.
        UiWait.until("the import", () -> "成功导入 2 条提醒项".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, listRows(list.get(), 2).size());
        checkPortraits();
        Context ctx = RuntimeEnvironment.getApplication();
        // The first-time flag for the uid from getUid(null) must now be false, which is what keeps
        // the second opening from asking again.
        assertFalse(new TableConfig().isFirstTime(ctx, DataController.getInstance().getUid(null)));

        // The number of dialogs shown so far is noted; reopening the list and waiting for its two
        // rows must add none.
        int shown = ShadowDialog.getShownDialogs().size();
        ActivityController<BirthdayListActivity> again = openList();
        listRows(again.get(), 2);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    /** From the list's footer "import" to the import screen, and on to the source at that row. */
    private static SelectImportDataActivity openSource(BirthdayListActivity list, int source) throws Exception {
        list.findViewById(R.id.tvImport).performClick();
        ImportDataActivity imports = Robolectric.buildActivity(ImportDataActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        ListView sources = imports.findViewById(R.id.lv);
        // The import screen lists three sources; row is used so the click waits until the chosen
        // row is laid out.
        assertEquals(3, sources.getAdapter().getCount());
        row(sources, source).performClick();
        Intent next = shadowOf(imports).getNextStartedActivity();
        assertEquals(SelectImportDataActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SelectImportDataActivity.class, next).setup().get();
    }

    /**
     * Clicks import, waits for the selection screen to finish, checks the completion toast, then
     * pauses and resumes the list so it reloads the stored reminders.
     */
    private static void importAndReturn(SelectImportDataActivity select, ActivityController<BirthdayListActivity> list)
            throws Exception {
        select.findViewById(R.id.btnTopRight).performClick();
        UiWait.until("the import", select::isFinishing);
        assertEquals("导入完成", ShadowToast.getTextOfLatestToast());
        list.pause().resume();
    }

    private static View row(ListView lv, int i) throws Exception {
        // A ListView's children are only the laid-out rows, so this waits until more than i exist
        // before returning child i.
        UiWait.until("row " + i, () -> lv.getChildCount() > i);
        return lv.getChildAt(i);
    }

    /** The reminder rows the list shows, once it shows the expected number. */
    private static List<View> listRows(Activity list, int expected) throws Exception {
        List<View> rows = new ArrayList<>();
        UiWait.until(expected + " rows", () -> {
            // rows is cleared on each poll so a retried check does not count the same child twice.
            rows.clear();
            ViewGroup elv = list.findViewById(R.id.elvBirthContent);
            for (int i = 0; i < elv.getChildCount(); i++) {
                // Only children holding a tvDetailName view are reminder rows; any other child of
                // the list is skipped.
                if (elv.getChildAt(i).findViewById(R.id.tvDetailName) != null) {
                    rows.add(elv.getChildAt(i));
                }
            }
            // The count must match exactly, so extra rows keep the wait going just as missing ones
            // do.
            return rows.size() == expected;
        });
        return rows;
    }

    private static int monthDay(RemindInfo info) {
        // MONTH is 0-based and DATE is at most 31, so a multiplier of 32 keeps months apart: 17
        // April gives 3 * 32 + 17 = 113 and 1 May gives 4 * 32 + 1 = 129.
        return info.getNextDay().get(Calendar.MONTH) * 32 + info.getNextDay().get(Calendar.DATE);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static AlertDialog offer() {
        Dialog d = ShadowDialog.getLatestDialog();
        // ProgressDialog extends AlertDialog, so it is excluded on its own; a dialog that is no
        // longer showing also yields null.
        return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing() ? (AlertDialog) d : null;
    }

    /** Zhang San's photo is stored as his portrait; Li Si has none. */
    private static void checkPortraits() {
        Context ctx = RuntimeEnvironment.getApplication();
        // zhang starts null so that a missing 张三 fails assertNotNull; li starts as an empty array
        // so the final null check passes only if some other reminder's portrait really is null.
        byte[] zhang = null;
        byte[] li = new byte[0];
        // Every stored reminder other than 张三 overwrites li, so li ends as the portrait of the
        // last such reminder in the list.
        for (RemindInfo info : DataController.getInstance().getRemindList()) {
            byte[] portrait = new TableRemind().getPortraitById(ctx, info.getGuid());
            if ("张三".equals(info.getTitle())) {
                zhang = portrait;
            } else {
                li = portrait;
            }
        }
        assertNotNull(zhang);
        // Width 6 matches the 6x4 bitmap that putContacts stored as the photo, so the portrait
        // bytes are that photo.
        assertEquals(6, BitmapFactory.decodeByteArray(zhang, 0, zhang.length).getWidth());
        assertEquals(null, li);
    }

    /** The address book as a phone holds it: raw contacts with name, phone, birthday event and photo rows. */
    private static void putContacts() {
        // Registering Contacts under ContactsContract.AUTHORITY routes the app's contact queries
        // to it; its onCreate builds the in-memory tables.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        // A 6x4 PNG gives a width that checkPortraits can recognise after decoding.
        Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        contact("张三", "1990-04-17", photo.toByteArray());
        // 李四's birthday has no year, and 王五 gets no event row at all, so only two contacts have
        // birthdays.
        contact("李四", "--11-02", null);
        contact("王五", null, null);
    }

    private static void contact(String name, String birthday, byte[] photo) {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues v = new ContentValues();
        v.putNull(RawContacts.ACCOUNT_NAME);
        // The insert returns the raw contact's URI, whose last segment is the new id that links
        // every data row below.
        long id = ContentUris.parseId(cr.insert(RawContacts.CONTENT_URI, v));
        List<ContentValues> rows = new ArrayList<>();
        rows.add(v = data(id, StructuredName.CONTENT_ITEM_TYPE));
        v.put(StructuredName.DISPLAY_NAME, name);
        rows.add(v = data(id, Phone.CONTENT_ITEM_TYPE));
        // Appending the raw id makes each contact's phone number differ.
        v.put(Phone.NUMBER, "1380013800" + id);
        v.put(Phone.TYPE, Phone.TYPE_MOBILE);
        if (birthday != null) {
            // v is reassigned to each new row so that the following puts fill that row, not the
            // previous one.
            rows.add(v = data(id, Event.CONTENT_ITEM_TYPE));
            v.put(Event.START_DATE, birthday);
            v.put(Event.TYPE, Event.TYPE_BIRTHDAY);
        }
        if (photo != null) {
            rows.add(v = data(id, Photo.CONTENT_ITEM_TYPE));
            v.put(Photo.PHOTO, photo);
        }
        // Data.CONTENT_URI's first path segment is data, which the provider's insert uses as the
        // table name.
        for (ContentValues row : rows) {
            cr.insert(Data.CONTENT_URI, row);
        }
    }

    /**
     * Every data row starts with the owning raw contact id and its MIME type, the two columns
     * data_view joins on.
     */
    private static ContentValues data(long rawId, String mime) {
        ContentValues v = new ContentValues();
        v.put(Data.RAW_CONTACT_ID, rawId);
        v.put(Data.MIMETYPE, mime);
        return v;
    }

    /** A minimal contacts provider: raw_contacts and data tables; data is read with the contact's name and photo id. */
    public static class Contacts extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // SQLiteDatabase.create(null) opens an in-memory database, so the contacts live only
            // as long as this provider.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, account_name TEXT)");
            // Column names follow the contract: DISPLAY_NAME, NUMBER and START_DATE map to data1,
            // the phone and event TYPE to data2, and PHOTO to data15.
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT,"
                    + " data1 TEXT, data2 INTEGER, data3 TEXT, data15 BLOB)");
            // data_view joins each data row to its contact's name row and photo row, giving
            // display_name and photo_id columns; with no photo row the LEFT JOIN leaves photo_id
            // null.
            db.execSQL("CREATE VIEW data_view AS SELECT d.*, n.data1 AS display_name, p._id AS photo_id FROM data d"
                    + " LEFT JOIN data n ON n.raw_contact_id = d.raw_contact_id AND n.mimetype = '" + StructuredName.CONTENT_ITEM_TYPE
                    + "' LEFT JOIN data p ON p.raw_contact_id = d.raw_contact_id AND p.mimetype = '" + Photo.CONTENT_ITEM_TYPE + "'");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String table = uri.getPathSegments().get(0);
            // Reads of the data path go to the view; any other first path segment is used directly
            // as the table name.
            return db.query("data".equals(table) ? "data_view" : table, projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserts into the table named by the first path segment and returns the URI with the
            // new row id appended, which contact() parses back.
            return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
