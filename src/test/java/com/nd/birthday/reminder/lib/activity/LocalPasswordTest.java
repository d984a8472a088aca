/*
 * Exercises the local code from the settings screen: setting it (typed twice), being asked for it
 * when the list opens, cancelling it, and changing it. Digits are entered by clicking keypad
 * buttons, and the indicator marks are read back as drawable resource ids. Each screen is built
 * from the intent its predecessor started, and results from the verification screen are delivered
 * by hand with receiveResult. The @Before method calls Items.reset(app) before every test.
 */
package com.nd.birthday.reminder.lib.activity;

import static com.nd.birthday.reminder.lib.activity.SettingsTest.openList;
import static com.nd.birthday.reminder.lib.activity.SettingsTest.openSettings;
import static com.nd.birthday.reminder.lib.activity.SettingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;

import com.nd.birthday.reminder.lib.Items;
import com.nd.birthday.reminder.lib.R;
import com.nd.birthday.reminder.lib.data.DataController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocalPasswordTest {
    /**
     * KEYS is indexed by digit value, so KEYS[3] is the button for 3.
     */
    private static final int[] KEYS = {R.id.number_zero, R.id.number_one, R.id.number_two, R.id.number_three,
        R.id.number_four, R.id.number_five, R.id.number_six, R.id.number_seven, R.id.number_eight, R.id.number_nine};
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedOut() {
        Items.reset(app);
    }

    static void type(Activity a, String digits) {
        for (char c : digits.toCharArray()) {
            // c - '0' turns each character into its index; a character outside 0 to 9 gives an
            // index out of range and throws.
            a.findViewById(KEYS[c - '0']).performClick();
        }
    }

    static int mark(Activity a, int id) {
        // The resource id the mark's drawable came from tells a filled mark (pwd_input) from an
        // empty one (pwd_normal).
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Starts the activity that a screen asked for a result, checking the request code. */
    static <T extends Activity> T started(Activity from, Class<T> cls, int request) {
        // Each call consumes one started-for-result intent, and a wrong class or request code
        // fails before the activity is built.
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(cls.getName(), next.intent.getComponent().getClassName());
        assertEquals(request, next.requestCode);
        return Robolectric.buildActivity(cls, next.intent).setup().get();
    }

    /** Set (typed twice, a mismatch asks again), asked for when the list opens (wrong, then right), cancelled. */
    @Test
    public void setVerifyAndCancel() throws Exception {
        ActivityController<PluginConfigurationActivity> settings = openSettings();
        settings.get().findViewById(R.id.rlLocalPassword).performClick();
        SetLocalPasswordActivity set = Robolectric.buildActivity(SetLocalPasswordActivity.class,
                shadowOf(settings.get()).getNextStartedActivity()).setup().get();
        assertEquals("设置本地密码", text(set, R.id.tvTopTitleName));
        type(set, "12");
        assertEquals(R.drawable.pwd_input, mark(set, R.id.input_two));
        // After 12, delete clears only the second mark, leaving one digit typed.
        set.findViewById(R.id.delete_input).performClick();
        assertEquals(R.drawable.pwd_normal, mark(set, R.id.input_two));
        // 234 completes 1234, after which the screen switches to asking for confirmation.
        type(set, "234");
        assertEquals("请确认密码", text(set, R.id.input_tip));
        // A confirmation that differs shows a toast and keeps the screen open for another try.
        type(set, "1243");
        assertEquals("密码确认失败，请重新输入", ShadowToast.getTextOfLatestToast());
        assertFalse(set.isFinishing());
        type(set, "1234");
        assertEquals("本地密码保护已启用，请牢记密码", ShadowToast.getTextOfLatestToast());
        assertTrue(set.isFinishing());
        assertEquals("1234", DataController.getInstance().getLocalPassword(app));
        // The pause and resume make settings re-read the stored code so the status reads on.
        settings.pause().resume();
        assertEquals("开启", text(settings.get(), R.id.tvLocalPasswordStatus));

        BirthdayListActivity list = openList().get();
        // With a code stored, opening the list starts verification for a result with request 1371.
        VerifyLocalPasswordActivity verify = started(list, VerifyLocalPasswordActivity.class, 1371);
        type(verify, "4321");
        assertEquals("密码验证错误，请重新输入", ShadowToast.getTextOfLatestToast());
        // A wrong code clears the marks again.
        assertEquals(R.drawable.pwd_normal, mark(verify, R.id.input_one));
        type(verify, "1234");
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        assertTrue(verify.isFinishing());
        // The OK result is handed to the list by hand; with it the list stays open.
        shadowOf(list).receiveResult(verify.getIntent(), Activity.RESULT_OK, null);
        assertFalse(list.isFinishing());

        // Cancel: the dialog's left button, then the code is asked for (request 1372).
        settings.get().findViewById(R.id.rlLocalPassword).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        verify = started(settings.get(), VerifyLocalPasswordActivity.class, 1372);
        type(verify, "1234");
        // Whatever result the verification set is delivered to settings, which must then clear the
        // stored code to an empty string.
        shadowOf(settings.get()).receiveResult(verify.getIntent(), shadowOf(verify).getResultCode(), null);
        assertEquals("", DataController.getInstance().getLocalPassword(app));
        assertEquals("关闭", text(settings.get(), R.id.tvLocalPasswordStatus));
        assertEquals("本地密码保护已关闭", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAtTheCodeClosesTheApp() throws Exception {
        // The code is stored directly so that the list asks for it as soon as it opens.
        DataController.getInstance().setLocalPassword(app, "1234");
        BirthdayListActivity list = openList().get();
        VerifyLocalPasswordActivity verify = started(list, VerifyLocalPasswordActivity.class, 1371);
        verify.onBackPressed();
        // The result set by back, delivered to the list, makes the list finish.
        shadowOf(list).receiveResult(verify.getIntent(), shadowOf(verify).getResultCode(), null);
        assertTrue(list.isFinishing());
    }

    @Test
    public void modify() throws Exception {
        DataController.getInstance().setLocalPassword(app, "1234");
        PluginConfigurationActivity settings = openSettings(openList().get()).get();
        settings.findViewById(R.id.rlLocalPassword).performClick();
        // With a code set, the settings row opens a dialog whose cancel button leads to
        // ModifyLocalPasswordActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        ModifyLocalPasswordActivity modify = Robolectric.buildActivity(ModifyLocalPasswordActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("请输入旧密码", text(modify, R.id.input_tip));
        // The old code is checked first; a wrong one only shows a toast, and the right one moves
        // on to the new code, typed twice.
        type(modify, "0000");
        assertEquals("旧密码验证错误，请重新输入", ShadowToast.getTextOfLatestToast());
        type(modify, "1234");
        assertEquals("请输入新密码", text(modify, R.id.input_tip));
        type(modify, "5678");
        assertEquals("请确认新密码", text(modify, R.id.input_tip));
        type(modify, "5678");
        assertEquals("本地密码修改成功，请牢记新密码", ShadowToast.getTextOfLatestToast());
        assertEquals("5678", DataController.getInstance().getLocalPassword(app));
    }
}
