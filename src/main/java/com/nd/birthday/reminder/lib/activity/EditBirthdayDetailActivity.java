/*
 * Lets the user edit one stored birthday reminder and save it. It loads the reminder and its
 * portrait, works on a separate copy of both, and compares the copy with the original after every
 * change to decide whether the bottom save bar is shown. Field edits, gender and portrait dialogs,
 * the date picker, the custom time picker and the reminder-setting panel all write into the
 * working copy. They then call back into setSaveView. Saving writes the copy back into the
 * original and persists both the reminder and the portrait. The working state is kept in the
 * instance-state bundle so it survives recreation.
 */
package com.nd.birthday.reminder.lib.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nd.birthday.reminder.lib.R;
import com.nd.birthday.reminder.lib.data.DataController;
import com.nd.birthday.reminder.lib.db.TableRemind;
import com.nd.birthday.reminder.lib.structure.BaseCalendarInfo;
import com.nd.birthday.reminder.lib.structure.BirthdayInfo;
import com.nd.birthday.reminder.lib.structure.RemindInfo;
import com.nd.birthday.reminder.lib.toolkit.Utils;
import com.nd.birthday.reminder.lib.view.CustomTimeView;
import com.nd.birthday.reminder.lib.view.GenderDlg;
import com.nd.birthday.reminder.lib.view.RemindTimeView;
import com.nd.birthday.reminder.lib.view.SaveConfirmDlg;
import com.nd.birthday.reminder.lib.view.SetPortraitDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 编辑生日详情界面
 */
public class EditBirthdayDetailActivity extends BaseActivity implements
        RemindTimeView.OnSelectReminderDateListener, View_RemindSetting.OnRemindChanged,
        View_RemindSetting.OnShowCustomTimeViewListener,
        CustomTimeView.OnCustomTimeChangedListener, View_RemindSetting.OnSetFocusChange,
        SetPortraitDialog.OnSelectPortraitListener {

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    private static final String MODIFIED_BIRTHDAY_INFO = "modified_birthday_info";
    private static final String SRC_PORTRAIT = "src_portrait";
    private static final String MODIFIED_PORTRAIT = "modified_portrait";
    /**
     * Largest number of characters kept in the name field; longer input is cut back by
     * textWatcher.
     */
    private static final int EDIT_MAX_LENGTH = 14;

    private TextView tvTopTitle;
    private TextView tvGregorianCalendar;
    private TextView tvTheLunarCalendar;
    private TextView tvGender;
    private View saveView;
    private Button btnTopBack;
    private ImageButton btnBirthdayIcon;
    private ScrollView svRoot;
    private View_RemindSetting view_remindSetting;
    private RemindTimeView mRemindTimeView;// 选择日期界面
    private CustomTimeView mCustomTimeView;
    private EditText etBirthdayName;
    private EditText etRemarkDetail;
    private Context mContext;
    /**
     * mInfo is the reminder as loaded and is only changed by saveData; mModifiedRemindInfo
     * receives every edit, and the two are compared to detect unsaved changes.
     */
    private BirthdayInfo mInfo;
    private BirthdayInfo mModifiedRemindInfo;
    private TextView mTvCustomTime;
    /**
     * Cleared while the custom time picker scrolls into view, so focus moves caused by that scroll
     * do not run the focus handler.
     */
    private boolean mHandleFocus = true;
    /**
     * mPortrait holds the stored portrait bytes and mModifiedPortrait the edited ones;
     * isPortraitModified compares their contents.
     */
    private byte[] mModifiedPortrait;
    private byte[] mPortrait;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        // A fresh start reads the reminder id and calendar type from the intent, with calendar
        // type 1 as the default; a recreation reads them and both portraits from the bundle.
        String guid = null;
        int calendarType = 0;
        if (savedInstanceState == null) {
            Intent srcIntent = getIntent();
            guid = srcIntent.getStringExtra("guid");
            calendarType = srcIntent.getIntExtra("calendar_type", 1);
        } else {
            guid = savedInstanceState.getString("guid");
            calendarType = savedInstanceState.getInt("calendar_type");
            mPortrait = savedInstanceState.getByteArray(SRC_PORTRAIT);
            mModifiedPortrait = savedInstanceState.getByteArray(MODIFIED_PORTRAIT);
        }

        // Takes the first stored reminder with this id whose calendar type matches and casts it to
        // BirthdayInfo. A match is required, because mInfo is used without a null check below. On
        // a match the stored portrait is read again, replacing any value taken from the bundle.
        List<RemindInfo> info = DataController.getInstance().getRemindInfo(guid);
        for (RemindInfo temp : info) {
            if (temp.getBaseCalendarInfo().getCalendarType() == calendarType) {
                mInfo = (BirthdayInfo) temp;
                TableRemind tableRemind = new TableRemind();
                mPortrait = tableRemind.getPortraitById(mContext, mInfo.getGuid());
                break;
            }
        }

        if (savedInstanceState == null) {
            // The working copy is a clone, so edits leave mInfo intact until save. The portrait is
            // copied byte by byte so the edited array is separate from the stored one. A
            // zero-length portrait leaves the copy null.
            mModifiedRemindInfo = (BirthdayInfo) mInfo.cloneObj();
            if (null != mPortrait) {
                int length = mPortrait.length;
                if (0 != length) {
                    mModifiedPortrait = new byte[length];
                    System.arraycopy(mPortrait, 0, mModifiedPortrait, 0, mPortrait.length);
                }

            }
        } else {
            // After recreation the working copy comes from the bundle, so edits made before the
            // restart are kept.
            mModifiedRemindInfo = savedInstanceState.getParcelable(MODIFIED_BIRTHDAY_INFO);
        }

        // The layout must be set before the init methods look up views. setData runs last because
        // it fills those views.
        setContentView(R.layout.edit_birthday_detail);

        iniTopView();

        iniBirthdayView();

        setData();
    }

    private void iniTopView() {
        tvTopTitle = (TextView) findViewById(R.id.tvTopTitleName);
        btnTopBack = (Button) findViewById(R.id.btnTopBack);
        btnTopBack.setOnClickListener(clickListener);

        // The right-hand top button is hidden on this screen.
        findViewById(R.id.btnTopRight).setVisibility(View.INVISIBLE);
    }

    private void iniBirthdayView() {

        svRoot = (ScrollView) findViewById(R.id.svRoot);

        // The shared bottom popup shows only its save row here and stays hidden until setSaveView
        // finds a change.
        saveView = findViewById(R.id.bottomPopup);
        saveView.findViewById(R.id.llRemind).setVisibility(View.GONE);
        saveView.findViewById(R.id.llSave).setVisibility(View.VISIBLE);
        saveView.setVisibility(View.GONE);

        findViewById(R.id.llSave).setOnClickListener(clickListener);

        btnBirthdayIcon = (ImageButton) findViewById(R.id.btnBirthdayIcon);
        btnBirthdayIcon.setOnClickListener(clickListener);

        etBirthdayName = (EditText) findViewById(R.id.etBirthdayName);

        etBirthdayName.addTextChangedListener(textWatcher);
        setFocusChangeListener(etBirthdayName);

        tvGender = (TextView) findViewById(R.id.tvGender);
        tvGender.setOnClickListener(clickListener);
        setFocusChangeListener(tvGender);

        View v = findViewById(R.id.rlDayOfBirthday);
        v.setOnClickListener(clickListener);
        setFocusChangeListener(v);

        tvGregorianCalendar = (TextView) findViewById(R.id.tvGregorianCalendar);
        tvTheLunarCalendar = (TextView) findViewById(R.id.tvTheLunarCalendar);

        etRemarkDetail = (EditText) findViewById(R.id.etRemarkDetail);
        etRemarkDetail.addTextChangedListener(textWatcherRemark);

        setFocusChangeListener(etRemarkDetail);

        mRemindTimeView = (RemindTimeView) findViewById(R.id.select_view);
        mCustomTimeView = (CustomTimeView) findViewById(R.id.select_time);

        // The activity is passed four times, once for each listener role. setRemindInfo needs
        // mModifiedRemindInfo, which onCreate sets before this method runs.
        view_remindSetting = new View_RemindSetting();
        View rootView = findViewById(R.id.birthdayRemindSetting);
        view_remindSetting.setRootView(rootView, EditBirthdayDetailActivity.this,
                EditBirthdayDetailActivity.this, EditBirthdayDetailActivity.this,
                EditBirthdayDetailActivity.this);

        view_remindSetting.setRemindInfo(mModifiedRemindInfo);
    }

    @SuppressLint("NewApi")
    private void setData() {
        String resource = getResources().getString(R.string.edit_detail);

        // The title uses the saved name from mInfo, so it does not follow edits to the name field.
        tvTopTitle.setText(String.format(resource, mInfo.getTitle()));

        // An edited portrait takes priority over the stored one. With neither, the button keeps
        // its layout image.
        if (null == mModifiedPortrait) {
            if (null != mPortrait) {
                btnBirthdayIcon.setImageBitmap(BitmapFactory.decodeByteArray(mPortrait, 0,
                        mPortrait.length));
            }
        } else {
            btnBirthdayIcon.setImageBitmap(BitmapFactory.decodeByteArray(mModifiedPortrait, 0,
                    mModifiedPortrait.length));
        }

        etBirthdayName.setText(mModifiedRemindInfo.getTitle());
        setGender(mModifiedRemindInfo.getGender());

        setRemindDateText();

        etRemarkDetail.setText(mModifiedRemindInfo.getRemark());
    }

    /**
     * Maps gender 0, 1 and 2 to the unknown, male and female backgrounds; any other value leaves
     * the background unchanged.
     */
    private void setGender(int gender) {
        switch (gender) {
            case 0:
                tvGender.setBackgroundResource(R.drawable.btn_gender_unknow);
                break;
            case 1:
                tvGender.setBackgroundResource(R.drawable.btn_male);
                break;
            case 2:
                tvGender.setBackgroundResource(R.drawable.btn_female);
                break;
        }
    }

    /**
     * The left view shows the reminder's own calendar and the right view the other one. For a
     * lunar reminder the lunar text is on the left and the Gregorian text on the right. The null
     * check covers calls made before the views are found.
     */
    private void setRemindDateText() {
        if (null == tvGregorianCalendar || null == tvTheLunarCalendar) {
            return;
        }

        String leftFormat;
        String rightFormat;
        if (mModifiedRemindInfo.isLunarCalendar()) {
            leftFormat = mModifiedRemindInfo.getLunarCalendarFormat();
            rightFormat = mModifiedRemindInfo.getNewCalendarFormat();
        } else {
            rightFormat = mModifiedRemindInfo.getLunarCalendarFormat();
            leftFormat = mModifiedRemindInfo.getNewCalendarFormat();
        }

        setRemindDate(tvGregorianCalendar, leftFormat);
        setRemindDate(tvTheLunarCalendar, rightFormat);
    }

    /**
     * An empty or null date hides its view instead of showing blank text.
     */
    private void setRemindDate(TextView tv, String date) {
        if (TextUtils.isEmpty(date)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(date);
        }
    }

    private void saveData() {
        // The calendar-change flag must be computed before copyValue overwrites mInfo, so the
        // update call knows whether the date part changed.
        boolean isSetBaseCalendarInfoModified = !mInfo.getBaseCalendarInfo().equals(
                mModifiedRemindInfo.getBaseCalendarInfo());

        mInfo.copyValue(mModifiedRemindInfo);

        DataController.getInstance().updateRemindItem(this, isSetBaseCalendarInfoModified, mInfo);

        TableRemind tableRemind = new TableRemind();
        // The portrait is written on every save, whether or not it changed. A null edited portrait
        // is passed through as it is.
        tableRemind.updatePortrait(mContext, mInfo.getGuid(), mModifiedPortrait);
    }

    /**
     * The save bar is shown when either the reminder fields or the portrait bytes differ from what
     * was loaded.
     */
    private void setSaveView() {
        int visiblity = View.GONE;
        if (!mModifiedRemindInfo.equals(mInfo)) {
            visiblity = View.VISIBLE;
        } else if (isPortraitModified()) {
            visiblity = View.VISIBLE;
        }
        saveView.setVisibility(visiblity);
    }

    private boolean isPortraitModified() {
        return !Arrays.equals(mPortrait, mModifiedPortrait);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {
            int id = view.getId();
            if (id == R.id.btnTopBack) {
                // Closes the keyboard before leaving or before showing the confirmation dialog.
                InputMethodManager inputMethodManager = (InputMethodManager) EditBirthdayDetailActivity.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager
                        .hideSoftInputFromWindow(view.getWindowToken(), 0);

                // Asks for confirmation only when the reminder fields differ from mInfo. Choice 1
                // saves first; any other choice finishes without saving.
                if (!mInfo.equals(mModifiedRemindInfo)) {
                    SaveConfirmDlg dlg = new SaveConfirmDlg(mContext, "您还未保存，是否保存？",
                            new SaveConfirmDlg.OnSureListener() {

                                @Override
                                public void onSelect(int index) {
                                    if (index == 1) {
                                        saveData();
                                    }
                                    finish();
                                }
                            });

                    dlg.show();
                } else {
                    finish();
                }
            } else if (id == R.id.llSave) {
                saveData();
                finish();
            } else if (id == R.id.rlDayOfBirthday) {
                // Opens the date picker only when neither picker is already on screen, so a second
                // tap cannot stack them.
                if (!mCustomTimeView.isShown()
                        && !mRemindTimeView.isShown()) {

                    EditBirthdayDetailActivity activity = EditBirthdayDetailActivity.this;
                    mRemindTimeView.setParams(mModifiedRemindInfo.getBaseCalendarInfo(),
                            activity);
                    mRemindTimeView.setVisibility(View.VISIBLE);
                }
            } else if (id == R.id.tvGender) {
                // The dialog starts on the current edited gender. A selection updates the copy and
                // the background, and rechecks the save bar.
                GenderDlg dlg = new GenderDlg(mContext, mModifiedRemindInfo.getGender(), new GenderDlg.OnSelectGenderListener() {

                    @Override
                    public void onSelectGender(int gender) {
                        mModifiedRemindInfo.setGender(gender);
                        setGender(gender);

                        setSaveView();
                    }
                });

                dlg.show();
            } else if (id == R.id.btnBirthdayIcon) {
                // The activity is the dialog's listener, so the choice returns through onSelect.
                SetPortraitDialog dialog = new SetPortraitDialog(mContext, EditBirthdayDetailActivity.this);
                dialog.show();
            }
        }
    };
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            // Enforces the length limit. Pasting to 17 characters with the cursor at 17 cuts the
            // text to 14 and clamps the cursor to 14. setText runs this watcher again; that nested
            // call sees 14 characters, skips the cut and records the title.
            Editable editable = etBirthdayName.getText();

            int len = editable.length();

            if (len > EDIT_MAX_LENGTH) {
                int selEndIndex = Selection.getSelectionEnd(editable);
                String str = editable.toString();
                // 截取新字符串
                String newStr = str.substring(0, EDIT_MAX_LENGTH);
                etBirthdayName.setText(newStr);
                editable = etBirthdayName.getText();

                // 新字符串的长度
                int newLen = editable.length();
                // 旧光标位置超过字符串长度
                if (selEndIndex > newLen) {
                    selEndIndex = editable.length();
                }
                // 设置新光标所在的位置
                Selection.setSelection(editable, selEndIndex);
            }

            // The title is stored with surrounding spaces trimmed and read back from the field, so
            // it reflects any truncation.
            if (null == s) {
                mModifiedRemindInfo.setTitle(null);
            } else {
                mModifiedRemindInfo.setTitle(etBirthdayName.getText().toString().trim());
            }

            setSaveView();

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // Typing in a field closes an open date picker.
            if (mRemindTimeView.isShown()) {
                mRemindTimeView.hideView();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * Same as textWatcher for the remark, without a length limit.
     */
    private TextWatcher textWatcherRemark = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            if (null == s) {
                mModifiedRemindInfo.setRemark(null);
            } else {
                mModifiedRemindInfo.setRemark(s.toString().trim());
            }

            setSaveView();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            if (mRemindTimeView.isShown()) {
                mRemindTimeView.hideView();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onBackPressed() {
        // Back first closes an open picker; only when none is open does it leave through the
        // normal back path.
        if (!hideViews()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onSelectReminderDateListener(BaseCalendarInfo baseCalendarInfo) {
        // Invalid dates, as judged by AddDayRemindActivity, are ignored. A valid date is stored
        // with the default reminder hour and minute from DataController.
        if (AddDayRemindActivity.isSelectDateValid(mContext, baseCalendarInfo)) {
            DataController controller = DataController.getInstance();
            int remindHour = controller.getRemindHour(mContext);
            int remindMinute = controller.getRemindMinute(mContext);

            mModifiedRemindInfo.setBaseCalendarInfo(baseCalendarInfo, remindHour, remindMinute);
            // Double-calendar reminding is turned off when the chosen date has no year.
            if (mModifiedRemindInfo.isDoubleCalendar()&&(!baseCalendarInfo.isYearSet())) {
                mModifiedRemindInfo.setIsDoubleCalendar(false);
            }
            setRemindDateText();
            // The reminder-setting panel is told the possibly new calendar type so its options
            // match the date.
            view_remindSetting.setRemindCalander(mModifiedRemindInfo.getCalendarType());
            setSaveView();
        }
    }

    @Override
    public void onRemindChanged(int remindType) {
        setRemindDateText();
        setSaveView();
    }

    @Override
    public void onShowCustomTimeView(final Calendar c, final TextView customTextView) {
        // Remembers which text view should show the chosen time. It closes the keyboard and shows
        // the picker 200 ms later, so the picker does not open under the keyboard.
        if (!mCustomTimeView.isShown()) {
            mTvCustomTime = customTextView;

            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mCustomTimeView.getWindowToken(), 0);

            mCustomTimeView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mCustomTimeView.setParams(c, EditBirthdayDetailActivity.this);
                    mCustomTimeView.setVisibility(View.VISIBLE);
                    // Focus handling is paused while the scroll view scrolls to the bottom to
                    // reveal the picker, and is turned back on in the posted scroll step.
                    mHandleFocus = false;
                    svRoot.post(new Runnable() {

                        @Override
                        public void run() {
                            svRoot.fullScroll(View.FOCUS_DOWN);
                            mHandleFocus = true;
                        }
                    });

                }
            }, 200);
        }
    }

    @Override
    public void onCustomTimeChanged(Calendar c) {
        // Calendar.MONTH counts from zero, so one is added. Month index 2, day 5 at 9:07 gives
        // "<year>-3-5 09:07:00", with seconds always 00.
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);

        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        String customTime = String.format(Locale.getDefault(),
                "%d-%d-%d %02d:%02d:00", year, month, day, hour, minute);

        DataController controller = DataController.getInstance();
        int remindHour = controller.getRemindHour(this);
        int remindMinute = controller.getRemindMinute(this);
        // The custom time is stored with the default reminder hour and minute and the working
        // copy.
        mModifiedRemindInfo.getRemindMode().setCustomMode(customTime, remindHour,
                remindMinute, mModifiedRemindInfo);
        setSaveView();

        if (null != mTvCustomTime) {
            mTvCustomTime.setText(customTime);
        }
    }

    /**
     * Closes at most one picker, the date picker first, and returns whether anything was closed.
     */
    private boolean hideViews() {
        boolean hasHided = true;
        if (mRemindTimeView.isShown()) {
            mRemindTimeView.hideView();
        } else if (mCustomTimeView.isShown()) {
            mCustomTimeView.hideView();
        } else {
            hasHided = false;
        }

        return hasHided;
    }

    /**
     * 增加焦点变化事件
     */
    private void setFocusChangeListener(final View view) {
        // When a registered view gains focus while handling is on, open pickers and the keyboard
        // are closed. After 200 ms the view is clicked, so focusing a row acts like tapping it.
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (mHandleFocus && hasFocus) {
                    hideViews();
                    // 关闭键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    view.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            view.performClick();
                        }
                    }, 200);
                }

            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The id and calendar type come from mInfo and let onCreate find the same stored reminder;
        // the unsaved working copy and both portraits go in with them.
        outState.putString("guid", mInfo.getGuid());
        outState.putInt("calendar_type", mInfo.getBaseCalendarInfo().getCalendarType());

        outState.putParcelable(MODIFIED_BIRTHDAY_INFO, mModifiedRemindInfo);

        outState.putByteArray(SRC_PORTRAIT, mPortrait);
        outState.putByteArray(MODIFIED_PORTRAIT, mModifiedPortrait);
    }

    @Override
    public void onSetFocusChangeEvent(View v) {
        setFocusChangeListener(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // REQUEST_ALBUM is handled as an album result and REQUEST_CAMERA as a camera result.
            // Only REQUEST_CUT, a cropped image, changes the portrait.
            case Utils.REQUEST_ALBUM:
                Utils.processRetFromAlbum(data, this);
                break;
            case Utils.REQUEST_CAMERA:
                Utils.processRetFromCamera(this);
                break;
            case Utils.REQUEST_CUT: {
                // The cropped image is shown right away and kept as compressed bytes at quality
                // 80. Only a non-null image changes the portrait.
                Bitmap bitmap = Utils.getCutImage(data);
                if (null != bitmap) {
                    btnBirthdayIcon.setImageBitmap(bitmap);
                    mModifiedPortrait = Utils.getCompressedBytes(bitmap, 80);

                    setSaveView();
                }

                break;
            }
        }
        // The parent class receives every result, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSelect(boolean isFromCamera) {
        // Starts a camera or album request; its result arrives in onActivityResult.
        if (isFromCamera) {
            Utils.getPicFromCamera(this);
        } else {
            Utils.getPicFromAlbum(this);
        }
    }
}
