/*
 * Lets the user pick a gender code from three radio buttons. The constructor takes the starting
 * code, onCreate checks the matching button, and a checked-change listener keeps mGender in step
 * with the selection. OK hands the current code to the OnSelectGenderListener and closes; Cancel
 * closes without reporting.
 */
package com.nd.birthday.reminder.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.nd.birthday.reminder.lib.R;

public class GenderDlg extends Dialog implements View.OnClickListener 
{	
	private RadioGroup group;
	private RadioButton btnUnknow;
	private RadioButton btnFemale;
	private RadioButton btnMale;
	
	private OnSelectGenderListener mListener;
	/**
	 * Starts as the caller's code and is changed by the radio listener; it reaches the listener
	 * only when OK is pressed.
	 */
	private int mGender;

	public GenderDlg(Context context, int gender, OnSelectGenderListener listener) 
	{
		super(context);
		mGender = gender;
		mListener = listener;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gender_select_view);
		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
        
		group = (RadioGroup)findViewById(R.id.radioGroup);
		btnUnknow = (RadioButton)findViewById(R.id.radioUnknow);
		btnFemale = (RadioButton)findViewById(R.id.radioFemale);
		btnMale = (RadioButton)findViewById(R.id.radioMale);
		
		// A starting code other than 0, 1 or 2 checks no button here.
		switch (mGender) {
		case 0:
			btnUnknow.setChecked(true);
			break;
		case 1:
			btnMale.setChecked(true);
			break;
		case 2:
			btnFemale.setChecked(true);
			break;
		}
		
		// The listener is added after the starting button is checked, so that first check does not
		// run it.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radioUnknow) {
					mGender = 0;
				} else if (checkedId == R.id.radioMale) {
					mGender = 1;
				} else {
					mGender = 2;
				}
			}
		});
	}

	@Override
	public void onClick(View v) 
	{
		final int ID = v.getId();
		if (ID == R.id.ok) 
		{
			mListener.onSelectGender(mGender);
			dismiss();
		} 
		else if (ID == R.id.cancel) 
		{
			// Cancel discards any change made to mGender without calling the listener.
			dismiss();
		}
	}
	
	/**
	 * 选择性别的监听器
	 */
	public interface OnSelectGenderListener 
	{
		/**
		 * 用户点确定时会回调这个方法
		 * @param gender 0代表选择未知，1代表选择男，2代表女
		 */
		void onSelectGender(int gender);
	}
}
