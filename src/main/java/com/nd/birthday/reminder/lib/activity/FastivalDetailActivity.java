/*
 * Shows one festival reminder and lets the user edit its remark and reminder time on a working
 * copy, writing it back only on request. onCreate loads the stored record by guid, taken from the
 * intent or from saved state. The working copy is either a clone of that record or the copy
 * restored from saved state. The remark watcher, the View_RemindSetting callbacks and the
 * CustomTimeView callback all write into mModifiedRemindInfo. Each then calls setSaveView, which
 * shows the save bar only while the copy differs from mInfo by equals. Back with a difference
 * opens a confirm dialog, and saving copies the working values into mInfo and passes it to
 * DataController.
 */
package com.nd.birthday.reminder.lib.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nd.birthday.reminder.lib.R;
import com.nd.birthday.reminder.lib.data.DataController;
import com.nd.birthday.reminder.lib.structure.FestivalInfo;
import com.nd.birthday.reminder.lib.toolkit.CalendarHelper;
import com.nd.birthday.reminder.lib.toolkit.FestivalHelper;
import com.nd.birthday.reminder.lib.view.CustomTimeView;
import com.nd.birthday.reminder.lib.view.SaveConfirmDlg;

import java.util.Calendar;
import java.util.Locale;

public class FastivalDetailActivity extends BaseActivity implements View_RemindSetting.OnRemindChanged, View_RemindSetting.OnShowCustomTimeViewListener, CustomTimeView.OnCustomTimeChangedListener, View_RemindSetting.OnSetFocusChange {
    /**
     * Key used both for the launching intent extra and for the saved-state bundle.
     */
    private static final String GUID = "guid";
    private static final String MODIFIED_FESTIVAL_INFO = "modified_festival_info";
    private Context mContext;

    private ImageButton btnIcon;
    private TextView tvDayLast;
    private TextView tvGregorianCalendar;
    private TextView tvTheLunarCalendar;
    private EditText etRemarkDetail;
    private ScrollView svRoot;
    private View saveView;

    // 自定义时间控件，用于选取提前提醒的时间
    private CustomTimeView mCustomTimeView;

    // 提醒的设置部分
    private View_RemindSetting view_remindSetting;

    // 节日的实际信息
    private FestivalInfo mInfo;

    // 修改后的节日信息
    private FestivalInfo mModifiedRemindInfo;

    // 记录进入界面的时间，用于过滤掉刚进入时的焦点变化
    private long mInitTime;

    private TextView mTvCustomTime;

    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        mContext = this;
        
        String guid;

        // On a first start the guid comes from the intent; after recreation it comes from the
        // bundle that onSaveInstanceState filled.
        if (null == savedInstanceState) {
            guid = getIntent().getStringExtra(GUID);
        } else {
            guid = savedInstanceState.getString(GUID);
        }
        // The baseline record is always reloaded from DataController, even after recreation, so
        // comparisons are against stored data while the restored copy keeps unsaved edits.
        mInfo = (FestivalInfo) DataController.getInstance().getRemindInfo(guid).get(0);
        
        if (null == savedInstanceState) {
            // Editing a clone leaves mInfo untouched until saveData, which is what lets
            // setSaveView and the back button detect changes.
            mModifiedRemindInfo = (FestivalInfo) mInfo.cloneObj();
        } else {
            mModifiedRemindInfo = savedInstanceState.getParcelable(MODIFIED_FESTIVAL_INFO);
        }

        setContentView(R.layout.fastival_day_detail);

        // Order matters: mInitTime is set before iniFastivalView attaches the focus listener, and
        // setFastivalData needs the views that iniFastivalView looks up.
        iniTopView();
        mInitTime = Calendar.getInstance().getTimeInMillis();
        iniFastivalView();
        setFastivalData();

        // 在一开始进来时，滚动到顶部
        svRoot.post(new Runnable() {

            @Override
            public void run() {
                svRoot.scrollTo(0, 0);
            }
        });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btnTopBack) {
                //系统屏幕键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // A difference from the stored record asks before leaving; with no difference the
                // activity just finishes.
                if (!mInfo.equals(mModifiedRemindInfo)) {
                    SaveConfirmDlg m_Dialog = new SaveConfirmDlg(mContext, "您还未保存，是否保存？", new SaveConfirmDlg.OnSureListener() {

                        @Override
                        public void onSelect(int type) {
                            // Type 1 saves first; any other type still finishes, so the edits are
                            // dropped.
                            if (type == 1){
                                saveData();
                            }
                            finish();
                        }
                    });
                    m_Dialog.show();
                } else {
                    finish();
                }
            } else if (id == R.id.llSave) {
                // This button is reachable only while the save bar is visible, which setSaveView
                // allows only when the copy differs.
                saveData();
                finish();
            }
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the guid and the edited copy are saved, because mInfo is rebuilt from
        // DataController in onCreate.
        outState.putString(GUID, mInfo.getGuid());
        outState.putParcelable(MODIFIED_FESTIVAL_INFO, mModifiedRemindInfo);
    }

    private void iniTopView() {
        TextView tv = (TextView) findViewById(R.id.tvTopTitleName);
        tv.setText(mInfo.getTitle());

        View ibtnDel = findViewById(R.id.btnTopRight);
        ibtnDel.setVisibility(View.INVISIBLE);

        View ibtn = findViewById(R.id.btnTopBack);
        ibtn.setOnClickListener(clickListener);
    }

    private void iniFastivalView() {
        svRoot = (ScrollView) findViewById(R.id.svRoot);
        btnIcon = (ImageButton) findViewById(R.id.btnIcon);
        TextView tvName = (TextView) findViewById(R.id.tvName);
        tvName.setText(mInfo.getTitle());
        tvDayLast = (TextView) findViewById(R.id.tvDayLast);
        tvGregorianCalendar = (TextView) findViewById(R.id.tvGregorianCalendar);
        tvTheLunarCalendar = (TextView) findViewById(R.id.tvTheLunarCalendar);
        etRemarkDetail = (EditText) findViewById(R.id.etRemarkDetail);
        setFocusChangeListener(etRemarkDetail);
        saveView = findViewById(R.id.bottomPopup);
        // The bottom bar is set to show only its save entry and starts hidden until an edit makes
        // the copy differ.
        saveView.findViewById(R.id.llRemind).setVisibility(View.GONE);
        saveView.findViewById(R.id.llSave).setVisibility(View.VISIBLE);
        saveView.setVisibility(View.GONE);
        findViewById(R.id.llSave).setOnClickListener(clickListener);

        view_remindSetting = new View_RemindSetting();
        // This activity serves as all four callbacks: reminder change, custom time request and
        // focus wiring.
        view_remindSetting.setRootView(findViewById(R.id.rlRemind), this, this, this, this);
        // The setting view is given the working copy, so its edits land there and onRemindChanged
        // only has to refresh the save bar.
        view_remindSetting.setRemindInfo(mModifiedRemindInfo);

        mCustomTimeView = (CustomTimeView) findViewById(R.id.select_time);
    }

    private void setFastivalData() {
        String festival = mInfo.getTitle();
        // The icon is replaced only when FestivalHelper recognises the title; otherwise the
        // layout's image stays.
        int resId = FestivalHelper.getFestivalResId(festival);
        if (resId != FestivalHelper.ERROR_RES_ID) {
            btnIcon.setImageResource(resId);
        }

        Calendar cNextReminderDay = mInfo.getNextDay();
        // Shows the day count from now to the next occurrence, as a plain number string.
        tvDayLast.setText(CalendarHelper.countDays(Calendar.getInstance(), cNextReminderDay) + "");

        String leftFormat;
        String rightFormat;
        // The festival's own calendar always goes in the left view and the other in the right, so
        // for a lunar festival tvGregorianCalendar shows the lunar format.
        if (mInfo.isLunarCalendar()) {
            leftFormat = mInfo.getLunarCalendarFormat();
            rightFormat = mInfo.getNewCalendarFormat();
        } else {
            rightFormat = mInfo.getLunarCalendarFormat();
            leftFormat = mInfo.getNewCalendarFormat();
        }
        tvGregorianCalendar.setText(leftFormat);
        tvTheLunarCalendar.setText(rightFormat);

        View rootfestivalIntroduction = findViewById(R.id.festival_introduction);
        TextView tvFestivalIntroduction = (TextView) rootfestivalIntroduction.findViewById(R.id.tv_festival_introduction);
        resId = FestivalHelper.getFestivalIntroductionResId(festival);
        if (resId == FestivalHelper.ERROR_RES_ID) {
            rootfestivalIntroduction.setVisibility(View.GONE);
        }else{
        	rootfestivalIntroduction.setVisibility(View.VISIBLE);
        	tvFestivalIntroduction.setText(getResources().getString(resId));
        }

        etRemarkDetail.setText(mInfo.getRemark());
        // The watcher is attached after setText, so loading the stored remark does not mark the
        // copy as changed.
        etRemarkDetail.addTextChangedListener(textWatcher);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (null == s) {
                mModifiedRemindInfo.setRemark(null);
            } else {
                // The text is trimmed, so typing only spaces after the remark does not by itself
                // change the copy.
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

    private void setSaveView() {
        // Relies on FestivalInfo.equals covering the edited fields; a field it ignores would never
        // show the save bar.
        boolean needSave = !mModifiedRemindInfo.equals(mInfo);
        saveView.setVisibility(needSave ? View.VISIBLE : View.GONE);
    }

    private void saveData() {
        // mInfo is updated in place before persisting, so the baseline and the stored record match
        // afterwards.
        mInfo.copyValue(mModifiedRemindInfo);
        DataController.getInstance().updateRemindItem(this, false, mInfo);
    }

    @Override
    public void onRemindChanged(int remindType) {
        setSaveView();
    }

    @Override
    public void onShowCustomTimeView(final Calendar c, final TextView tv) {
        // Returns early if the picker is missing or already open, so a second request does not
        // reset a picker in use.
        if (null == mCustomTimeView) {
            return;
        }
        if (mCustomTimeView.isShown()) {
            return;
        }
        // Remembered so onCustomTimeChanged can write the chosen time back into the row that
        // asked.
        mTvCustomTime = tv;

        //系统屏幕键盘
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mCustomTimeView.getWindowToken(), 0);

        // After the keyboard is hidden, the picker is shown 100 ms later, and a further post
        // scrolls to the bottom once it has been laid out.
        mCustomTimeView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCustomTimeView.setParams(c, FastivalDetailActivity.this);
                mCustomTimeView.setVisibility(View.VISIBLE);
                svRoot.post(new Runnable() {

                    @Override
                    public void run() {
                        svRoot.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });

            }
        }, 100);
    }

    @Override
    public void onCustomTimeChanged(Calendar c) {
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH)+1;
        int day = c.get(Calendar.DATE);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        // Calendar months start at 0, hence the +1; month and day are not padded, hour and minute
        // are, and seconds are always 00, so hour 9 minute 7 gives "09:07:00" at the end.
        String customRemind = String.format(Locale.getDefault(),"%d-%d-%d %02d:%02d:00",year, month, day, hour, minute);
        DataController dc = DataController.getInstance();
        // The app-wide daily remind hour and minute are passed along with the custom time string.
        int remindHour = dc.getRemindHour(this);
        int remindMinute = dc.getRemindMinute(this);
        mModifiedRemindInfo.getRemindMode().setCustomMode(customRemind, remindHour, remindMinute, mModifiedRemindInfo);
        setSaveView();
        if (null != mTvCustomTime) {
            mTvCustomTime.setText(customRemind);
        }
    }

    @Override
    public void onSetFocusChangeEvent(View focusView) {
        setFocusChangeListener(focusView);
    }

    private void setFocusChangeListener(final View view) {
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(final View v, boolean hasFocus) {
                // Focus changes in the first 500 ms after mInitTime are ignored, so the focus a
                // view gets as the screen opens does not trigger a click.
                if (Calendar.getInstance().getTimeInMillis() - mInitTime < 500) {
                    return;
                }
                // On gaining focus the picker and keyboard are closed, then the view is clicked
                // 200 ms later, so one tap both focuses the view and runs its click action.
                if (hasFocus) {
                    if (mCustomTimeView.isShown()) {
                        mCustomTimeView.hideView();
                    }
                    //系统屏幕键盘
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
        });
    }
}
