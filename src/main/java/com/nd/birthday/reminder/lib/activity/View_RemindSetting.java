/*
 * Binds a reminder settings view to one RemindInfo and keeps the two in step. setRootView looks up
 * the child views and registers click handling, and setRemindInfo must follow before any click,
 * since every handler reads the stored RemindInfo. Clicks toggle enabling, switch between single
 * and double calendar reminders, or open RemindModeDlg, whose choice comes back through
 * onSelectRemindMode. modifyRemindModeUI rebuilds the llAdd rows from the mode's texts; each row
 * has a delete button, and custom rows open the time picker through the listener. Listeners get
 * code 2 when the calendar way changes and code 3 after every rebuild.
 */
package com.nd.birthday.reminder.lib.activity;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.birthday.reminder.lib.R;
import com.nd.birthday.reminder.lib.data.DataController;
import com.nd.birthday.reminder.lib.structure.BaseCalendarInfo;
import com.nd.birthday.reminder.lib.structure.RemindInfo;
import com.nd.birthday.reminder.lib.structure.RemindMode;
import com.nd.birthday.reminder.lib.view.RemindModeDlg;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * RemindInfo配置界面
 */
public class View_RemindSetting implements View.OnClickListener, RemindModeDlg.OnSelectRemindModeListener
{
	/**
	 * TEXT_1 to TEXT_7 are the labels of the predefined reminder items; the delete handler maps
	 * them by exact equality to predefined indices 0 to 6, and isCustomItem treats any text
	 * outside this set as custom.
	 */
	private static final String TEXT_1 = "当天提醒";
	private static final String TEXT_2 = "提前一天";
	private static final String TEXT_3 = "提前三天";
	private static final String TEXT_4 = "提前一周";
	private static final String TEXT_5 = "提前三十天";
	private static final String TEXT_6 = "提前三天，每天提醒";
	private static final String TEXT_7 = "提前一周，每天提醒";

	private View mRootView;

	private CheckBox btnSelect;
	private TextView btnGregorian;
	private TextView btnTheLunar;
	private TextView tvRemindWay;
	private RelativeLayout rlWays;
    private TextView btnRemindTimeAdd;
	private LinearLayout llBg;
	private LinearLayout llAdd;

	private Context mContext;

	/**
	 * Edited in place by every click handler and by onSelectRemindMode, so it must be set through
	 * setRemindInfo before the user can click anything.
	 */
	private RemindInfo mModifiedRemindInfo;

	// 监听提醒方式发生改变
	private OnRemindChanged mRemindChangedListener;

	// 监听是否显示用户自定义时间设定界面
	private OnShowCustomTimeViewListener mShowCustomTimeViewListener;

	// 新增提醒项为自定义项时通知
	private OnSetFocusChange mSetFocusChangeListener;

	// 是否显示提醒方式的变化的UI
	private boolean mIsChangeCalendarTypeVisible = true;


	public interface OnRemindChanged
	{
		// changeType = 2代表RemindWay发生改变,
		// changeType = 3代表RemindMode发生改变
		public void onRemindChanged(int changeType);
	}

	/**
	 * Receives the calendar parsed from a custom row's text, or null when the text does not split
	 * into five numeric fields, together with that row's detail TextView.
	 */
	public interface OnShowCustomTimeViewListener
	{
		public void onShowCustomTimeView(Calendar calendar, TextView tv);
	}

	public interface OnSetFocusChange
	{
		public void onSetFocusChangeEvent(View focusView);
	}

	/**
	 * 是否显示提醒方式变化的UI
	 *
	 * @param isVisible
	 */
	public void setChangeCalendarTypeFlag(boolean isVisible)
	{
		// Read only in setRemindWays, so a change takes effect on the next setRemindWays call, for
		// example through setRemindInfo.
		mIsChangeCalendarTypeVisible = isVisible;
	}

	/**
	 * @param rootView             布局文件
	 * @param context              运行环境
	 * @param changedListener      监听remind发生变化，主要是两个回调函数，一个用于提醒类型改变<br>
	 *                             另一个用于提醒具体时间的改变
	 * @param customevent          监听自定义提醒类型
	 * @param onSetFocusChangeEvent 在addRemindItem中调用
	 */
	public void setRootView(View rootView, Context context,
			OnRemindChanged changedListener,
							OnShowCustomTimeViewListener customevent,
			OnSetFocusChange onSetFocusChangeEvent)
	{
		mRootView = rootView;
		mContext = context;
		mRemindChangedListener = changedListener;
		mShowCustomTimeViewListener = customevent;
		mSetFocusChangeListener = onSetFocusChangeEvent;
		// Must run here because setRemindInfo and all click handlers use the views it looks up.
		iniView();
	}

	/**
	 * 设置RemindInfo
	 *
	 * @param remindInfo
	 */
	public void setRemindInfo(RemindInfo remindInfo)
	{
		// Keeps the caller's object itself, so edits made through this view land directly in it.
		mModifiedRemindInfo = remindInfo;
		
		//设置button的选中状态
		btnSelect.setChecked(remindInfo.isEnable());
		
		

		// 设置RemindCalendar，未设置日历时默认为阳历提醒
		if (remindInfo.getBaseCalendarInfo() == null)
		{
			// Type 1 selects the gregorian-only text and button backgrounds in setRemindCalander.
			setRemindCalander(1);
		}
		else
		{
			setRemindCalander(remindInfo.getCalendarType());
		}

		// 设置RemindWay
		setRemindWays(mModifiedRemindInfo.getType());

		// 修改RemindMode的UI
		modifyRemindModeUI();
	}

	private void iniView()
	{
		rlWays = (RelativeLayout) mRootView.findViewById(R.id.rlWays);
		btnSelect = (CheckBox) mRootView.findViewById(R.id.btnSelect);
		btnGregorian = (TextView) mRootView.findViewById(R.id.btnGregorian);
		btnTheLunar = (TextView) mRootView.findViewById(R.id.btnTheLunar);
		tvRemindWay = (TextView) mRootView.findViewById(R.id.tvRemindWay);
        btnRemindTimeAdd = (TextView) mRootView.findViewById(R.id.btnRemindTimeAdd);
		llBg = (LinearLayout) mRootView.findViewById(R.id.llBg);
		llAdd = (LinearLayout) mRootView.findViewById(R.id.llAdd);

		btnSelect.setOnClickListener(this);
		btnGregorian.setOnClickListener(this);
		btnTheLunar.setOnClickListener(this);
        btnRemindTimeAdd.setOnClickListener(this);

	}

	/**
	 * 设置RemindInfo的提醒方式
	 */
	public void setRemindWays(int type)
	{
		// Starts from the visibility flag; type 2 forces the ways row hidden whatever the flag
		// says, so flag true with type 2 still gives GONE and the single-box background.
		boolean isDisplay = mIsChangeCalendarTypeVisible;

		switch (type)
		{
		case 2:
			// 该类型不显示提醒方式
            isDisplay = false;
            break;
		default:
			break;
		}

		if (isDisplay)
		{
			rlWays.setVisibility(View.VISIBLE);
			llBg.setBackgroundResource(R.drawable.bg_remark_box);
		}
		else
		{
			rlWays.setVisibility(View.GONE);
			llBg.setBackgroundResource(R.drawable.table_single_bg);
		}
	}

	/**
	 * 设置RemindInfo的提醒日历
	 *
	 * @param calendarType
	 */
	public void setRemindCalander(int calendarType)
	{
		// The defaults equal the type 1 case, so any type other than 1, 2 or 3 also shows
		// gregorian-only.
		int text = R.string.only_gregorian_remind;
		int gregorianID = R.drawable.btn_gregorian;
		int lunarID = R.drawable.btn_the_lunar_unable;

		if (calendarType == 1)
		{
			text = R.string.only_gregorian_remind;
			gregorianID = R.drawable.btn_gregorian;
			lunarID = R.drawable.btn_the_lunar_unable;
		}
		else if (calendarType == 2)
		{
			text = R.string.only_the_lunar_remind;
			gregorianID = R.drawable.btn_gregorian_unable;
			lunarID = R.drawable.btn_the_lunar;
		}
		else if (calendarType == 3)
		{
			// Type 3 is the double reminder, so both buttons use their enabled backgrounds.
			text = R.string.double_remind;
			gregorianID = R.drawable.btn_gregorian;
			lunarID = R.drawable.btn_the_lunar;
		}

		tvRemindWay.setText(text);
		btnGregorian.setBackgroundResource(gregorianID);
		btnTheLunar.setBackgroundResource(lunarID);
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.btnSelect)
		{
			// btnSelect is a CheckBox, so its checked state has already toggled when this runs;
			// the rebuild follows because addRemindItem chooses each row's icon from that state.
			mModifiedRemindInfo.setEnable(btnSelect.isChecked());

			// 重新修改RemindMode的UI
			modifyRemindModeUI();
		}
		else if (id == R.id.btnGregorian)
		{
			// If the reminder is double, it drops back to single and recomputes the calendar type
			// when the base date is not lunar. If it is single with a lunar base, it becomes
			// double only when the year is set, else a toast explains why. A single reminder with
			// a gregorian base needs no change, so nothing happens.
			BaseCalendarInfo calendarInfo = mModifiedRemindInfo.getBaseCalendarInfo();
			if (mModifiedRemindInfo.isDoubleCalendar())
			{
				//用户点击阳历提醒后，如果按钮固定住,那么点击阳历提醒按钮后<br>
				//则取消该动作,应该按原先的提醒方式进行提醒
				mModifiedRemindInfo.setIsDoubleCalendar(false);
				
				// 如果原先为双历提醒，那么用户点击阳历提醒后，需要更改RemindMode
				if (!calendarInfo.isLunarCalendar())
				{
					DataController dataController = DataController.getInstance();	
					int hour = dataController.getRemindHour(mContext);
					int minute = dataController.getRemindMinute(mContext);
					
					// Uses the stored default reminder hour and minute so the mode is recalculated
					// for the remaining calendar.
					mModifiedRemindInfo.changeCalendarType(hour, minute);
				}
				// Shows whatever calendar type the model reports after the change.
				setRemindCalander(mModifiedRemindInfo.getCalendarType());

				// 又回到单历提醒状态,提醒方式改变，更新UI
				if (mRemindChangedListener != null)
				{
					mRemindChangedListener.onRemindChanged(2);
				}
			}
			else if (calendarInfo != null && calendarInfo.isLunarCalendar())
			{
				// 已设定好日历，且为农历。可以更改为双历，之前为单历
				if (calendarInfo.isYearSet())
				{
					
					mModifiedRemindInfo.setIsDoubleCalendar(true);
					setRemindCalander(mModifiedRemindInfo.getCalendarType());

					// 单历提醒变为双历提醒，提醒方式改变，更改UI
					if (mRemindChangedListener != null)
					{
						mRemindChangedListener.onRemindChanged(2);
					}
				}
				// 已设定好日历，且为农历,且年份没设定.不能更改双历提醒
				else
				{
					Toast.makeText(mContext,
							R.string.cannot_change_to_double,
							Toast.LENGTH_SHORT).show();
				}
			}

		}
		// 农历提醒。设定提醒方式为双历提醒
		else if (id == R.id.btnTheLunar)
		{
			// Mirrors the gregorian case. It leaves double mode, recomputing when the base is
			// lunar, or prompts to set a time when no date exists. A gregorian base with a year
			// becomes double, and without a year it shows a toast. A lunar base that is already
			// single takes no action.
			BaseCalendarInfo calendarInfo = mModifiedRemindInfo.getBaseCalendarInfo();
			if (mModifiedRemindInfo.isDoubleCalendar())
			{
				//用户点击农历提醒后，取消双历提醒
				mModifiedRemindInfo.setIsDoubleCalendar(false);

				// 如果原先为双历提醒，那么用户点击农历提醒后，需要更改RemindMode
				if (calendarInfo.isLunarCalendar())
				{
					DataController dataController = DataController.getInstance();
					int hour = dataController.getRemindHour(mContext);
					int minute = dataController.getRemindMinute(mContext);
					
					mModifiedRemindInfo.changeCalendarType(hour, minute);
				}
				setRemindCalander(mModifiedRemindInfo.getCalendarType());

				// 又回到单历提醒状态,提醒方式改变，更新UI
				if (mRemindChangedListener != null)
				{
					mRemindChangedListener.onRemindChanged(2);
				}
			}
			else if (calendarInfo == null)
			{
				Toast.makeText(mContext, "请先设置提醒时间", Toast.LENGTH_SHORT).show();
			}
			// 之前为单历提醒，需要变为双历提醒
			else if (!calendarInfo.isLunarCalendar())
			{
				// 已设定好日历，且为阳历。可以更改为双历。之前为单历
				if (calendarInfo.isYearSet())
				{
					mModifiedRemindInfo.setIsDoubleCalendar(true);
					setRemindCalander(mModifiedRemindInfo.getCalendarType());

					// 单历提醒变为双历提醒，提醒方式改变，更改UI
					if (mRemindChangedListener != null)
					{
						mRemindChangedListener.onRemindChanged(2);
					}
				}
				// 已设定好日历，且为阳历,且年份没设定.不能更改双历提醒
				else 
				{
					Toast.makeText(mContext,
							R.string.cannot_change_to_double,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
        else if (id == R.id.btnRemindTimeAdd)
		{
			// The dialog gets the current mode and the RemindInfo, and reports the user's choice
			// back through onSelectRemindMode on this object.
			RemindModeDlg dlg = new RemindModeDlg(mContext, mModifiedRemindInfo.getRemindMode(), this, mModifiedRemindInfo);
			dlg.show();
		}
    }

	/**
	 * Reports the widget's state, which onClick copies into the model.
	 */
	public boolean isChecked()
	{
		return btnSelect.isChecked();
	}

	// 用户选择提醒模式
	@Override
	public void onSelectRemindMode(RemindMode remindMode)
	{
		// Set only when the new mode uses a custom time, a previous mode exists and that mode had
		// none; the picker then opens after the rebuild.
		boolean isCustom = false;

		// 之前的提醒模式
		RemindMode preRemindMode = mModifiedRemindInfo.getRemindMode();

		// 如果原先已经设定好自定义提醒模式，那么不必重新设定
		if (preRemindMode != null && remindMode.isCustomModeUsed())
		{
			if (preRemindMode.isCustomModeUsed())
			{
				// 沿用之前的自定义时间
				DataController dataController = DataController.getInstance();
				int hour = dataController.getRemindHour(mContext);
				int minute = dataController.getRemindMinute(mContext);
				
				// Carries the previous custom time over into the new mode, so the user is not
				// asked for it again.
				remindMode.setCustomMode(
						preRemindMode.getCustomMode(), hour, minute,mModifiedRemindInfo);
			}
			// 之前未设定好自定义时间，需要弹出自定义时间选择框
			else
			{
				isCustom = true;
			}
		}

		DataController dataController = DataController.getInstance();
		int hour = dataController.getRemindHour(mContext);
		int minute = dataController.getRemindMinute(mContext);
		
		// The mode is applied before the rebuild so the new rows reflect it.
		mModifiedRemindInfo.setRemindMode(remindMode, hour, minute);

		modifyRemindModeUI();

		// 如果不存在自定义提醒试剂，那么弹出自定义时间选择框
		if (llAdd != null && isCustom)
		{
			// Relies on the custom entry being the last row that getRemindText yields; with no
			// rows, no picker opens.
			int count = llAdd.getChildCount();
			if (count != 0)
			{
				// 由于该按钮为RemindMode的最后一项，因此可以直接找最后一项
				View childAt = llAdd.getChildAt(count - 1);
				TextView tvRemindDetailText = (TextView) childAt
						.findViewById(R.id.tvRemindDetailText);

				// Passes the previous mode's custom value as text; if it lacks five separated
				// fields the listener receives a null calendar.
				popupCustomTimeView(preRemindMode.getCustomMode(), tvRemindDetailText);
			}

		}
	}

	// 修改提醒方式UI
	// 该方法置于onClick, onSelectRemindMode, setRemindInfo
	private void modifyRemindModeUI()
	{
		// 清空之前的UI界面
		deleteAllRemindItem();

		// With no mode the list is only cleared, and code 3 is still sent below.
		RemindMode remindMode = mModifiedRemindInfo.getRemindMode();
		
		if (remindMode != null)
		{
			Resources resources = mContext.getResources();
			String[] remindDays = resources.getStringArray(R.array.remind_days);
			// Rows are added in the map's iteration order, keyed by the order label with the
			// detail text as value.
			Map<String, String> remindTexts = remindMode.getRemindText(remindDays);

			Set<Map.Entry<String, String>> entrySet = remindTexts.entrySet();

			Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();
			while (iterator.hasNext())
			{
				Map.Entry<String, String> next = iterator.next();
				String key = next.getKey();
				String value = next.getValue();

				addRemindItem(key, value);
			}
		}

		if (mRemindChangedListener != null)
		{
			// Fires after every rebuild, including those triggered by setRemindInfo, by mode
			// selection and by row deletion.
			mRemindChangedListener.onRemindChanged(3);
		}
	}

	// 在llAdd中添加一项,包括提醒前的文字与删除按钮
	// 该方法置于modifyRemindModeUI中
	private void addRemindItem(final String remindOrder,final String detailText)
	{
		// Read once per row and captured by the delete handler, so a deletion uses the defaults as
		// they were when the row was built.
		DataController dataController = DataController.getInstance();
		final int hour = dataController.getRemindHour(mContext);
		final int minute = dataController.getRemindMinute(mContext);
		 
		final View remindItemView = 
			LayoutInflater.from(mContext).inflate(R.layout.add_remind_time_common, null);
		llAdd.addView(remindItemView);

		TextView tvRemindOrder = (TextView) remindItemView.findViewById(R.id.tvRemindOrder);

		TextView tvIcon=(TextView) remindItemView.findViewById(R.id.tvIcon);
		// The icon follows the checkbox at build time; toggling btnSelect rebuilds every row so
		// the icons stay in step.
		if(btnSelect.isChecked()){
			tvIcon.setBackgroundResource(R.drawable.remind_before);
		}else{
			tvIcon.setBackgroundResource(R.drawable.remind_before_unable);
		}
		
		tvRemindOrder.setText(remindOrder);

		final TextView remindDetail = (TextView) remindItemView.findViewById(R.id.tvRemindDetailText);

		// An empty detail shows a prompt text; the prompt matches no TEXT_n label, so the row
		// counts as custom and requests focus.
		String realText = detailText;
		//若该项内容为空，则显示默认文本
		if (TextUtils.isEmpty(realText)) {
			// 内容替换用户自定义设置
			realText = "(点击进行自定义设置)";
			
			
		}
		remindDetail.setText(realText);

		// 如果为用户自定义设置，则获得焦点
		if (isCustomItem(realText) && mSetFocusChangeListener != null)
		{
			// 通知该元素获得焦点
			mSetFocusChangeListener.onSetFocusChangeEvent(remindItemView);
		}

		// Deletion matches the original detailText, not the shown text, against the seven labels;
		// anything else, including empty, removes the custom mode. Every deletion rebuilds the
		// list afterwards.
		remindItemView.findViewById(R.id.btnRemindTimeDelete).setOnClickListener(
		        new View.OnClickListener()
                {	
			    		@Override
			    		public void onClick(View v)
			    		{
						
			    			RemindMode remindMode = mModifiedRemindInfo.getRemindMode();
			    			if (remindMode != null)
							{
			    				if (detailText.equals(TEXT_1))
								{
			    					remindMode.deletePredefinedMode(0, hour,minute,mModifiedRemindInfo);
								}
								else if (detailText.equals(TEXT_2))
								{
									remindMode.deletePredefinedMode(1, hour,minute,mModifiedRemindInfo);
								}
								else if (detailText.equals(TEXT_3))
								{
									remindMode.deletePredefinedMode(2, hour,minute,mModifiedRemindInfo);
								}
								else if (detailText.equals(TEXT_4))
								{
									remindMode.deletePredefinedMode(3, hour,minute,mModifiedRemindInfo);
								}
								else if (detailText.equals(TEXT_5))
								{
									remindMode.deletePredefinedMode(4, hour,minute,mModifiedRemindInfo);
								}
								else if (detailText.equals(TEXT_6))
								{
									remindMode.deletePredefinedMode(5, hour,minute,mModifiedRemindInfo);
								}
								else if (detailText.equals(TEXT_7))
								{
									remindMode.deletePredefinedMode(6, hour,minute,mModifiedRemindInfo);
								}
								else
								{
									//若该项为自定义提醒时,删除自定义项中的该字符串
									remindMode.deleteCustomMode(hour,minute,mModifiedRemindInfo);
								}
							}
			    			
			    			// 删除之后，需要更改提醒模式UI设定
			    			modifyRemindModeUI();
			    		}

                }
		);
		
		// 单击事件，弹出自定义时间选择对话框
		remindItemView.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				// Reads the text shown now, not the text at build time, and only custom rows
				// respond to the click.
				String text = remindDetail.getText().toString();
				if (isCustomItem(text))
				{
					popupCustomTimeView(text, remindDetail);
				}
			}
		});
	}
	
	
	// 弹出自定义时间选择对话框
	private void popupCustomTimeView(String text, TextView tv)
	{
		if (mShowCustomTimeViewListener != null)
		{
			// 回调接口onShowCustomTimeView要求传入Calendar类型
			Calendar calendar = null;			

			// 对字符串截取，获取该时间的年、月、日、时、分
			if (!TextUtils.isEmpty(text))
			{
				// 用来分割"2012-10-2 14:23"
				Pattern pattern = Pattern.compile("[- :]");

				// "2012-10-2 14:23" splits on hyphen, space and colon into 2012, 10, 2, 14 and 23.
				// Month 10 is stored as 9 because Calendar months start at 0, and clear() leaves
				// seconds and milliseconds at zero. The prompt text has no separators, so it
				// yields one field and a null calendar.
				String[] temp = TextUtils.split(text, pattern);

				if (temp.length >= 5)
				{
					int year = Integer.valueOf(temp[0]);
					int month = Integer.valueOf(temp[1]);
					int day = Integer.valueOf(temp[2]);
					int hour = Integer.valueOf(temp[3]);
					int minute = Integer.valueOf(temp[4]);

					calendar = Calendar.getInstance();
					calendar.clear();
					calendar.set(year, month - 1, day, hour, minute);
				}
			}

			// 如果text没有数据，calendar为空。
			// 存在可能：原来添加自定义提醒时作删除处理，且还未重新添加自定义时间，
			// 这时text未null
			mShowCustomTimeViewListener.onShowCustomTimeView(calendar, tv);
		}
	}
	
	//判断是否为自定义类型
	private boolean isCustomItem(String titleText)
	{
		// Empty text counts as custom; any other text is custom unless it equals one of the seven
		// predefined labels.
		return TextUtils.isEmpty(titleText) 
		|| 
		(!(titleText.equals(TEXT_1) 
			|| titleText.equals(TEXT_2)
			|| titleText.equals(TEXT_3) 
			|| titleText.equals(TEXT_4)
			|| titleText.equals(TEXT_5) 
			|| titleText.equals(TEXT_6) 
			|| titleText.equals(TEXT_7)));
	}
	
	// 删除该Dialog中所有的提醒时间选择项
	private void deleteAllRemindItem()
	{
		// Called at the start of every rebuild so rows are never duplicated.
		llAdd.removeAllViews();
	}
}
