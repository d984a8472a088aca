/*
 * Builds the global reminder settings screen and persists each change at once through the
 * DataController singleton. Two checkboxes store the enable-all and show-disabled flags, a row
 * opens SelectRingtoneActivity, and three buttons store remind manner 1, 2 or 3 and restyle
 * themselves to match. One shared listener routes every click by view id. onCreate must call
 * setContentView before iniTopView and iniView, because both look views up by id. The ringtone
 * label is refreshed in onResume, so a choice made on the selection screen shows when the user
 * comes back.
 */
package com.nd.birthday.reminder.lib.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nd.birthday.reminder.lib.R;
import com.nd.birthday.reminder.lib.data.DataController;
import com.nd.birthday.reminder.lib.data.RingtoneHelper;

/**
 * 全局提醒配置
 */	
public class RemindConfigurationActivity extends BaseActivity {
	
	private Context mContext;
	
	private CheckBox mCbEnableAll;
	private CheckBox mCbShowDisable;
	private TextView tvTopTitle;
	private TextView tvRemindRingDetail; //提醒音显示信息
	private Button mOnlyRingtone;
	private Button mOnlyShock;
	private Button mRingtoneAndShock;
	
	/**
	 * Shared by the back button, both checkboxes, the ringtone row and the three manner buttons. A
	 * CheckBox has already toggled when onClick fires, so isChecked returns the new state.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.tvShow) {
				boolean enable = mCbEnableAll.isChecked();
				DataController dc = DataController.getInstance();
				dc.setEnableAll(mContext, enable);
				// Called after setEnableAll, so the next alarm is set against the flag just
				// stored.
				dc.setNextAlarm(mContext);
				
			} else if (id == R.id.tvShow2) {
				boolean show = mCbShowDisable.isChecked();
				DataController dc = DataController.getInstance();
				dc.setShowDisable(mContext, show);
			}else if (id == R.id.rlRemindRing) {
				onSelectRingtone();
			} else if (id == R.id.btnTopBack) {
				RemindConfigurationActivity.this.finish();
			} else if (id == R.id.only_ringtone) {
				// The codes 1, 2 and 3 passed here are the only values setRemindMannerUI restyles
				// for.
				onClickRemindManner( 1 );
			} else if (id == R.id.only_shock) {
				onClickRemindManner( 2 );
			} else if (id == R.id.ringtone_and_shock) {
				onClickRemindManner( 3 );
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.remind_configuration);
		
		// Kept so the anonymous listener can pass this activity to DataController.
		mContext = this;
		
		iniTopView();
		iniView();
	}

	private void iniTopView() 
	{
		tvTopTitle = (TextView) findViewById(R.id.tvTopTitleName);
		tvTopTitle.setText(R.string.remind_configuration);
		findViewById(R.id.btnTopRight).setVisibility(View.INVISIBLE);
		
		findViewById(R.id.btnTopBack).setOnClickListener( clickListener );
	}

	private void iniView() {
		mCbEnableAll = (CheckBox) findViewById(R.id.tvShow);
		boolean enable = DataController.getInstance().getEnableAll(this);
		// setChecked does not fire an OnClickListener, so loading the stored value here writes
		// nothing back.
		mCbEnableAll.setChecked(enable);
		mCbEnableAll.setOnClickListener(clickListener);
		
		mCbShowDisable = (CheckBox) findViewById(R.id.tvShow2);
		boolean show = DataController.getInstance().getShowDisable(this);
		mCbShowDisable.setChecked(show);
		mCbShowDisable.setOnClickListener(clickListener);
		
		
		findViewById(R.id.rlRemindRing).setOnClickListener(clickListener);
		tvRemindRingDetail = (TextView) findViewById(R.id.tvRemindRingDetail);
		
		mOnlyRingtone = (Button) findViewById(R.id.only_ringtone);
		mOnlyRingtone.setOnClickListener(clickListener);
		mOnlyShock = (Button) findViewById(R.id.only_shock);
		mOnlyShock.setOnClickListener(clickListener);
		mRingtoneAndShock = (Button) findViewById(R.id.ringtone_and_shock);
		mRingtoneAndShock.setOnClickListener(clickListener);
		// Must follow the three findViewById calls above, because it sets styles on all three
		// buttons.
		setRemindMannerUI();
	}
	
	/**
	 * Reads the saved ringtone type and the stored value, parses the value, then resolves a
	 * display title from both.
	 */
	private void setRingtoneText(){
		RingtoneHelper.TYPE type = RingtoneHelper.getSaveRingtoneType(this);
		DataController dc = DataController.getInstance();
    	String value = dc.getRingtone(this);
    	String sValue = RingtoneHelper.parseValue(value);
	    String title = RingtoneHelper.getRingtoneTitle(this, type, sValue);
	    tvRemindRingDetail.setText(title);
	}
	
	private void onSelectRingtone(){
		Intent intent = new Intent(this,SelectRingtoneActivity.class);
		// The selection screen is always opened with the RAW type.
		intent.putExtra(SelectRingtoneActivity.RINGTONE_TYPE, RingtoneHelper.TYPE.RAW);
		startActivity(intent);
	}
	
	/**
	 * The stored manner's button gets its pressed drawable and clr3 text, and the other two get
	 * normal backgrounds and the state-list color. For example, manner 2 presses the middle button
	 * only. A manner outside 1 to 3, or a state list that fails to load, leaves all three buttons
	 * as they are.
	 */
	private void setRemindMannerUI( ) {
		ColorStateList csl = getColorFromXml(R.color.remind_manner_clr);
		// 保证xml文件正确
		if ( null == csl ) {
			return;
		}

		Resources res = getResources();
		DataController dc = DataController.getInstance();
		int manner = dc.getRemindManner(this);
		if (manner == 1) {
			mOnlyRingtone.setBackgroundResource(R.drawable.btn_left_pressed);
			mOnlyRingtone.setTextColor(res.getColor(R.color.clr3));
			
			mOnlyShock.setBackgroundResource(R.drawable.btn_middle_bg);
			mOnlyShock.setTextColor(csl);
			mRingtoneAndShock.setBackgroundResource(R.drawable.btn_right_bg);
			mRingtoneAndShock.setTextColor(csl);

		} else if (manner == 2) {
			mOnlyRingtone.setBackgroundResource(R.drawable.btn_left_bg);
			mOnlyRingtone.setTextColor(csl);
			
			mOnlyShock.setBackgroundResource(R.drawable.btn_middle_pressed);
			mOnlyShock.setTextColor(res.getColor(R.color.clr3));
			mRingtoneAndShock.setBackgroundResource(R.drawable.btn_right_bg);
			mRingtoneAndShock.setTextColor(csl);

		} else if (manner == 3) {
			mOnlyRingtone.setBackgroundResource(R.drawable.btn_left_bg);
			mOnlyRingtone.setTextColor(csl);

			mOnlyShock.setBackgroundResource(R.drawable.btn_middle_bg);
			mOnlyShock.setTextColor(csl);
			mRingtoneAndShock.setBackgroundResource(R.drawable.btn_right_pressed);
			mRingtoneAndShock.setTextColor(res.getColor(R.color.clr3));
		}
	}
	
	/**
	 * Returns null if reading or parsing the color XML throws. The parser is closed only when
	 * parsing succeeds.
	 */
	private ColorStateList getColorFromXml(int id) {
		ColorStateList csl = null;
		try {
			XmlResourceParser parser = this.getResources().getXml(id);
			csl = ColorStateList.createFromXml(this.getResources(), parser);
			parser.close();
		} catch (Exception e) {

		}
		return csl;
	}
	
	private void onClickRemindManner(int clickManner) {
		DataController dc = DataController.getInstance();
		int manner = dc.getRemindManner(this);
		// Tapping the button that is already selected writes nothing and redraws nothing.
		if (clickManner != manner) {
			dc.setRemindManner( this, clickManner );
			setRemindMannerUI();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on every resume, not only once in onCreate, so the label follows changes made
		// on SelectRingtoneActivity.
		setRingtoneText();
	}

}
