/*
 * Edits one stored memorial-day record and saves the result through DataController. onCreate finds
 * the record by guid and calendar type, then works on a separate copy, mModifiedRemindInfo, while
 * mInfo stays the unchanged baseline. Every text watcher and picker callback writes into the copy
 * and then calls setSaveView, which shows the save bar only while the copy differs from mInfo.
 * Saving copies the edited values into mInfo before handing it to DataController. The date picker
 * and custom-time picker slide in over the form; the back key closes an open picker before it
 * leaves the page, and focus handling is paused while the form scrolls.
 */
package com.nd.birthday.reminder.lib.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nd.birthday.reminder.lib.R;
import com.nd.birthday.reminder.lib.data.DataController;
import com.nd.birthday.reminder.lib.structure.BaseCalendarInfo;
import com.nd.birthday.reminder.lib.structure.MemorialDayInfo;
import com.nd.birthday.reminder.lib.structure.RemindInfo;
import com.nd.birthday.reminder.lib.view.CustomTimeView;
import com.nd.birthday.reminder.lib.view.RemindTimeView;
import com.nd.birthday.reminder.lib.view.SaveConfirmDlg;

import java.util.Calendar;
import java.util.List;

/**
 * 修改纪念日详情页
 */
public class EditCommemorationDetailActivity extends BaseActivity implements RemindTimeView.OnSelectReminderDateListener,
        View_RemindSetting.OnRemindChanged, View_RemindSetting.OnShowCustomTimeViewListener,
        CustomTimeView.OnCustomTimeChangedListener, View_RemindSetting.OnSetFocusChange {
    /** 保存编辑对象key */
    private static final String MODIFIED_MEMORIALDAY_INFO = "modified_memorialday_info";
    /** 原remindInfo对象 */
    private MemorialDayInfo mInfo;
    /** 修改的remindInfo对象 */
    private MemorialDayInfo mModifiedRemindInfo;
    /** 控件：保存 */
    private View saveView;
    /** 头部标题 */
    private TextView tvTopTitle;
    /** 纪念日图标 */
    private ImageButton btnCommemorationDayIcon;
    /** 公历**年**月**日**:**:**周* */
    private TextView tvGregorianCalendar;
    /** 农历**年**月** */
    private TextView tvTheLunarCalendar;
    /** 纪念日名字 */
    private EditText etCommemorationDayName;
    /** 备注内容 */
    private EditText etRemarkDetail;
    /** 输入长度最大值 */
    private static final int EDIT_MAX_LENGTH = 14;
    /** Root容器 */
    private ScrollView svRoot;
    /** 提醒时间选择控件 */
    private RemindTimeView mRemindTimeView;
    /** 日期选择控件 */
    private CustomTimeView mCustomTimeView;
    /** 控件：添加提醒 */
    private View_RemindSetting view_remindSetting;
    /** 自定义日期TextView对象 */
    private TextView mTvCustomTime;
    /**
     * Held so the anonymous click listener can pass this activity to SaveConfirmDlg.
     */
    private Context mContext;
    /** 是否控制Focus，滚动动画期间不控制Focus */
    private boolean mHandleFocus = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Defaults to 1 when the starting intent carries no calendar_type extra.
        int calendar_type;
        String guid;
        // On first launch the keys come from the intent; after recreation they come from the
        // bundle written in onSaveInstanceState.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            guid = intent.getStringExtra("guid");
            calendar_type = intent.getIntExtra("calendar_type", 1);
        } else {
            guid = savedInstanceState.getString("guid");
            calendar_type = savedInstanceState.getInt("calendar_type");
        }
        // A guid can map to several records, one per calendar type, so the record whose type
        // matches is chosen. The guid and type must name an existing record, and the cast assumes
        // that record is a MemorialDayInfo.
        List<RemindInfo> list = DataController.getInstance().getRemindInfo(guid);
        for (RemindInfo info : list) {
            if (info.getBaseCalendarInfo().getCalendarType() == calendar_type) {
                mInfo = (MemorialDayInfo) info;
                break;
            }
        }
        // A fresh start edits a copy made by cloneObj. A recreated activity restores the parcelled
        // edited copy instead, so unsaved edits survive, while mInfo is reloaded from storage as
        // the baseline.
        if (savedInstanceState == null) {
            mModifiedRemindInfo = (MemorialDayInfo) mInfo.cloneObj();
        } else {
            mModifiedRemindInfo = savedInstanceState.getParcelable(MODIFIED_MEMORIALDAY_INFO);
        }
        // The layout must be set before the init methods call findViewById.
        setContentView(R.layout.edit_commemoration_detail);
        // 初始化View
        iniTopView();
        iniCommemorationView();
        setData();

    }

    /**
     * 初始化顶层View
     */
    private void iniTopView() {
        tvTopTitle = (TextView) findViewById(R.id.tvTopTitleName);
        findViewById(R.id.btnTopBack).setOnClickListener(clickListener);
        // The right-hand top button has no use on this page but keeps its space.
        findViewById(R.id.btnTopRight).setVisibility(View.INVISIBLE);
    }

    /**
     * 初始化纪念日内容View
     */
    private void iniCommemorationView() {
        // 滚动层
        svRoot = (ScrollView) findViewById(R.id.svRoot);
        // 保存提示窗
        saveView = findViewById(R.id.bottomPopup);
        // 显示保存提示，隐藏提醒按钮
        saveView.findViewById(R.id.llRemind).setVisibility(View.GONE);
        // Inside the bottom bar, the save row is shown and the remind row is hidden. The whole bar
        // stays hidden until setSaveView sees a difference.
        saveView.findViewById(R.id.llSave).setVisibility(View.VISIBLE);
        saveView.setVisibility(View.GONE);
        findViewById(R.id.llSave).setOnClickListener(clickListener);
        // 圆形纪念日图标
        btnCommemorationDayIcon = (ImageButton) findViewById(R.id.btnCommemorationDayIcon);
        btnCommemorationDayIcon.setOnClickListener(clickListener);
        // 纪念日名字编辑框
        etCommemorationDayName = (EditText) findViewById(R.id.etCommemorationDayName);
        etCommemorationDayName.addTextChangedListener(textWatcherName);
        // Focusing the name field closes any open picker, hides the keyboard, and replays the
        // focus as a click.
        setFocusChangeListener(etCommemorationDayName);
        // 纪念日日期
        findViewById(R.id.rlDayOfCommemorationDay).setOnClickListener(clickListener);
        setFocusChangeListener(findViewById(R.id.rlDayOfCommemorationDay));
        // 公历日期
        tvGregorianCalendar = (TextView) findViewById(R.id.tvGregorianCalendar);
        // 农历日期
        tvTheLunarCalendar = (TextView) findViewById(R.id.tvTheLunarCalendar);
        // 提醒部分
        View mRemindView = findViewById(R.id.commemorationdayRemindSetting);
        // 备注内容
        etRemarkDetail = (EditText) findViewById(R.id.etRemarkDetail);
        etRemarkDetail.addTextChangedListener(textWatcherRemark);
        setFocusChangeListener(etRemarkDetail);
        // The remind section gets this activity as all four listeners. It is given
        // mModifiedRemindInfo, not mInfo.
        view_remindSetting = new View_RemindSetting();
        view_remindSetting.setRootView(mRemindView, this, this, this, this);
        view_remindSetting.setRemindInfo(mModifiedRemindInfo);

        // 提醒时间选择控件
        mRemindTimeView = (RemindTimeView) findViewById(R.id.select_view);
        // 日期选择
        mCustomTimeView = (CustomTimeView) findViewById(R.id.select_time);
    }

    /**
     * 显示界面内容
     */
    @SuppressLint("NewApi")
    private void setData() {
        // The header uses the original title, so it keeps showing the name being edited even while
        // the field changes.
        tvTopTitle.setText(String.format(getResources().getString(R.string.edit_detail), mInfo.getTitle()));
        // setText fires textWatcherName, which writes the title back and calls setSaveView. This
        // is why setData runs after the watchers and saveView are set up.
        etCommemorationDayName.setText(mModifiedRemindInfo.getTitle());
        setRemindDateText();
        etRemarkDetail.setText(mModifiedRemindInfo.getRemark());
    }

    /**
     * 修改后设置提示时间
     */
    private void setRemindDateText() {
        // Guards calls that could arrive before iniCommemorationView has found the views.
        if (tvGregorianCalendar != null && tvTheLunarCalendar != null) {
            String leftFormat;
            String rightFormat;
            // The top row always shows the record's primary calendar. For a lunar record,
            // tvGregorianCalendar shows the lunar text and tvTheLunarCalendar shows the solar
            // text.
            if (mModifiedRemindInfo.isLunarCalendar()) {
                leftFormat = mModifiedRemindInfo.getLunarCalendarFormat();
                rightFormat = mModifiedRemindInfo.getNewCalendarFormat();
            } else {
                leftFormat = mModifiedRemindInfo.getNewCalendarFormat();
                rightFormat = mModifiedRemindInfo.getLunarCalendarFormat();
            }
            setRemindDate(tvGregorianCalendar, leftFormat);
            setRemindDate(tvTheLunarCalendar, rightFormat);
        }
    }

    /**
     * 设置提示时间
     */
    private void setRemindDate(TextView tvCalendar, String date) {
        // A row whose format is empty is removed from the layout rather than left blank.
        if (TextUtils.isEmpty(date)) {
            tvCalendar.setVisibility(View.GONE);
        } else {
            tvCalendar.setVisibility(View.VISIBLE);
            tvCalendar.setText(date);
        }
    }

    /**
     * 保存修改
     */
    private void saveData() {
        // 判断是否修改了日期，true表示修改
        boolean isDateChanged = !mInfo.getBaseCalendarInfo().equals(mModifiedRemindInfo.getBaseCalendarInfo());
        // isDateChanged has to be computed first, because after copyValue the two calendar infos
        // compare as equal.
        mInfo.copyValue(mModifiedRemindInfo);
        // The flag tells DataController whether the date itself moved, not just the name, remark
        // or reminder.
        DataController.getInstance().updateRemindItem(this, isDateChanged, mInfo);
    }

    /**
     * 设置保存控件
     */
    private void setSaveView() {
        // Relies on MemorialDayInfo.equals. Undoing an edit back to the original values hides the
        // bar again.
        int resultVisibility = mModifiedRemindInfo.equals(mInfo) ? View.GONE : View.VISIBLE;
        saveView.setVisibility(resultVisibility);
    }

    /**
     * 纪念日名字输入监听
     */
    private TextWatcher textWatcherName = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // The text is read from the field, not from s, because setText below replaces the
            // Editable.
            Editable editable = etCommemorationDayName.getText();
            int len = editable.length();
            // With 15 characters, the text is cut to the first 14. setText calls this watcher
            // again with 14 characters, which skips truncation. The old caret end of 15 is then
            // clamped to 14 and reapplied to the new Editable.
            if (len > EDIT_MAX_LENGTH) {
                int selEndIndex = Selection.getSelectionEnd(editable);
                String newStr = editable.toString().substring(0, EDIT_MAX_LENGTH);

                etCommemorationDayName.setText(newStr);
                editable = etCommemorationDayName.getText();
                int newLen = editable.length();
                if (selEndIndex > newLen) {
                    selEndIndex = editable.length();
                }
                Selection.setSelection(editable, selEndIndex);
            }
            if (s == null) {
                mModifiedRemindInfo.setTitle(null);
            } else {
                // The title is stored trimmed, so typing "abc " after "abc" leaves the copy
                // unchanged and the save bar does not appear.
                mModifiedRemindInfo.setTitle(etCommemorationDayName.getText().toString().trim());
            }
            setSaveView();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * 备注输入监听
     */
    private TextWatcher textWatcherRemark = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s == null) {
                mModifiedRemindInfo.setRemark(null);
            } else {
                // The remark is trimmed the same way as the title.
                mModifiedRemindInfo.setRemark(s.toString().trim());
            }
            setSaveView();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 返回键先收起显示中的选择控件，没有显示的控件时才关闭页面
     */
    @Override
    public void onBackPressed() {
        // When a picker was open, this press only closes it.
        boolean isViewsHided = hideViews();
        if (!isViewsHided) {
            super.onBackPressed();
        }
    }

    /**
     * 选则提醒时间回调
     * 
     * @param calendarInfo
     *            选择时间
     */
    @Override
    public void onSelectReminderDateListener(BaseCalendarInfo calendarInfo) {
        DataController mDataController = DataController.getInstance();
        // The chosen date is combined with the app-wide remind hour and minute from
        // DataController, not with any time from the picker.
        int hour = mDataController.getRemindHour(this);
        int minute = mDataController.getRemindMinute(this);
        mModifiedRemindInfo.setBaseCalendarInfo(calendarInfo, hour, minute);

        // A date without a year can no longer keep the double-calendar setting, so it is switched
        // off.
        if (mModifiedRemindInfo.isDoubleCalendar() && !calendarInfo.isYearSet()) {
            mModifiedRemindInfo.setIsDoubleCalendar(false);
        }

        setRemindDateText();
        // The remind section is told the possibly changed calendar type so its options match the
        // new date.
        view_remindSetting.setRemindCalander(mModifiedRemindInfo.getCalendarType());
        setSaveView();
    }

    /**
     * 选择提醒方式回调
     * 
     * @param type
     */
    @Override
    public void onRemindChanged(int type) {
        // The remind section has already updated the copy, so here only the date rows and save bar
        // are refreshed.
        setRemindDateText();
        setSaveView();
    }

    /**
     * 自定义时间选择
     */
    @Override
    public void onShowCustomTimeView(final Calendar c, TextView tv) {
        // Repeated requests while the picker is open are ignored.
        if (mCustomTimeView.isShown()) {
            return;
        }
        // Kept so onCustomTimeChanged can write the chosen time back into the caller's text view.
        mTvCustomTime = tv;

        // 收键盘
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden first, and the picker appears 200 ms later.
        inputManager.hideSoftInputFromWindow(mCustomTimeView.getWindowToken(), 0);
        // 延迟显示控件
        mCustomTimeView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCustomTimeView.setParams(c, EditCommemorationDetailActivity.this);
                mCustomTimeView.setVisibility(View.VISIBLE);

                // 禁用Focus
                mHandleFocus = false;
                // 控件显示后再滚动到底部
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

    /**
     * 自定义时间选中回调
     * 
     * @param c
     */
    @Override
    public void onCustomTimeChanged(Calendar c) {
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based. Month 2, day 5, hour 9 and minute 7 give "-3-5 09:07:00";
        // only hour and minute are zero-padded, and seconds are always 00.
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        String date = String.format("%d-%d-%d %02d:%02d:00", year, month, day, hour, minute);
        DataController mDataController = DataController.getInstance();
        int remindHour = mDataController.getRemindHour(this);
        int remindMinute = mDataController.getRemindMinute(this);
        // The custom time is stored along with the default remind hour and minute, and the copy
        // itself is passed in.
        mModifiedRemindInfo.getRemindMode().setCustomMode(date, remindHour, remindMinute, mModifiedRemindInfo);
        setSaveView();
        // Null if onShowCustomTimeView has not run yet.
        if (mTvCustomTime != null) {
            mTvCustomTime.setText(date);
        }
    }

    /**
     * 控件点击事件处理类
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.btnTopBack) {
                // 收键盘
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // 检查有没有修改保存
                if (!mInfo.equals(mModifiedRemindInfo)) {
                    SaveConfirmDlg dlg = new SaveConfirmDlg(mContext, "您还未保存，是否保存？",
                            new SaveConfirmDlg.OnSureListener() {
                                @Override
                                public void onSelect(int type) {
                                    if (type == 1) {
                                        saveData();
                                    }
                                    finish();
                                }
                            });
                    dlg.show();
                } else {
                    finish();
                }
            } else if (viewId == R.id.llSave) {
                // The save bar is visible only when something changed, so this saves without
                // comparing again.
                saveData();
                finish();
            } else if (viewId == R.id.rlDayOfCommemorationDay) {
                // Opening the date picker is blocked while either picker is already on screen.
                if (mCustomTimeView.isShown() || mRemindTimeView.isShown()) {
                    return;
                }
                // 初始化
                mRemindTimeView.setParams(mModifiedRemindInfo.getBaseCalendarInfo(),
                        EditCommemorationDetailActivity.this);
                mRemindTimeView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * 隐藏所有控件
     * 
     * @return 是否有显示时被隐藏
     */
    private boolean hideViews() {
        // Closes at most one picker per call, with the date picker checked first. Returns false
        // only when neither is shown.
        if (mRemindTimeView.isShown()) {
            mRemindTimeView.hideView();
        } else if (mCustomTimeView.isShown()) {
            mCustomTimeView.hideView();
        } else {
            return false;
        }
        return true;
    }

    /**
     * 设置控件的FocusChange事件
     * 
     * @param view
     */
    private void setFocusChangeListener(View view) {
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(final View v, boolean hasFocus) {
                // Only gaining focus counts, and only outside the scroll window set in
                // onShowCustomTimeView.
                if (mHandleFocus && hasFocus) {
                    // 收控件
                    hideViews();
                    // 收键盘
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // 触发焦点点击事件
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            v.performClick();
                        }
                    }, 200);
                }
            }
        });
    }

    /**
     * 保存对象至bundle
     * 
     * @param outState
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the keys for finding mInfo again are saved, plus the whole edited copy. The
        // original is reloaded from DataController on restore.
        outState.putString("guid", mInfo.getGuid());
        outState.putInt("calendar_type", mInfo.getBaseCalendarInfo().getCalendarType());
        outState.putParcelable(MODIFIED_MEMORIALDAY_INFO, mModifiedRemindInfo);
    }

    /**
     * 控件添加Focus事件
     */
    @Override
    public void onSetFocusChangeEvent(View view) {
        // Lets View_RemindSetting give its own views the same close-pickers-on-focus handling.
        setFocusChangeListener(view);
    }
}
