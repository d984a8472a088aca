/*
 * Runs the screen for adding a new reminder, which is either a birthday or a memorial day, with
 * one form panel for each and a pair of tabs to switch between them. The addBirthday flag picks
 * which of the two RemindInfo objects every text watcher, picker callback and save step reads and
 * writes, through getCurrentRemindInfo. The date picker, the custom time picker, the gender
 * dialog, the portrait dialog and the two View_RemindSetting blocks all report back to this
 * activity. The activity updates the current info and redraws the date labels. Saving first checks
 * the title and date, then hands the info to DataController. The flag and both infos are kept
 * across recreation and must be restored before the views are built.
 */
package com.nd.birthday.reminder.lib.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.nd.birthday.reminder.lib.R;
import com.nd.birthday.reminder.lib.data.DataController;
import com.nd.birthday.reminder.lib.db.TableRemind;
import com.nd.birthday.reminder.lib.structure.BaseCalendarInfo;
import com.nd.birthday.reminder.lib.structure.BirthdayInfo;
import com.nd.birthday.reminder.lib.structure.MemorialDayInfo;
import com.nd.birthday.reminder.lib.structure.RemindInfo;
import com.nd.birthday.reminder.lib.structure.RemindMode;
import com.nd.birthday.reminder.lib.toolkit.FlurryConst;
import com.nd.birthday.reminder.lib.toolkit.Utils;
import com.nd.birthday.reminder.lib.view.CustomTimeView;
import com.nd.birthday.reminder.lib.view.GenderDlg;
import com.nd.birthday.reminder.lib.view.RemindTimeView;
import com.nd.birthday.reminder.lib.view.SetPortraitDialog;

import java.util.Calendar;
import java.util.Locale;

/**
 * 新增日程页面
 */
@SuppressLint("NewApi")
public class AddDayRemindActivity extends BaseActivity implements View_RemindSetting.OnRemindChanged,
        RemindTimeView.OnSelectReminderDateListener, View_RemindSetting.OnShowCustomTimeViewListener,
        CustomTimeView.OnCustomTimeChangedListener, SetPortraitDialog.OnSelectPortraitListener {

    /**
     * Longest name the name fields keep; onTextChanged cuts any longer text back to this many
     * characters.
     */
    private static final int EDIT_MAX_LENGTH = 14;

    /**
     * Bundle keys used by both onSaveInstanceState and restoreInstanceState, so the two must keep
     * using the same constants.
     */
    private static final String IS_BIRTHDAY = "is_birthday";
    private static final String BIRTHDAY_INFO = "birthday_info";
    private static final String MEMORIALDAY_INFO = "memorialday_info";

    private ImageButton btnBirthdayIcon;
    private EditText etBirthdayName;
    private TextView tvGender;
    private TextView tvGregorianCalendarBirthday;
    private TextView tvTheLunarCalendarBirthday;
    private EditText etRemarkDetailBirthday;

    private ImageButton btnCommemorationDayIcon;
    private EditText etCommemorationDayName;
    private TextView tvGregorianCalendarCommemorationDay;
    private TextView tvTheLunarCalendarCommemorationDay;
    private EditText etRemarkDetailCommemoration;

    private TextView tvTopTitle;

    private Button btnTopBack;
    private Button btnRight;
    private TextView tvBirthday;
    private TextView tvCommemoration;
    private LinearLayout llAddBirthdayRemind;
    private LinearLayout llAddCommemorationRemind;
    private RemindTimeView mRemindTimeViewBirthday;
    private RemindTimeView mRemindTimeViewCommemoration;

    private CustomTimeView mCustomTimeViewBirthday;
    private CustomTimeView mCustomTimeViewCommemoration;

    private TextView mTvCustomTime;

    private View_RemindSetting view_remindSettingB;
    private View_RemindSetting view_remindSettingM;

    private View saveView;

    /**
     * True shows the birthday panel and routes all edits to mBirthdayInfo; false does the same for
     * the memorial panel and mMemorialDayInfo.
     */
    private boolean addBirthday = true;
    /**
     * Compressed bytes of the cropped portrait set in onActivityResult; saveData writes them only
     * when a birthday is saved.
     */
    private byte[] mPortrait;

    /**
     * Both infos live for the whole screen, so switching tabs keeps what was entered on each
     * panel.
     */
    private BirthdayInfo mBirthdayInfo = new BirthdayInfo();
    private MemorialDayInfo mMemorialDayInfo = new MemorialDayInfo();
    private Context mContext;

    private ScrollView svRoot;
    /**
     * Cleared while onShowCustomTimeView scrolls the page, so focus moves caused by that scroll do
     * not close pickers or fire clicks; the posted scroll runnable sets it back.
     */
    private boolean mHandleFocus = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_day_remind);
        mContext = this;

        // Must come before the ini methods, which read addBirthday and the two infos to set up
        // tabs, gender and remind settings.
        restoreInstanceState(savedInstanceState);

        iniTopView();
        iniView();
        iniBirthdayView();
        iniCommemorationView();
        // A date restored with the infos is drawn again.
        setRemindDayChanged();
    }

    /**
     * Looks up the title and tab views; it has to run before iniView, which writes to tvTopTitle,
     * tvBirthday and tvCommemoration.
     */
    private void iniTopView() {
        tvTopTitle = findViewById(R.id.tvTopTitleName);
        btnRight = findViewById(R.id.btnTopRight);
        tvBirthday = findViewById(R.id.tvAddBirthdayRemind);
        tvCommemoration = findViewById(R.id.tvAddcommemorationDayRemind);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setOnClickListener(clickListener);
        btnTopBack = findViewById(R.id.btnTopBack);
        btnTopBack.setOnClickListener(clickListener);
    }

    /**
     * Sets the tabs and panels to match addBirthday, which matters after a restore into the
     * memorial tab; in the birthday case panel visibility is left as the layout declares it.
     */
    private void iniView() {
        svRoot = findViewById(R.id.svRoot);
        llAddBirthdayRemind = findViewById(R.id.llAddBirthdayRemind);
        llAddCommemorationRemind = findViewById(R.id.llAddCommemorationDayRemind);
        if (addBirthday) {
            tvTopTitle.setText(R.string.add_birtday_remind);
            tvBirthday.setBackgroundResource(R.drawable.add_remind_select);
            tvCommemoration.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        } else {
            tvTopTitle.setText(R.string.add_commemorationday_remind);
            tvCommemoration.setBackgroundResource(R.drawable.add_remind_select);
            tvBirthday.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            llAddBirthdayRemind.setVisibility(View.GONE);
            llAddCommemorationRemind.setVisibility(View.VISIBLE);
        }
        tvBirthday.setOnClickListener(clickListener);
        tvCommemoration.setOnClickListener(clickListener);
        // The tabs use the listener that closes the pickers of both panels, since a tab can move
        // focus away from either one.
        setFocusChangeListener(tvBirthday);
        setFocusChangeListener(tvCommemoration);

        saveView = findViewById(R.id.bottomPopup);
        // The shared bottom popup is shown only as a save bar: its remind row is hidden and its
        // save row is wired to the click listener.
        saveView.findViewById(R.id.llRemind).setVisibility(View.GONE);
        saveView.findViewById(R.id.llSave).setVisibility(View.VISIBLE);
        saveView.setVisibility(View.VISIBLE);
        findViewById(R.id.llSave).setOnClickListener(clickListener);

        mRemindTimeViewBirthday = findViewById(R.id.select_view_birthday);
        mRemindTimeViewCommemoration = findViewById(R.id.select_view_commemoration);

        mCustomTimeViewBirthday = findViewById(R.id.select_time_birthday);
        mCustomTimeViewCommemoration = findViewById(R.id.select_time_commemoration);

    }

    /**
     * Wires the birthday panel: name field, gender button, date row, remark field and remind
     * settings, each with the birthday focus listener.
     */
    private void iniBirthdayView() {
        btnBirthdayIcon = findViewById(R.id.btnBirthdayIcon);
        btnBirthdayIcon.setOnClickListener(clickListener);
        etBirthdayName = findViewById(R.id.etBirthdayName);
        etBirthdayName.addTextChangedListener(textWatcher);
        setBirthdayFocusChangeListener(etBirthdayName);

        tvGender = findViewById(R.id.tvGender);
        // Draws the gender restored with the info, or the info's default when nothing was
        // restored.
        setGender(mBirthdayInfo.getGender());
        if (addBirthday) {
            tvGender.setVisibility(View.VISIBLE);
        } else {
            tvGender.setVisibility(View.GONE);
        }
        tvGender.setOnClickListener(clickListener);
        setBirthdayFocusChangeListener(tvGender);

        findViewById(R.id.rlDayOfBirthday).setOnClickListener(clickListener);
        setBirthdayFocusChangeListener(findViewById(R.id.rlDayOfBirthday));
        tvGregorianCalendarBirthday = findViewById(R.id.tvGregorianCalendarBirthday);
        tvTheLunarCalendarBirthday = findViewById(R.id.tvTheLunarCalendarBirthday);
        etRemarkDetailBirthday = findViewById(R.id.birthdayremark).findViewById(R.id.etRemarkDetail);
        etRemarkDetailBirthday.addTextChangedListener(textWatcherRemark);
        setBirthdayFocusChangeListener(etRemarkDetailBirthday);
        // The settings block gets this activity for its listener interfaces and a focus hook, so
        // any view it creates also gets the birthday focus listener.
        view_remindSettingB = new View_RemindSetting();
        View rootView = findViewById(R.id.birthdayRemindSetting);
        view_remindSettingB.setRootView(rootView, this, this, this, new View_RemindSetting.OnSetFocusChange() {

            @Override
            public void onSetFocusChangeEvent(View v) {
                setBirthdayFocusChangeListener(v);
            }
        });
        // A fresh info has no remind mode yet; it gets a new one using the user's default remind
        // hour and minute from DataController.
        if (mBirthdayInfo.getRemindMode() == null) {
            RemindMode remindMode = new RemindMode();
            DataController instance = DataController.getInstance();
            int h = instance.getRemindHour(AddDayRemindActivity.this);
            int m = instance.getRemindMinute(AddDayRemindActivity.this);
            mBirthdayInfo.setRemindMode(remindMode, h, m);
        }
        view_remindSettingB.setRemindInfo(mBirthdayInfo);

    }

    /**
     * Same wiring as iniBirthdayView for the memorial panel, without a gender button and using the
     * memorial focus listener.
     */
    private void iniCommemorationView() {
        btnCommemorationDayIcon = findViewById(R.id.btnCommemorationDayIcon);
        btnCommemorationDayIcon.setOnClickListener(clickListener);
        etCommemorationDayName = findViewById(R.id.etCommemorationDayName);
        etCommemorationDayName.addTextChangedListener(textWatcher);
        setCommemorationFocusChangeListener(etCommemorationDayName);
        findViewById(R.id.rlDayOfCommemorationDay).setOnClickListener(clickListener);
        setCommemorationFocusChangeListener(findViewById(R.id.rlDayOfCommemorationDay));
        tvGregorianCalendarCommemorationDay = findViewById(R.id.tvGregorianCalendarCommemoration);
        tvTheLunarCalendarCommemorationDay = findViewById(R.id.tvTheLunarCalendarCommemoration);
        etRemarkDetailCommemoration = findViewById(R.id.commemorationdayOtherRemark).findViewById(R.id.etRemarkDetail);
        etRemarkDetailCommemoration.addTextChangedListener(textWatcherRemark);
        setCommemorationFocusChangeListener(etRemarkDetailCommemoration);
        view_remindSettingM = new View_RemindSetting();
        View rootView = findViewById(R.id.commemorationdayRemindSetting);
        // The hook gives views created inside the memorial settings block the memorial focus
        // listener.
        view_remindSettingM.setRootView(rootView, this, this, this, new View_RemindSetting.OnSetFocusChange() {

            @Override
            public void onSetFocusChangeEvent(View v) {
                setCommemorationFocusChangeListener(v);
            }
        });
        if (mMemorialDayInfo.getRemindMode() == null) {
            RemindMode remindMode = new RemindMode();
            DataController instance = DataController.getInstance();
            int h = instance.getRemindHour(this);
            int m = instance.getRemindMinute(this);
            mMemorialDayInfo.setRemindMode(remindMode, h, m);
        }
        view_remindSettingM.setRemindInfo(mMemorialDayInfo);
    }

    /**
     * Adds the current info through DataController; callers run canSave first, so the info always
     * has a title and a date here.
     */
    private void saveData() {
        RemindInfo info = getCurrentRemindInfo();
        DataController.getInstance().addRemindItem(mContext, info);

        // type 1 is a birthday, the only kind that carries a portrait
        if (info.getType() == 1) {
            // The portrait is stored on its own under the info's guid, after the item itself has
            // been added.
            if (mPortrait != null) {
                TableRemind r = new TableRemind();
                r.updatePortrait(mContext, info.getGuid(), mPortrait);
            }
        }
    }

    private RemindInfo getCurrentRemindInfo() {
        return addBirthday ? mBirthdayInfo : mMemorialDayInfo;
    }

    /**
     * Returns true only when the current info has a non-empty title and a date; otherwise it shows
     * one toast and returns false.
     */
    private boolean canSave() {
        boolean result = false;

        RemindInfo info = getCurrentRemindInfo();
        boolean isTitleSet = !TextUtils.isEmpty(info.getTitle());
        boolean isCalendarSet = info.getBaseCalendarInfo() != null;

        if (!isTitleSet) {
            // With neither a title nor a date the tip asks for both; with only the date set it
            // asks for the name alone.
            String tip = isCalendarSet ? "请先设置名称" : "请先设置名称和时间";
            Toast.makeText(mContext, tip, Toast.LENGTH_SHORT).show();
        } else if (!isCalendarSet) {
            String tip = "请先设置时间";
            Toast.makeText(mContext, tip, Toast.LENGTH_SHORT).show();
         } else {
            result = true;
        }

        return result;
    }

    /**
     * 设置性别选择按钮样式
     *
     * @param value
     */
    private void setGender(int value) {
        mBirthdayInfo.setGender(value);
        switch (value) {
            case 0:
                tvGender.setTag(0);
                tvGender.setBackgroundResource(R.drawable.btn_gender_unknow);
                break;

            case 1:
                tvGender.setTag(1);
                tvGender.setBackgroundResource(R.drawable.btn_male);
                break;

            case 2:
                tvGender.setTag(2);
                tvGender.setBackgroundResource(R.drawable.btn_female);
                break;

            default:
                break;
        }
    }

    /**
     * Redraws the date labels of the visible panel only; when the info has no date yet, the labels
     * keep their current text.
     */
    private void setRemindDayChanged() {
        RemindInfo info = getCurrentRemindInfo();
        BaseCalendarInfo calendarInfo = info.getBaseCalendarInfo();
        if (calendarInfo != null) {
            String leftFormat;
            String rightFormat;
            // The left label shows the calendar the date was picked in and the right one shows the
            // other. For example, a lunar date puts the lunar text on the left view even though
            // its field is named for the Gregorian one.
            if (calendarInfo.isLunarCalendar()) {
                leftFormat = calendarInfo.getLunarCalendarFormat();
                rightFormat = calendarInfo.getNewCalendarFormat();
            } else {
                rightFormat = calendarInfo.getLunarCalendarFormat();
                leftFormat = calendarInfo.getNewCalendarFormat();
            }

            if (addBirthday) {
                setRemindDate(tvGregorianCalendarBirthday, leftFormat);
                setRemindDate(tvTheLunarCalendarBirthday, rightFormat);
            } else {
                setRemindDate(tvGregorianCalendarCommemorationDay, leftFormat);
                setRemindDate(tvTheLunarCalendarCommemorationDay, rightFormat);
            }
        }
    }

    /**
     * Empty or null text hides the label instead of showing a blank line; a null view is ignored.
     */
    private void setRemindDate(TextView tv, String text) {
        if (tv != null) {
            if (TextUtils.isEmpty(text)) {
                tv.setVisibility(View.GONE);
            } else {
                tv.setVisibility(View.VISIBLE);
                tv.setText(text);
            }
        }
    }

    // 编辑框监听事件
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            RemindInfo info = getCurrentRemindInfo();
            EditText editText = addBirthday ? etBirthdayName : etCommemorationDayName;
            Editable editable = editText.getText();
            int len = editable.length();
            // For example, pasting to reach 17 characters with the cursor at 17 cuts the text to
            // 14 and moves the cursor to 14. setText runs this watcher again, but at 14 characters
            // no further cut happens.
            if (len > EDIT_MAX_LENGTH) {
                int selEndIndex = Selection.getSelectionEnd(editable);
                String newStr = editable.toString().substring(0, EDIT_MAX_LENGTH);
                editText.setText(newStr);
                editable = editText.getText();

                int newLen = editable.length();
                if (selEndIndex > newLen) {
                    selEndIndex = editable.length();
                }
                Selection.setSelection(editable, selEndIndex);
            }
            // The stored title is trimmed, so a name of only spaces counts as empty in canSave.
            info.setTitle(editText.getText().toString().trim());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Both remark fields share this watcher; it writes the trimmed text to whichever info is
     * current.
     */
    private TextWatcher textWatcherRemark = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            RemindInfo info = getCurrentRemindInfo();
            info.setRemark(s.toString().trim());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Handles every clickable view on the screen, dispatching on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btnTopBack) {
                // The keyboard is hidden before finish so it does not stay up over the previous
                // screen.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                finish();
            } else if (id == R.id.tvAddBirthdayRemind) {
                tvTopTitle.setText(R.string.add_birtday_remind);
                tvBirthday.setBackgroundResource(R.drawable.add_remind_select);
                tvCommemoration.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                llAddBirthdayRemind.setVisibility(View.VISIBLE);
                llAddCommemorationRemind.setVisibility(View.GONE);
                tvGender.setVisibility(View.VISIBLE);

                // The memorial custom time view is closed before switching, then the flag changes
                // and the labels are redrawn from the birthday info.
                if (mCustomTimeViewCommemoration.isShown()) {
                    mCustomTimeViewCommemoration.hideView();
                }

                addBirthday = true;
                setRemindDayChanged();
            } else if (id == R.id.tvAddcommemorationDayRemind) {
                tvTopTitle.setText(R.string.add_commemorationday_remind);
                tvCommemoration.setBackgroundResource(R.drawable.add_remind_select);
                tvBirthday.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                llAddBirthdayRemind.setVisibility(View.GONE);
                llAddCommemorationRemind.setVisibility(View.VISIBLE);

                // Mirror of the birthday tab: the birthday custom time view is closed, then the
                // memorial info is selected and drawn.
                if (mCustomTimeViewBirthday.isShown()) {
                    mCustomTimeViewBirthday.hideView();
                }

                addBirthday = false;
                setRemindDayChanged();
            } else if (id == R.id.btnTopRight) {
                Intent intent = new Intent();
                intent.setClass(mContext, ImportDataActivity.class);
                startActivity(intent);
            } else if (id == R.id.rlDayOfBirthday) {
                // The picker opens only if not already shown, seeded with the current date, which
                // is null until one is picked; the choice returns through
                // onSelectReminderDateListener.
                if (!mRemindTimeViewBirthday.isShown()) {
                    AddDayRemindActivity activity = AddDayRemindActivity.this;
                    mRemindTimeViewBirthday.setParams(getCurrentRemindInfo().getBaseCalendarInfo(), activity);
                    mRemindTimeViewBirthday.setVisibility(View.VISIBLE);
                }
            } else if (id == R.id.rlDayOfCommemorationDay) {
                if (!mRemindTimeViewCommemoration.isShown()) {
                    AddDayRemindActivity activity = AddDayRemindActivity.this;
                    mRemindTimeViewCommemoration.setParams(getCurrentRemindInfo().getBaseCalendarInfo(), activity);
                    mRemindTimeViewCommemoration.setVisibility(View.VISIBLE);
                }
            } else if (id == R.id.tvGender) {
                // The dialog opens on the stored gender and passes the choice to setGender.
                GenderDlg dlg = new GenderDlg(mContext, mBirthdayInfo.getGender(), new GenderDlg.OnSelectGenderListener() {

                    @Override
                    public void onSelectGender(int gender) {
                        setGender(gender);
                    }
                });
                dlg.show();
            } else if (id == R.id.btnBirthdayIcon) {
                // The dialog reports the source through onSelect; the picture then comes back
                // through onActivityResult.
                SetPortraitDialog dialog = new SetPortraitDialog(mContext, AddDayRemindActivity.this);
                dialog.show();

            } else if (id == R.id.btnCommemorationDayIcon) {
            } else if (id == R.id.llSave) {
                // When canSave fails, its toast is the only effect and the screen stays open; on
                // success an analytics event for the reminder kind is logged before saving and
                // closing.
                if (canSave()) {
                    String event = addBirthday ? FlurryConst.ADD_BIRTHDAY : FlurryConst.ADD_MEMORIAL_DAY;
                    FlurryAgent.logEvent(event);
                    saveData();
                    finish();
                }

            }
        }
    };

    @Override
    public void onSelectReminderDateListener(BaseCalendarInfo calendarInfo) {
        if (addBirthday) {
            if (isSelectDateValid(mContext, calendarInfo)) {
                RemindInfo info = getCurrentRemindInfo();
                DataController instance = DataController.getInstance();
                int h = instance.getRemindHour(mContext);
                int m = instance.getRemindMinute(mContext);
                info.setBaseCalendarInfo(calendarInfo, h, m);

                view_remindSettingB.setRemindCalander(info.getCalendarType());
                setRemindDayChanged();
            }
        } else {
            RemindInfo info = getCurrentRemindInfo();
            DataController instance = DataController.getInstance();
            int h = instance.getRemindHour(mContext);
            int m = instance.getRemindMinute(mContext);
            info.setBaseCalendarInfo(calendarInfo, h, m);
            view_remindSettingM.setRemindCalander(info.getCalendarType());
            setRemindDayChanged();
        }
    }

    /**
     * Rejects, with a toast, a date with a year that lies after today; a date without a year, or
     * one that is today or earlier, returns true.
     */
    public static boolean isSelectDateValid(Context ctx, BaseCalendarInfo calendarInfo) {
        boolean result = false;

        if (calendarInfo.isYearSet()) {
            BaseCalendarInfo newCalendar;
            if (calendarInfo.isLunarCalendar()) {
                // A lunar date is converted to Gregorian on the result of cloneObj rather than on
                // calendarInfo itself, so the date comparison uses real calendar days.
                newCalendar = calendarInfo.cloneObj().changeCalendarType();
            } else {
                newCalendar = calendarInfo;
            }
            Calendar selectDay = Calendar.getInstance();
            selectDay.clear();
            // The month object counts from 1 while Calendar counts from 0, hence the minus one.
            selectDay.set(newCalendar.getYear(), newCalendar.getMonth().getMonth() - 1, newCalendar.getDay());

            Calendar today = Calendar.getInstance();
            int todayYear = today.get(Calendar.YEAR);
            int todayMonth = today.get(Calendar.MONTH);
            int todayDay = today.get(Calendar.DATE);
            // Resetting today to midnight makes the test compare days only. Picking today is
            // therefore accepted, and tomorrow is rejected.
            today.clear();
            today.set(todayYear, todayMonth, todayDay);

            if (selectDay.after(today)) {
                Toast.makeText(ctx, "出生日期不可能比当前日期大", Toast.LENGTH_SHORT).show();
                return result;
            }
        }

        result = true;
        return result;
    }

    /**
     * A change in the remind settings may change the date text, so both labels are drawn again.
     */
    @Override
    public void onRemindChanged(int remindType) {
        setRemindDayChanged();
    }

    @Override
    public void onShowCustomTimeView(Calendar c, final TextView tv) {
        if (addBirthday) {
            if (!mCustomTimeViewBirthday.isShown()) {
                mTvCustomTime = tv;
                mCustomTimeViewBirthday.setParams(c, AddDayRemindActivity.this);
                mCustomTimeViewBirthday.setVisibility(View.VISIBLE);
            }
        } else {
            if (!mCustomTimeViewCommemoration.isShown()) {
                mTvCustomTime = tv;
                mCustomTimeViewCommemoration.setParams(c, AddDayRemindActivity.this);
                mCustomTimeViewCommemoration.setVisibility(View.VISIBLE);
            }
        }

        // Focus handling is paused, and the page is scrolled to the bottom after layout so the
        // newly shown view is in sight; the flag is turned back on once the scroll has run.
        mHandleFocus = false;
        svRoot.post(new Runnable() {

            @Override
            public void run() {
                svRoot.fullScroll(View.FOCUS_DOWN);
                mHandleFocus = true;
            }
        });

    }

    @Override
    public void onCustomTimeChanged(Calendar c) {
        RemindInfo info = getCurrentRemindInfo();

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        String text = String.format(Locale.getDefault(), "%d-%d-%d %02d:%02d:00", year, month, day, hour, minute);

        DataController instance = DataController.getInstance();
        int h = instance.getRemindHour(this);
        int m = instance.getRemindMinute(this);
        info.getRemindMode().setCustomMode(text, h, m, info);
        // Null until onShowCustomTimeView has run; once set, the label shows the same text that
        // was stored.
        if (mTvCustomTime != null) {
            mTvCustomTime.setText(text);
        }
    }

    @Override
    public void onBackPressed() {
        if (mRemindTimeViewBirthday.isShown()) {
            mRemindTimeViewBirthday.hideView();
            return;
        }

        if (mRemindTimeViewCommemoration.isShown()) {
            mRemindTimeViewCommemoration.hideView();
            return;
        }

        super.onBackPressed();
    }

    /**
     * A null bundle means a fresh start, so the defaults set at the field declarations stay in
     * place.
     */
    private void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            addBirthday = savedInstanceState.getBoolean(IS_BIRTHDAY);
            mBirthdayInfo = savedInstanceState.getParcelable(BIRTHDAY_INFO);
            mMemorialDayInfo = savedInstanceState.getParcelable(MEMORIALDAY_INFO);
        }
    }

    /**
     * Saves the tab flag and both infos so a recreated screen restores both panels, not just the
     * visible one.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(IS_BIRTHDAY, addBirthday);
        outState.putParcelable(BIRTHDAY_INFO, mBirthdayInfo);
        outState.putParcelable(MEMORIALDAY_INFO, mMemorialDayInfo);
    }

    /**
     * Closes whichever birthday pickers are open; it is called when a birthday field gains focus.
     */
    private void hideBirthdayViews() {
        if (mRemindTimeViewBirthday.isShown()) {
            mRemindTimeViewBirthday.hideView();
        }
        if (mCustomTimeViewBirthday.isShown()) {
            mCustomTimeViewBirthday.hideView();
        }
    }

    /**
     * When a birthday view gains focus, the birthday pickers close and the keyboard hides. After
     * 200 ms the view is clicked, so a tap that only moved focus still runs the view's click
     * action, such as opening the date picker.
     */
    private void setBirthdayFocusChangeListener(final View view) {
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(final View v, boolean hasFocus) {
                if (mHandleFocus) {
                    if (hasFocus) {
                        hideBirthdayViews();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        v.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                v.performClick();
                            }
                        }, 200);
                    }
                }

            }
        });
    }

    /**
     * Closes whichever memorial pickers are open; it is called when a memorial view gains focus.
     */
    private void hideCommemorationViews() {
        if (mRemindTimeViewCommemoration.isShown()) {
            mRemindTimeViewCommemoration.hideView();
        }
        if (mCustomTimeViewCommemoration.isShown()) {
            mCustomTimeViewCommemoration.hideView();
        }
    }

    /**
     * Same behaviour as the birthday focus listener, closing only the memorial pickers.
     */
    private void setCommemorationFocusChangeListener(final View view) {
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(final View v, boolean hasFocus) {
                if (mHandleFocus) {
                    if (hasFocus) {
                        hideCommemorationViews();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                        v.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                v.performClick();
                            }
                        }, 200);
                    }
                }

            }
        });
    }

    /**
     * Used on the tabs, which sit above both panels, so it closes the pickers of both before
     * hiding the keyboard and clicking.
     */
    private void setFocusChangeListener(final View view) {
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(final View v, boolean hasFocus) {

                if (mHandleFocus) {
                    if (hasFocus) {
                        hideBirthdayViews();
                        hideCommemorationViews();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                        v.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                v.performClick();
                            }
                        }, 200);
                    }
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case Utils.REQUEST_ALBUM:
                Utils.processRetFromAlbum(data, this);

                break;
            case Utils.REQUEST_CAMERA:
                Utils.processRetFromCamera(this);

                break;
            case Utils.REQUEST_CUT:
                Bitmap bmp = Utils.getCutImage(data);
                if (bmp != null) {
                    btnBirthdayIcon.setImageBitmap(bmp);
                    mPortrait = Utils.getCompressedBytes(bmp, 80);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSelect(boolean selectFromCamera) {
        if (selectFromCamera) {
            Utils.getPicFromCamera(this);
        } else {
            Utils.getPicFromAlbum(this);
        }
    }
}
