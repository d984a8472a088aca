/*
 * Shows a confirm dialog with no title, a message and two buttons, and reports which button was
 * tapped through OnSureListener. The constructors only store the texts and listener and set up the
 * window. onCreate inflates the layout and applies the texts. onClick dismisses the dialog, then
 * passes 1 for the left (ok) button or 0 for the right (cancel) button.
 */
package com.nd.birthday.reminder.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.nd.birthday.reminder.lib.R;

public class SaveConfirmDlg extends Dialog implements View.OnClickListener {
	
	private String mDetail;
	private String mLeftText;
	private String mRightText;
	private OnSureListener mListener;
	
	private TextView tvDetail;
	
	
	public SaveConfirmDlg(Context context, String detail, OnSureListener listener) {
		super(context);
		// Empty labels make onCreate keep the button texts from the layout.
		init(context, detail, listener, "", "");
	}
	
	public SaveConfirmDlg(Context context, String detail, OnSureListener listener, String leftText, String rightText) {
		super(context);
		init(context, detail, listener, leftText, rightText);
	}

	/**
	 * Shared by both constructors. requestWindowFeature runs here, before onCreate calls
	 * setContentView, as Android requires. The transparent background leaves all drawing to the
	 * layout.
	 */
	private void init(Context context, String detail, OnSureListener listener, String leftText, String rightText){
		mDetail = detail;
		mListener = listener;
		mLeftText=leftText;
		mRightText=rightText;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.save_confirm_view);
		
	    tvDetail = (TextView)findViewById(R.id.tvDetail);
	    tvDetail.setText(mDetail);
		
	    Button btnLeft = (Button)findViewById(R.id.ok);
	    btnLeft.setOnClickListener(this);
        if (!TextUtils.isEmpty(mLeftText)){
        	btnLeft.setText(mLeftText);
        }
        
		Button btnRight = (Button)findViewById(R.id.cancel);
		btnRight.setOnClickListener(this);
        if (!TextUtils.isEmpty(mRightText)) {
        	btnRight.setText(mRightText);
        }
        
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		// The dialog closes on either button before the listener is told.
		dismiss();
		
		if(id == R.id.ok) {//左边按钮
			mListener.onSelect(1);
			
		} else if(id == R.id.cancel) {//右边按钮
			mListener.onSelect(0);
			
		}
	}
	
	public interface OnSureListener {
		/**
		 * @param nSelPos 被选择项的位置
		 */
		public void onSelect(int nSelPos);
	}
	
}
