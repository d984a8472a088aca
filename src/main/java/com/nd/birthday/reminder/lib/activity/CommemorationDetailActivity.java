/*
 * Shows one memorial-day reminder and lets the user switch it between single-calendar and
 * double-calendar display, saving each change. onCreate looks up the entry through DataController
 * by guid and calendar type, taken from saved state if present and from the launching intent
 * otherwise, and binds the views. onResume refills every text and the calendar styling, so edits
 * made on the edit screen appear on return. Panel clicks, View_RemindSetting callbacks and the
 * CustomTimeView picker all change mInfo and then write it back with updateRemindItem. mInitTime,
 * set in onCreate, is read by the focus listener to ignore focus gained soon after creation.
 */
package com.nd.birthday.reminder.lib.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.birthday.reminder.lib.R;
import com.nd.birthday.reminder.lib.data.DataController;
import com.nd.birthday.reminder.lib.structure.BaseCalendarInfo;
import com.nd.birthday.reminder.lib.structure.MemorialDayInfo;
import com.nd.birthday.reminder.lib.structure.RemindInfo;
import com.nd.birthday.reminder.lib.toolkit.CalendarHelper;
import com.nd.birthday.reminder.lib.view.CustomTimeView;

import java.util.Calendar;
import java.util.List;

/**
 * Implements the listener interfaces so View_RemindSetting and CustomTimeView can call back into
 * this screen, which owns mInfo and does the saving.
 */
public class CommemorationDetailActivity extends BaseActivity implements
		View_RemindSetting.OnRemindChanged, View_RemindSetting.OnShowCustomTimeViewListener,
		CustomTimeView.OnCustomTimeChangedListener, View_RemindSetting.OnSetFocusChange {

	private TextView tvTopTitle;
	private ImageButton btnRight;
	private Context mContext;
	/**
	 * The entry on display. It is chosen in onCreate, changed in place by clicks and callbacks,
	 * and saved back through DataController after each change.
	 */
	private MemorialDayInfo mInfo;
	private ScrollView svRoot;
	private ImageButton btnIcon;
	private TextView tvName;
	private TextView tvNum;
	private TextView tvGregorianCalendar;
	private TextView tvTheLunarCalendar;
	private TextView tvNextDay;
	private TextView tvNextLunarDay;
	private TextView tvTimeDetailGregorian;
	private TextView tvTimeDetailTheLunar;
	private TextView tvRemarkDetail;
	private ImageView ivIconGregorian;
	private ImageView ivIconTheLunar;
	private LinearLayout llDayLast;
	private LinearLayout llDayLastTheLunar;
	private TextView tvRemind;

	private CustomTimeView mCustomTimeView;
	/**
	 * Text view handed over by the remind-setting view when it opens the picker. It is null until
	 * onShowCustomTimeView runs, and onCustomTimeChanged writes the chosen time into it.
	 */
	private TextView mTvCustomTime;

	// 提醒设置
	private View_RemindSetting view_remindSetting;
	private long mInitTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		String guid;
		int calendarType;
		// Saved state is read first because clicks can change the base calendar type after launch,
		// and onSaveInstanceState stores the current type. An intent without the extra falls back
		// to type 1.
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			guid = intent.getStringExtra("guid");
			calendarType = intent.getIntExtra("calendar_type", 1);
		} else {
			guid = savedInstanceState.getString("guid");
			calendarType = savedInstanceState.getInt("calendar_type");
		}
		// The list may hold several entries for the guid. The loop keeps the first one whose base
		// calendar type equals the requested type and casts it to MemorialDayInfo.
		List<RemindInfo> list = DataController.getInstance().getRemindInfo(guid);
		for (RemindInfo item : list) {
			if (item.getBaseCalendarInfo().getCalendarType() == calendarType) {
				mInfo = (MemorialDayInfo)item;
				break;
			}
		}
		setContentView(R.layout.commemoration_day_detail);
		Calendar calendar = Calendar.getInstance();
		mInitTime = calendar.getTimeInMillis();
		iniTopView();
		// Binds the views and applies the calendar styling. The texts stay empty until onResume
		// calls setCommemorationData.
		iniCommemorationView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setCommemorationData();
		setCalendarUI();
	}

	private void iniTopView() {
		tvTopTitle = (TextView) findViewById(R.id.tvTopTitleName);
		btnRight = (ImageButton) findViewById(R.id.btnTopRight);
		btnRight.setImageResource(R.drawable.btn_top_edit);
		btnRight.setOnClickListener(clickListener);
		View btnTopBack = findViewById(R.id.btnTopBack);
		btnTopBack.setOnClickListener(clickListener);
	}

	/**
	 * 初始化数据详细
	 */
	private void iniCommemorationView() {
		svRoot = (ScrollView) findViewById(R.id.svRoot);
		btnIcon = (ImageButton) findViewById(R.id.btnIcon);
		tvName = (TextView) findViewById(R.id.tvName);
		tvNum = (TextView) findViewById(R.id.tvNum);

		tvGregorianCalendar = (TextView) findViewById(R.id.tvGregorianCalendar);
		tvTheLunarCalendar = (TextView) findViewById(R.id.tvTheLunarCalendar);
		tvNextDay = (TextView) findViewById(R.id.tvNextDay);
		tvNextLunarDay = (TextView) findViewById(R.id.tvNextLunarDay);
		tvTimeDetailGregorian = (TextView) findViewById(R.id.tvTimeDetailGregorian);
		tvTimeDetailTheLunar = (TextView) findViewById(R.id.tvTimeDetailTheLunar);
		tvRemarkDetail = (TextView) findViewById(R.id.etRemarkDetail);
		ivIconGregorian = (ImageView) findViewById(R.id.ivIconGregorian);
		ivIconTheLunar = (ImageView) findViewById(R.id.ivIconTheLunar);
		tvRemind = (TextView) findViewById(R.id.tvRemind);
		llDayLast = (LinearLayout) findViewById(R.id.llDayLast);
		llDayLast.setOnClickListener(clickListener);
		llDayLastTheLunar = (LinearLayout) findViewById(R.id.llDayLastTheLunar);
		llDayLastTheLunar.setOnClickListener(clickListener);

		// Needs only the views bound above; the remind-setting view is created afterwards and
		// first gets data in setCommemorationData.
		setCalendarUI();

		mCustomTimeView = (CustomTimeView) findViewById(R.id.select_time);
		view_remindSetting = new View_RemindSetting();
		view_remindSetting.setChangeCalendarTypeFlag(false);
		View rootView = findViewById(R.id.rlRemind);
		view_remindSetting.setRootView(rootView, CommemorationDetailActivity.this, CommemorationDetailActivity.this,
				this, CommemorationDetailActivity.this);
	}

	/**
	 * 设置纪念日数据
	 */
	private void setCommemorationData() {
		// 设置固定显示的数据
		tvTopTitle.setText(mInfo.getTitle());
		btnIcon.setImageResource(R.drawable.defalt_commemoration);
		tvName.setText(mInfo.getTitle());
		
		// Sentinel -10000 shows the R.string.test6 text in place of a number. Any other negative
		// age is clamped, so -3 shows 0.
		int age = mInfo.getBaseCalendarInfo().getAge();
		// -10000 表示未设置年份
		if (age != -10000) {
			if (age < 0) {
				age = 0;
			}
			tvNum.setText(String.valueOf(age));
		} else {
			tvNum.setText(getResources().getString(R.string.test6));
		}
		String leftFormat;
		String rightFormat;
		// The left slot always shows the base calendar's own format and the right slot the other
		// one, so a lunar entry puts its lunar text on the left. onRemindChanged and setCalendarUI
		// use the same mapping.
		if (mInfo.isLunarCalendar()) { // 农历
			leftFormat = mInfo.getLunarCalendarFormat();
			rightFormat = mInfo.getNewCalendarFormat();
		} else { // 公历
			rightFormat = mInfo.getLunarCalendarFormat();
			leftFormat = mInfo.getNewCalendarFormat();
		}
		setRemindDate(tvGregorianCalendar, leftFormat);
		setRemindDate(tvTheLunarCalendar, rightFormat);

		Calendar cLeft = mInfo.getLeftNextReminderDay(); // 左侧新历
		if (cLeft != null) {
			// Calendar counts months from 0, so 1 is added; March gives 3, which the format pads
			// to 03.
			int month = cLeft.get(Calendar.MONTH) + 1;
			int day = cLeft.get(Calendar.DAY_OF_MONTH);
			int year = cLeft.get(Calendar.YEAR);
			tvTimeDetailGregorian.setText(String.format("%d\u5e74%02d\u6708%02d\u65e5", year, month, day));
			// Whole days from now to the next left-side reminder, as computed by
			// CalendarHelper.countDays. A null date shows a fixed placeholder and N/A.
			tvNextDay.setText(CalendarHelper.countDays(Calendar.getInstance(), cLeft) + "");
		} else {
			tvTimeDetailGregorian.setText("\uff08\u65e0\u6cd5\u83b7\u53d6\u65b0\u5386\uff09");
			tvNextDay.setText("N/A");
		}

		Calendar cRight = mInfo.getRightNextReminderDay(); // 右侧农历
		if (cRight != null) {
			int year = cRight.get(Calendar.YEAR);
			int month = cRight.get(Calendar.MONTH) + 1;
			int day = cRight.get(Calendar.DAY_OF_MONTH);
			// The next right-side date is turned into lunar text with a 1-based month, the same
			// way the left side is shown.
			tvTimeDetailTheLunar.setText(CalendarHelper.New2LunarStr(year, month, day));
			tvNextLunarDay.setText(CalendarHelper.countDays(Calendar.getInstance(), cRight) + "");
		} else {
			tvTimeDetailTheLunar.setText("\uff08\u65e0\u6cd5\u83b7\u53d6\u519c\u5386\uff09");
			tvNextLunarDay.setText("N/A");
		}

		tvRemarkDetail.setText(mInfo.getRemark());
		// 提醒设置
		view_remindSetting.setRemindInfo(mInfo);
	}

	/**
	 * A null or empty format hides the view with GONE, so it takes no space. Otherwise the view is
	 * made visible again, in case an earlier call hid it.
	 */
	private void setRemindDate(TextView view, String date) {
		if (TextUtils.isEmpty(date)) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
			view.setText(date);
		}
	}
	
	/**
	 * One listener serves the edit button, the back button and both calendar panels, and tells
	 * them apart by view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == R.id.btnTopRight) { // 编辑
				Intent intent = new Intent();
				// Sends the same two keys that onCreate reads, so the edit screen can find the
				// same entry.
				intent.putExtra("calendar_type", mInfo.getBaseCalendarInfo().getCalendarType());
				intent.putExtra("guid", mInfo.getGuid());
				intent.setClass(mContext, EditCommemorationDetailActivity.class);
				startActivity(intent);
			} else if (id == R.id.btnTopBack) { // 返回
				finish();
			} else if (id == R.id.llDayLast) { // 左侧公历节点事件
				// 这里是用公历
				BaseCalendarInfo calendarInfo = mInfo.getBaseCalendarInfo();
				// In double mode a left click turns double mode off. When the base calendar is not
				// lunar, changeCalendarType is called with the stored remind hour and minute
				// before the UI refresh and the save.
				if (mInfo.isDoubleCalendar()) { // 如果是显示为双日历方式, 则取消公历, 仅保留农历
					mInfo.setIsDoubleCalendar(false);
					if (!calendarInfo.isLunarCalendar()) { // 如果原先是公历, 则要改变数据
						DataController dataController = DataController.getInstance();
						int hour = dataController.getRemindHour(mContext);
						int minute = dataController.getRemindMinute(mContext);
						mInfo.changeCalendarType(hour, minute);
					}
					setCalendarUI();
					DataController.getInstance().updateRemindItem(mContext, true, mInfo);
				} else { // 如果是单日历方式, 检查年份是否有值 有值的话则添加公历日历
					// In single mode only a lunar base can gain the second calendar, and only if
					// its year is set; otherwise a toast explains why. A single-mode gregorian
					// base ignores this click.
					if (calendarInfo.isLunarCalendar()) {
						if (calendarInfo.isYearSet()) {
							mInfo.setIsDoubleCalendar(true);
							setCalendarUI();
							DataController.getInstance().updateRemindItem(mContext, true, mInfo);
						} else {
							Toast.makeText(mContext, R.string.cannot_change_to_double, Toast.LENGTH_SHORT).show();
						}
					}
				}
			} else if (id == R.id.llDayLastTheLunar) { // 右侧农历节点事件
				// 这里是添加农历
				BaseCalendarInfo calendarInfo = mInfo.getBaseCalendarInfo();
				// Mirror of the left panel: leaving double mode calls changeCalendarType only when
				// the base calendar is lunar.
				if (mInfo.isDoubleCalendar()) { // 如果是显示为双日历方式, 则直接转变为显示为公历
					mInfo.setIsDoubleCalendar(false);
					if (calendarInfo.isLunarCalendar()) {
						DataController dataController = DataController.getInstance();
						int hour = dataController.getRemindHour(mContext);
						int minute = dataController.getRemindMinute(mContext);
						mInfo.changeCalendarType(hour, minute);
					}
					setCalendarUI();
					DataController.getInstance().updateRemindItem(mContext, true, mInfo);
				} else { // 如果是单日历方式, 检查年份是否有值 有值的话则添加农历日历
					// Only a gregorian base with its year set can gain the lunar calendar here. A
					// single-mode lunar base ignores the click.
					if (!calendarInfo.isLunarCalendar()) {
						if (calendarInfo.isYearSet()) {
							mInfo.setIsDoubleCalendar(true);
							setCalendarUI();
							DataController.getInstance().updateRemindItem(mContext, true, mInfo);
						} else {
							Toast.makeText(mContext, R.string.cannot_change_to_double, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
	};

	@Override
	public void onRemindChanged(int changeType) {
		// 2 表示日历类型改变
		if (changeType == 2) {
			String leftFormat;
			String rightFormat;
			if (mInfo.isLunarCalendar()) { // 农历
				leftFormat = mInfo.getLunarCalendarFormat();
				rightFormat = mInfo.getNewCalendarFormat();
			} else { // 公历
				rightFormat = mInfo.getLunarCalendarFormat();
				leftFormat = mInfo.getNewCalendarFormat();
			}
			setRemindDate(tvGregorianCalendar, leftFormat);
			setRemindDate(tvTheLunarCalendar, rightFormat);
		}
		DataController.getInstance().updateRemindItem(mContext, true, mInfo);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open time picker and leaves the screen only when no picker is
		// shown.
		if (mCustomTimeView.isShown()) {
			mCustomTimeView.hideView();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCustomTimeChanged(Calendar calendar) {
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		// Month and day are not padded, while hour and minute are padded to two digits and seconds
		// are fixed at 00; hour 8 and minute 5 give "08:05:00".
		String reminderDate = String.format("%d-%d-%d %02d:%02d:00", year, month, day, hour, minute);
		DataController dataController = DataController.getInstance();
		int hour_remind = dataController.getRemindHour(this);
		int minute_remind = dataController.getRemindMinute(this);
		// The custom time goes to the remind mode together with the stored default remind hour and
		// minute, and the entry is then saved.
		mInfo.getRemindMode().setCustomMode(reminderDate, hour_remind, minute_remind, mInfo);
		DataController.getInstance().updateRemindItem(mContext, true, mInfo);
		// Null when the picker was never opened through onShowCustomTimeView.
		if (mTvCustomTime != null) {
			mTvCustomTime.setText(reminderDate);
		}
	}

	@Override
	public void onShowCustomTimeView(Calendar calendar, TextView textView) {
		// Requests that arrive while the picker is visible are ignored, so the first text view and
		// its parameters stay in use.
		if (!mCustomTimeView.isShown()) {
			mTvCustomTime = textView;
			mCustomTimeView.setParams(calendar, this);
			mCustomTimeView.setVisibility(View.VISIBLE);
			// Posting lets the scroll run after the now-visible picker has been laid out, so
			// scrolling to the bottom brings it into view.
			svRoot.post(new Runnable() {
				@Override
				public void run() {
					svRoot.fullScroll(View.FOCUS_DOWN);
				}
			});
		}
	}

	/**
	 * 设置日历的UI显示
	 */
	private void setCalendarUI() {
		BaseCalendarInfo calendarInfo = mInfo.getBaseCalendarInfo();
		// Without base calendar info the method returns early, and the icons, backgrounds and date
		// texts keep their earlier values.
		if (calendarInfo == null) {
			return;
		}
		int iconGregorianResId;
		int iconTheLunarResId;
		int bgGregorianResId;
		int bgTheLunarResId;
		int remindLineResId;
		// Type 1 styles only the gregorian side as active, type 2 only the lunar side, and any
		// other value both sides. The type comes from mInfo, not from its base calendar info.
		int calendarType = mInfo.getCalendarType();
		if (calendarType == 1) { // 仅公历
			iconGregorianResId = R.drawable.btn_gregorian;
			iconTheLunarResId = R.drawable.btn_the_lunar_unable;
			bgGregorianResId = R.drawable.bg_gragorian_calendar;
			bgTheLunarResId = R.drawable.bg_calendar_grey;
			remindLineResId = R.drawable.blue_grey;
		} else if (calendarType == 2) { // 仅农历
			iconGregorianResId = R.drawable.btn_gregorian_unable;
			iconTheLunarResId = R.drawable.btn_the_lunar;
			bgGregorianResId = R.drawable.bg_calendar_grey;
			bgTheLunarResId = R.drawable.bg_the_lunar_calendar;
			remindLineResId = R.drawable.grey_red;
		} else { // 公历和农历
			iconGregorianResId = R.drawable.btn_gregorian;
			iconTheLunarResId = R.drawable.btn_the_lunar;
			bgGregorianResId = R.drawable.bg_gragorian_calendar;
			bgTheLunarResId = R.drawable.bg_the_lunar_calendar;
			remindLineResId = R.drawable.bg_line_between_calendar;
		}
		ivIconGregorian.setBackgroundResource(iconGregorianResId);
		ivIconTheLunar.setBackgroundResource(iconTheLunarResId);
		llDayLast.setBackgroundResource(bgGregorianResId);
		llDayLastTheLunar.setBackgroundResource(bgTheLunarResId);
		// The line drawable is placed below the reminder label's text.
		tvRemind.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
				remindLineResId);

		String leftFormat;
		String rightFormat;
		if (mInfo.isLunarCalendar()) { // 农历
			leftFormat = mInfo.getLunarCalendarFormat();
			rightFormat = mInfo.getNewCalendarFormat();
		} else { // 公历
			rightFormat = mInfo.getLunarCalendarFormat();
			leftFormat = mInfo.getNewCalendarFormat();
		}
		setRemindDate(tvGregorianCalendar, leftFormat);
		setRemindDate(tvTheLunarCalendar, rightFormat);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Store the current type of the base calendar, which clicks may have changed, so onCreate
		// finds the same entry after recreation.
		outState.putString("guid", mInfo.getGuid());
		outState.putInt("calendar_type", mInfo.getBaseCalendarInfo().getCalendarType());
	}

	@Override
	public void onSetFocusChangeEvent(View view) {
		// Views that View_RemindSetting hands over get the shared focus listener below.
		view.setOnFocusChangeListener(onFocusChangeListener);
	}

	// 界面创建后 500 毫秒内获得的焦点不触发点击
	private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			Calendar calendar = Calendar.getInstance();
			long time = calendar.getTimeInMillis();
			// Focus counts as a tap only when gained 500 ms or more after onCreate. Focus at 300
			// ms is ignored, focus at 600 ms clicks, and losing focus never clicks.
			if (time - mInitTime >= 500 && hasFocus) {
				v.performClick();
			}
		}
	};
}
