package com.nd.birthday.reminder.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.nd.birthday.reminder.UiWait;
import com.nd.birthday.reminder.lib.R;
import com.nd.birthday.reminder.lib.data.DataController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void signedOut() {
        DataController.getInstance().setUserInfo(null);
    }

    /** Opens the list as the app does and follows its settings popup to the settings screen. */
    static PluginConfigurationActivity openSettings() throws Exception {
        BirthdayListActivity list = Robolectric.buildActivity(BirthdayListActivity.class).setup().get();
        UiWait.until("the list to load", () -> DataController.getInstance().getRemindList() != null);
        list.findViewById(R.id.btnTopSetting).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tvSetting).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(PluginConfigurationActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PluginConfigurationActivity.class, intent).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Class<?> opened(Activity a, int row) throws Exception {
        a.findViewById(row).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        return Class.forName(next.getComponent().getClassName());
    }

    @Test
    public void eachRowOpensWhatItShould() throws Exception {
        PluginConfigurationActivity settings = openSettings();
        assertEquals("设置", text(settings, R.id.tvTopTitleName));
        assertEquals("未登录", text(settings, R.id.tvAccountDetail));
        assertEquals("V1.0", text(settings, R.id.tvVersion));
        assertEquals("09:00", text(settings, R.id.tvRemindTimeDefaultDetail));
        assertEquals("关闭", text(settings, R.id.tvStatusBarStatus));
        assertEquals("关闭", text(settings, R.id.tvLocalPasswordStatus));

        assertEquals(RemindConfigurationActivity.class, opened(settings, R.id.rlRemindConfiguration));
        assertEquals(ImportDataActivity.class, opened(settings, R.id.rlImportBirths));
        assertEquals(SetLocalPasswordActivity.class, opened(settings, R.id.rlLocalPassword));
        assertEquals(HelpActivity.class, opened(settings, R.id.rlHelp));

        settings.findViewById(R.id.btnTopBack).performClick();
        assertTrue(settings.isFinishing());
    }
}
