/*
 * Shows one birthday reminder, looked up by guid and calendar type. The user can switch between
 * single and double calendar, change remind settings through View_RemindSetting and pick a custom
 * remind time through CustomTimeView. Each change is written back with
 * DataController.updateRemindItem. onCreate finds the entry and binds the views, and onResume
 * refills every field, so edits made in EditBirthdayDetailActivity show on return. The portrait is
 * loaded off the main thread by LoadPortrait.
 */
package com.nd.birthday.reminder.lib.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.birthday.reminder.lib.R;
import com.nd.birthday.reminder.lib.data.DataController;
import com.nd.birthday.reminder.lib.db.TableRemind;
import com.nd.birthday.reminder.lib.structure.BaseCalendarInfo;
import com.nd.birthday.reminder.lib.structure.BirthdayInfo;
import com.nd.birthday.reminder.lib.structure.RemindInfo;
import com.nd.birthday.reminder.lib.toolkit.AnimalSign;
import com.nd.birthday.reminder.lib.toolkit.Astro;
import com.nd.birthday.reminder.lib.toolkit.CalendarHelper;
import com.nd.birthday.reminder.lib.view.CustomTimeView;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** 打开一个应用提醒事件的界面， 并不编辑事件 */
public class BirthdayDetailActivity extends BaseActivity implements View_RemindSetting.OnRemindChanged,
		View_RemindSetting.OnShowCustomTimeViewListener, CustomTimeView.OnCustomTimeChangedListener,
		View_RemindSetting.OnSetFocusChange{

	// 顶部topbar
	private TextView tvTopTitle;
	private ImageButton btnRight;
	private Button btnTopBack;
	
	// 类中上下文
	private Context mContext;
	
	// 显示生日数据的View
	private ScrollView svRoot;
	private TextView tvName;
	private TextView tvAge;
	private TextView tvGender;
	private TextView tvGregorianCalendar;
	private TextView tvTheLunarCalendar;
	private TextView tvNextDay;
	private TextView tvNextLunarDay;
	private TextView tvTimeDetailGregorian;
	private TextView tvTimeDetailTheLunar;
	private TextView tvRemarkDetail;
	private TextView tvZodiacIcon;
	private TextView tvZodiacName;
	private TextView tvConstellationIcon;
	private TextView tvConstellationName;
	private TextView tvRemind;
	private ImageButton btnIcon;
	private ImageView ivIconGregorian;
	private ImageView ivIconTheLunar;
	private LinearLayout llDayLast;
	private LinearLayout llDayLastTheLunar;
	// 局部View
	private View_RemindSetting view_remindSetting;
	/**
	 * Stays hidden until onShowCustomTimeView makes it visible; onBackPressed hides it again.
	 */
	private CustomTimeView mCustomTimeView;
	//自定义日期的那个TextView
	private TextView mTvCustomTime;
	
	// 数据类
	private BirthdayInfo mInfo;
	
	// 启动时间，启动后500毫秒内的焦点事件不触发点击
	private long mInitTime;
	
	/**
	 * The guid and calendar type come from the intent on first launch and from the Bundle written
	 * by onSaveInstanceState on recreation.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		
		String guid = null;
		int calendarType;
		if(savedInstanceState == null){
			Intent intent = getIntent();
			guid = intent.getStringExtra("guid");
			// A missing extra falls back to calendar type 1.
			calendarType = intent.getIntExtra("calendar_type", 1);
		}else{
			guid = savedInstanceState.getString("guid");
			calendarType = savedInstanceState.getInt("calendar_type");
		}
		// mInfo becomes the first entry for this guid whose calendar type matches. The guid must
		// have such an entry, and it must be a BirthdayInfo, because the cast and the code that
		// follows read mInfo without a null check.
		List<RemindInfo> list = DataController.getInstance().getRemindInfo(guid);
		for(RemindInfo m: list){
			if(m.getBaseCalendarInfo().getCalendarType() == calendarType){
				mInfo = (BirthdayInfo) m;
				break;
			}			
		}
		
		setContentView(R.layout.birthday_detail);
		
		// Taken before the views are built. onSetFocusChangeEvent compares against it so that
		// focus gained during the first 500 ms, while the layout settles, does not fire a click.
		mInitTime = Calendar.getInstance().getTimeInMillis();
		
		iniTopView();
		iniBirthdayView();
		// Only the calendar backgrounds are drawn here. The text fields are filled by
		// setBirthdayData in onResume, which always runs after onCreate.
		setCalendarUI();
		// Posted so the scroll to the top runs after layout, when a focused child may already have
		// scrolled the view down.
		svRoot.post(new Runnable() {
			
			@Override
			public void run() {
				svRoot.scrollTo(0, 0);
			}
		});
	}

	@Override
	protected void onResume() {
		// 每次恢复界面时刷新数据和日历UI
		setBirthdayData();
		setCalendarUI();
		super.onResume();
	}

	/** 初始化顶部的View */
	private void iniTopView(){
		tvTopTitle = (TextView) findViewById(R.id.tvTopTitleName);
		btnRight = (ImageButton) findViewById(R.id.btnTopRight);
		btnRight.setImageResource(R.drawable.btn_top_edit);
		btnRight.setOnClickListener(clickListener);
		btnTopBack = (Button) findViewById(R.id.btnTopBack);
		btnTopBack.setOnClickListener(clickListener);
	}
	
	
	/** 初始化生日显示主体View */
	private void iniBirthdayView(){
		svRoot = (ScrollView) findViewById(R.id.svRoot);
		btnIcon = (ImageButton) findViewById(R.id.btnIcon);
		tvName = (TextView) findViewById(R.id.tvName);
		tvAge = (TextView) findViewById(R.id.tvAge);
		tvGender = (TextView) findViewById(R.id.tvGender);
		tvGregorianCalendar = (TextView) findViewById(R.id.tvGregorianCalendar);
		tvTheLunarCalendar = (TextView) findViewById(R.id.tvTheLunarCalendar);
		tvNextDay = (TextView) findViewById(R.id.tvNextDay);
		tvNextLunarDay = (TextView) findViewById(R.id.tvNextLunarDay);
		tvTimeDetailGregorian = (TextView) findViewById(R.id.tvTimeDetailGregorian);
		tvTimeDetailTheLunar = (TextView) findViewById(R.id.tvTimeDetailTheLunar);
		tvZodiacIcon = (TextView) findViewById(R.id.tvZodiacIcon);
		tvZodiacName = (TextView) findViewById(R.id.tvZodiacName);
		tvConstellationIcon = (TextView) findViewById(R.id.tvConstellationIcon);
		tvConstellationName = (TextView) findViewById(R.id.tvConstellationName);
		tvRemarkDetail = (TextView) findViewById(R.id.etRemarkDetail);
		ivIconGregorian = (ImageView) findViewById(R.id.ivIconGregorian);
		ivIconTheLunar = (ImageView) findViewById(R.id.ivIconTheLunar);
		tvRemind = (TextView) findViewById(R.id.tvRemind);
		
		llDayLast = (LinearLayout) findViewById(R.id.llDayLast);
		llDayLast.setOnClickListener(clickListener);
		llDayLastTheLunar = (LinearLayout) findViewById(R.id.llDayLastTheLunar);
		llDayLastTheLunar.setOnClickListener(clickListener);
		
		//自定义时间，修改日期的模块
		mCustomTimeView = (CustomTimeView) findViewById(R.id.select_time);
		view_remindSetting = new View_RemindSetting();
		view_remindSetting.setChangeCalendarTypeFlag(false);		
		View rootView = findViewById(R.id.rlRemind);
		// This activity implements all the listener interfaces View_RemindSetting needs, so it is
		// passed for each of them.
		view_remindSetting.setRootView(rootView, this, this, this, this);
	}
	
	/** 获取生日数据并更新到界面 */
	private void setBirthdayData(){
		tvTopTitle.setText(mInfo.getTitle());
		btnIcon.setImageResource(R.drawable.icon_default);
		// The default icon is set first. The task replaces it only if portrait bytes exist,
		// decode, and the button is still reachable.
		new LoadPortrait(mContext, btnIcon).execute(mInfo.getGuid());
		tvName.setText(mInfo.getTitle());
		int age = mInfo.getBaseCalendarInfo().getAge();
		// An age of -10000 is kept as its own case and shows the R.string.test6 text. Any other
		// negative age shows as 0: for example, -3 becomes 0, while 25 shows as 25.
		if(age < 0 && age != -10000){
			age = 0;
		}
		if(age != -10000){
			tvAge.setText(String.valueOf(age));
		}else{
			tvAge.setText(getResources().getString(R.string.test6));
		}
		// Gender 0 clears the text. Values outside 0 to 2 leave whatever text was there before.
		switch (mInfo.getGender()) {
		case 0:
			tvGender.setText("");
			break;
		case 1:
			tvGender.setText(R.string.male);
			break;
		case 2:
			tvGender.setText(R.string.female);
			break;
		default:
			break;
		}
		String leftFormat;
		String rightFormat;
		// The left view shows the entry's own calendar: the lunar format when it is lunar,
		// otherwise the new-calendar format. The other format goes to the right, and an empty
		// format hides its view through setRemindDate.
		if(mInfo.isLunarCalendar()){
			leftFormat = mInfo.getLunarCalendarFormat();
			rightFormat = mInfo.getNewCalendarFormat();
		}else{
			rightFormat = mInfo.getLunarCalendarFormat();
			leftFormat = mInfo.getNewCalendarFormat();
		}
		setRemindDate(tvGregorianCalendar, leftFormat);
		setRemindDate(tvTheLunarCalendar, rightFormat);
		
		Calendar leftDate = mInfo.getLeftNextReminderDay();
		if(leftDate != null) {
			// Calendar.MONTH is zero-based, hence the +1. A raw value of 2 prints as "03" through
			// %02d, and day 5 prints as "05".
			int month = leftDate.get(Calendar.MONTH) + 1;
			int day = leftDate.get(Calendar.DATE);
			int year = leftDate.get(Calendar.YEAR);
			tvTimeDetailGregorian.setText(String.format("%d年%02d月%02d日", year, month, day));
			// The count is the number of days from now to the next reminder date, as computed by
			// CalendarHelper.countDays.
			tvNextDay.setText(CalendarHelper.countDays(Calendar.getInstance(), leftDate)+"");
		} else {
			// A null date shows a fallback label and "N/A" instead of a day count.
			tvTimeDetailGregorian.setText("（无法获取新历）");
			tvNextDay.setText("N/A");
		}
		Calendar rightDate = mInfo.getRightNextReminderDay();
		if(rightDate != null) {
			int year = rightDate.get(Calendar.YEAR);
			int month = rightDate.get(Calendar.MONTH) + 1;
			int day = rightDate.get(Calendar.DATE);
			// The right next date is shown as lunar text, converted from its year, one-based month
			// and day.
			tvTimeDetailTheLunar.setText(CalendarHelper.New2LunarStr(year, month, day));
			tvNextLunarDay.setText(CalendarHelper.countDays(Calendar.getInstance(), rightDate)+"");
		} else {
			tvTimeDetailTheLunar.setText("（无法获取农历）");
			tvNextLunarDay.setText("N/A");
		}
		setAstroDetail();
		tvRemarkDetail.setText(mInfo.getRemark());
		view_remindSetting.setRemindInfo(mInfo);
	}
	
	
	/** 获取星座、生肖像内容 */
	private void setAstroDetail(){
		String astro= mInfo.getBaseCalendarInfo().getAstro();
		String animalSign = mInfo.getBaseCalendarInfo().getAnimalSign();
		// An empty sign hides its icon and shows 未知. Otherwise the icon resource is looked up by
		// the sign's text, so that text must be one Astro or AnimalSign can map.
		if(TextUtils.isEmpty(astro)){
			tvConstellationIcon.setVisibility(View.GONE);
			tvConstellationName.setText("未知");
		}else{
			tvConstellationIcon.setVisibility(View.VISIBLE);
			tvConstellationName.setVisibility(View.VISIBLE);
			tvConstellationIcon.setBackgroundResource(Astro.getAstroResId(mInfo.getBaseCalendarInfo().getAstro()));
			tvConstellationName.setText(mInfo.getBaseCalendarInfo().getAstro());
		}
		if(TextUtils.isEmpty(animalSign)){
			tvZodiacIcon.setVisibility(View.GONE);
			tvZodiacName.setText("未知");
		}else{
			tvZodiacIcon.setVisibility(View.VISIBLE);
			tvZodiacName.setVisibility(View.VISIBLE);
			tvZodiacIcon.setBackgroundResource(AnimalSign.getAnimalSignResId(mInfo.getBaseCalendarInfo().getAnimalSign()));
			tvZodiacName.setText(mInfo.getBaseCalendarInfo().getAnimalSign());
		}
	}

	/** 设置日期文本，为空时隐藏 */
	private void setRemindDate(TextView tvShow, String str){
		if(TextUtils.isEmpty(str)){
			tvShow.setVisibility(View.GONE);
		}else{
			tvShow.setVisibility(View.VISIBLE);
			tvShow.setText(str);
		}
	}

	//顶部按钮和日历切换区域的点击处理
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Opens the editor with the same guid and calendar type keys that onCreate reads.
			if(id == R.id.btnTopRight){
				Intent intent = new Intent();
				intent.putExtra("calendar_type", mInfo.getBaseCalendarInfo().getCalendarType());
				intent.putExtra("guid", mInfo.getGuid());
				intent.setClass(mContext, EditBirthdayDetailActivity.class);
				startActivity(intent);
			} else if(id == R.id.btnTopBack) {
				finish();
			} else if(id == R.id.llDayLast) {
				BaseCalendarInfo mBaseCalendarInfo = mInfo.getBaseCalendarInfo();	
				if(mInfo.isDoubleCalendar()){
					mInfo.setIsDoubleCalendar(false);
					if(!mBaseCalendarInfo.isLunarCalendar()){
						DataController dataController = DataController.getInstance();
						int hour = dataController.getRemindHour(mContext);
						int minute = dataController.getRemindMinute(mContext);
						mInfo.changeCalendarType(hour, minute);
					}
					setCalendarUI();
					DataController.getInstance().updateRemindItem(mContext, true, mInfo);
				} else {
					if(mBaseCalendarInfo.isLunarCalendar()){

						if(mBaseCalendarInfo.isYearSet()){
							mInfo.setIsDoubleCalendar(true);
							setCalendarUI();
							DataController.getInstance().updateRemindItem(mContext, true, mInfo);
						}else{
							Toast.makeText(mContext, R.string.cannot_change_to_double, Toast.LENGTH_SHORT).show();
						}
					}
				}
			} else if(id == R.id.llDayLastTheLunar) {
				BaseCalendarInfo mBaseCalendarInfo = mInfo.getBaseCalendarInfo();	
				if(mInfo.isDoubleCalendar()){
					mInfo.setIsDoubleCalendar(false);	
					if(mBaseCalendarInfo.isLunarCalendar()){
						DataController dataController = DataController.getInstance();
						int hour = dataController.getRemindHour(mContext);
						int minute = dataController.getRemindMinute(mContext);
						mInfo.changeCalendarType(hour, minute);
					}
					setCalendarUI();
					DataController.getInstance().updateRemindItem(mContext, true, mInfo);
				} else {
					if(!mBaseCalendarInfo.isLunarCalendar()){
						if(mBaseCalendarInfo.isYearSet()){
							mInfo.setIsDoubleCalendar(true);
							setCalendarUI();
							DataController.getInstance().updateRemindItem(mContext, true, mInfo);
						}else{
							Toast.makeText(mContext, R.string.cannot_change_to_double, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
	};

	@Override
	public void onRemindChanged(int changeType) {
		DataController.getInstance().updateRemindItem(mContext, true, mInfo);
	}

	/** 重写返回键，如果自定义时间View存在则隐藏， 否则返回 */
	@Override
	public void onBackPressed() {
		// Back first closes an open time picker and leaves the activity only when none is shown.
		if(mCustomTimeView.isShown()){
			mCustomTimeView.hideView();
		}else{
			super.onBackPressed();
		}
	}

	@Override
	public void onShowCustomTimeView(Calendar time, TextView tvCustomTime) {
		// Ignored while the picker is already open. The TextView is kept so that
		// onCustomTimeChanged can display the chosen time in it.
		if(!mCustomTimeView.isShown()){
			mTvCustomTime = tvCustomTime;
			mCustomTimeView.setParams(time, this);
			mCustomTimeView.setVisibility(View.VISIBLE);
			// Posted so the scroll runs after the picker has been laid out, which brings it into
			// view at the bottom.
			svRoot.post(new Runnable() {
				
				@Override
				public void run() {
					svRoot.fullScroll(ScrollView.FOCUS_DOWN);	
				}
			});
		}
	}

	@Override
	public void onCustomTimeChanged(Calendar time) {
		int year = time.get(Calendar.YEAR);
		int month = time.get(Calendar.MONTH) + 1;
		int day = time.get(Calendar.DATE);
		int hour = time.get(Calendar.HOUR_OF_DAY);
		int minute = time.get(Calendar.MINUTE);
		// Month and day are not padded while hour and minute are. For example, month index 2, day
		// 5, 9:07 gives "<year>-3-5 09:07:00".
		String newTime = String.format(Locale.getDefault(), "%d-%d-%d %02d:%02d:00", year, month, day, hour, minute);
		DataController dataController = DataController.getInstance();
		// The default remind hour and minute are passed along with the chosen time to
		// setCustomMode.
		int timeHour = dataController.getRemindHour(this);
		int timeMinute = dataController.getRemindMinute(this);
		mInfo.getRemindMode().setCustomMode(newTime, timeHour, timeMinute, mInfo);
		DataController.getInstance().updateRemindItem(mContext, true, mInfo);
		// Null when the picker was never opened through onShowCustomTimeView.
		if(mTvCustomTime != null){
			mTvCustomTime.setText(newTime);
		}
	}
	
	/** 设置日历的UI */
	private void setCalendarUI(){
		BaseCalendarInfo baseCalendarInfo = mInfo.getBaseCalendarInfo();
		if(baseCalendarInfo != null){
			// Type 1 highlights the Gregorian side and greys the lunar side, type 2 does the
			// reverse, and any other value highlights both sides with the joining line.
			int typeCalendar = mInfo.getCalendarType();
			int resGregorianIcon;
			int resTheLunarIcon;
			int resGregorianCalendar;
			int resTheLuanarCalendar;
			int remindLineResId;
			if(typeCalendar == 1){
				resGregorianIcon = R.drawable.btn_gregorian;
				resTheLunarIcon = R.drawable.btn_the_lunar_unable;
				resGregorianCalendar = R.drawable.bg_gragorian_calendar;
				resTheLuanarCalendar = R.drawable.bg_calendar_grey;
				remindLineResId = R.drawable.blue_grey;
			}else if(typeCalendar == 2){
				resGregorianIcon = R.drawable.btn_gregorian_unable;
				resTheLunarIcon = R.drawable.btn_the_lunar;
				resGregorianCalendar = R.drawable.bg_calendar_grey;
				resTheLuanarCalendar = R.drawable.bg_the_lunar_calendar;
				remindLineResId = R.drawable.grey_red;
			}else{
				resGregorianIcon = R.drawable.btn_gregorian;
				resTheLunarIcon = R.drawable.btn_the_lunar;
				resGregorianCalendar = R.drawable.bg_gragorian_calendar;
				resTheLuanarCalendar = R.drawable.bg_the_lunar_calendar;
				remindLineResId = R.drawable.bg_line_between_calendar;
			}
			ivIconGregorian.setBackgroundResource(resGregorianIcon);
			ivIconTheLunar.setBackgroundResource(resTheLunarIcon);
			llDayLast.setBackgroundResource(resGregorianCalendar);
			llDayLastTheLunar.setBackgroundResource(resTheLuanarCalendar);
			tvRemind.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, remindLineResId);
			// The same left and right choice as in setBirthdayData, so a calendar switch refreshes
			// the date texts without a full reload.
			String leftFormat;
			String rightFormat;
			if(mInfo.isLunarCalendar()){
				leftFormat = mInfo.getLunarCalendarFormat();
				rightFormat = mInfo.getNewCalendarFormat();
			}else{
				rightFormat = mInfo.getLunarCalendarFormat();
				leftFormat = mInfo.getNewCalendarFormat();
			}
			setRemindDate(tvGregorianCalendar, leftFormat);
			setRemindDate(tvTheLunarCalendar, rightFormat);
			
		}
	}
	
	/**
	 * Reads portrait bytes from TableRemind on a background thread and sets the decoded bitmap on
	 * the main thread. Being static with a weak button reference, it does not keep the button
	 * alive while it runs.
	 */
	private static class LoadPortrait extends AsyncTask<String, Void, Bitmap>{

		private Context mCtx;
		private final WeakReference<ImageButton> mImageButtonReference;
		
		public LoadPortrait(Context ctx, ImageButton ib){
			mCtx = ctx;
			mImageButtonReference = new WeakReference<ImageButton>(ib);
		}
		
		@Override
		protected Bitmap doInBackground(String... params) {
			byte[] data = new TableRemind().getPortraitById(mCtx, params[0]);
			// With no stored bytes it returns null, and onPostExecute then leaves the default icon
			// in place.
			return (data == null)? null : 
				BitmapFactory.decodeByteArray(data, 0, data.length);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (mImageButtonReference != null && result != null) {
	        	ImageButton ib = mImageButtonReference.get();
	            // The button may already have been collected if the screen went away while the
	            // task ran.
	            if (ib != null) {
	                ib.setImageBitmap(result);
	            }
	        }
		}
		
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys match the ones read in onCreate's saved-state branch, so recreation finds the
		// same entry.
		outState.putString("guid", mInfo.getGuid());
		outState.putInt("calendar_type", mInfo.getBaseCalendarInfo().getCalendarType());
	}
	
	@Override
	public void onSetFocusChangeEvent(View et) {
		//启动500毫秒之后，获得焦点时触发点击
		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// A focus change within 500 ms of mInitTime is ignored. After that, gaining focus
				// performs a click, so focusing the field acts like tapping it. The listener
				// replaces any focus listener already set on the view.
				if((Calendar.getInstance().getTimeInMillis() - mInitTime >= 500)){
					if(hasFocus){
						v.performClick();
					}
				}
			}
		});
	}

}
