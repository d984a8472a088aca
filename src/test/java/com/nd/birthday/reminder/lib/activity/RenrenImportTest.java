/*
 * Drives the Renren import end to end against the stub server that the rule starts with the
 * friends fixture. Settings open the import sources screen, and the third source row asks for an
 * id in a dialog. The selection screen then lists the fetched friends; the test reads each row's
 * name and date text and checks the progress dialog's final count. It taps the top-right button,
 * waits for the completion toast, and reads the stored reminders and their portraits back from the
 * database. Each screen is built from the intent the previous one started, so the steps only work
 * in this order.
 */
package com.nd.birthday.reminder.lib.activity;

import static com.nd.birthday.reminder.lib.activity.SettingsTest.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.birthday.reminder.StubServerRule;
import com.nd.birthday.reminder.UiWait;
import com.nd.birthday.reminder.lib.R;
import com.nd.birthday.reminder.lib.data.DataController;
import com.nd.birthday.reminder.lib.db.TableRemind;
import com.nd.birthday.reminder.lib.structure.RemindInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RenrenImportTest {

    /**
     * The rule passes its arguments to the stub server as they stand: the Renren mode flag and the
     * fixture file that the friends are served from.
     */
    @Rule
    public final StubServerRule stub = new StubServerRule("--renren", "stubs/server/renren/friends.json");

    /**
     * Reads the text of a row's child view by id; a child that is missing, or that is not a
     * TextView, makes this throw instead of returning.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The import screen's Renren row signs in, lists the friends with a birthday and imports the ticked ones with their portraits. */
    @Test
    public void importsTheFriendsWithABirthday() throws Exception {
        PluginConfigurationActivity settings = openSettings().get();
        settings.findViewById(R.id.rlImportBirths).performClick();
        ImportDataActivity sources = Robolectric.buildActivity(ImportDataActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        ListView rows = (ListView) sources.findViewById(R.id.lv);
        // Position 2 is the third adapter row; the label assertion below catches a change in the
        // order of the sources.
        View renren = rows.getAdapter().getView(2, null, rows);
        assertEquals("导入人人网好友", text(renren, R.id.tv));
        renren.performClick();
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(login).getView()).setText("10086");
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Draining the main looper runs the work posted by the positive click, so the next
        // activity has been started before getNextStartedActivity reads it.
        shadowOf(Looper.getMainLooper()).idle();

        SelectImportDataActivity select = Robolectric.buildActivity(SelectImportDataActivity.class,
                shadowOf(sources).getNextStartedActivity()).setup().get();
        ListView friends = (ListView) select.findViewById(R.id.lv);
        // The friends arrive asynchronously from the stub, so the adapter stays empty until the
        // fetch completes; UiWait polls until it does.
        UiWait.until("the friends", () -> friends.getAdapter().getCount() > 0);
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < friends.getAdapter().getCount(); i++) {
            View row = friends.getAdapter().getView(i, null, friends);
            shown.add(text(row, R.id.tv) + " " + text(row, R.id.calendar_tv));
        }
        assertEquals(2, shown.size());
        assertTrue(shown.toString(), shown.get(0).startsWith("李雷 ") && shown.get(1).startsWith("韩梅梅 "));
        ProgressDialog progress = null;
        // Keeps the last ProgressDialog in shown order, so when several were shown the latest one
        // is checked; progress stays null if none was shown.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            progress = d instanceof ProgressDialog ? (ProgressDialog) d : progress;
        }
        // "(2/2)" means the progress reached the second of two friends, which matches the two rows
        // counted above.
        assertEquals("正在导入人人网好友(2/2)，请稍候...", String.valueOf(shadowOf(progress).getMessage()));

        select.findViewById(R.id.btnTopRight).performClick();
        UiWait.until("the import", () -> "导入完成".equals(ShadowToast.getTextOfLatestToast()));
        List<String> imported = new ArrayList<String>();
        for (RemindInfo info : DataController.getInstance().getRemindList()) {
            // decodeByteArray returns null for bytes that are not an image, so assertNotNull
            // proves each stored portrait decodes; the reminder's title is the failure message.
            byte[] portrait = new TableRemind().getPortraitById(select, info.getGuid());
            assertNotNull(info.getTitle(), BitmapFactory.decodeByteArray(portrait, 0, portrait.length));
            // Builds "name year-month-day" without zero padding, so year 1991, month 10, day 1
            // gives "韩梅梅 1991-10-1".
            imported.add(info.getTitle() + " " + info.getYear() + "-" + info.getMonth().getMonth() + "-" + info.getDay());
        }
        assertTrue(imported.toString(), imported.contains("李雷 1990-5-12") && imported.contains("韩梅梅 1991-10-1"));
        // The size check, together with the two contains checks, rules out any extra reminder
        // beyond the two friends.
        assertEquals(2, imported.size());
    }
}
