/*
 * Holds two start-up checks. In the first, MainActivity waits on its welcome screen, starts
 * BirthdayListActivity and finishes. The list built from that intent must then hold an expandable
 * birthday list. In the second, each int field in the nested classes of this package's R and the
 * lib package's R is looked up in the packaged resources by type and name. Where a match exists,
 * its id must equal the field's value. Fields with no match are skipped, but more than 100 must
 * match, so an empty or unloaded resource table fails.
 */
package com.nd.birthday.reminder.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.ExpandableListView;

import com.nd.birthday.reminder.UiWait;
import com.nd.birthday.reminder.lib.activity.BirthdayListActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** MainActivity waits on its welcome screen, then opens the list. */
    @Test
    public void startOpensTheList() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final Intent[] started = new Intent[1];
        // The condition stores each polled intent in the array, because a lambda cannot assign a
        // local, so the intent that ended the wait is still there afterward.
        UiWait.until("the list to open", () -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        Intent next = started[0];
        assertEquals(BirthdayListActivity.class.getName(), next.getComponent().getClassName());
        // isFinishing is true once finish has been called on the welcome screen.
        assertTrue(main.isFinishing());
        // Built from the same intent that was started, so any extras it carries reach the list.
        BirthdayListActivity list = Robolectric.buildActivity(BirthdayListActivity.class, next).setup().get();
        assertNotNull(list.findViewById(com.nd.birthday.reminder.lib.R.id.elvBirthContent));
        assertTrue(list.findViewById(com.nd.birthday.reminder.lib.R.id.elvBirthContent) instanceof ExpandableListView);
    }

    /** Every resource that res/ defines sits at the id that both checked-in R classes give it. */
    @Test
    public void packagedResourcesMatchBothRClasses() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int checked = 0;
        for (Class<?> r : new Class<?>[] {R.class, com.nd.birthday.reminder.lib.R.class}) {
            // getClasses gives the public nested classes such as layout, id and string, and each
            // simple name is used as the resource type. Non-int fields such as styleable int
            // arrays are skipped.
            for (Class<?> type : r.getClasses()) {
                for (Field field : type.getFields()) {
                    if (field.getType() != int.class) {
                        continue;
                    }
                    // getIdentifier gives 0 when no resource of that type and name is packaged,
                    // and those fields are not counted.
                    int packaged = context.getResources().getIdentifier(field.getName(),
                            type.getSimpleName(), context.getPackageName());
                    if (packaged != 0) {
                        assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), packaged);
                        checked++;
                    }
                }
            }
        }
        assertTrue("too few resources packaged: " + checked, checked > 100);
        Resources res = context.getResources();
        // A reverse lookup: the id from R must map back to its entry name.
        assertEquals("activity_main", res.getResourceEntryName(R.layout.activity_main));
    }
}
