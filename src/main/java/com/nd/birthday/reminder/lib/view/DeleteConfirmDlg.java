/*
 * Asks the user to confirm deleting a reminder whose title appears in the message. OK calls the
 * OnSureListener and closes the dialog; Cancel only closes it.
 */
package com.nd.birthday.reminder.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.nd.birthday.reminder.lib.R;

public class DeleteConfirmDlg extends Dialog implements View.OnClickListener 
{	
	private TextView tvDetail;
	
	private OnSureListener mListener;
	private Context mContext;
	private String remindTitle;

	public DeleteConfirmDlg(Context context, String remindTitle, OnSureListener listener) 
	{
		super(context);
		mContext = context;
		this.remindTitle = remindTitle;
		mListener = listener;
		
		// Runs in the constructor so the title bar is removed before onCreate sets the content
		// view.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.delete_confirm_view);
		tvDetail = (TextView)findViewById(R.id.tvDetail);
		// The reminder title passed to the constructor is inserted into the delete_confirm_detail
		// format string.
		tvDetail.setText(String.format(mContext.getResources().getString(R.string.delete_confirm_detail), remindTitle));

		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) 
	{
		final int ID = v.getId();
		if (ID == R.id.ok) 
		{
			// The listener is called before dismiss, so it runs while the dialog is still showing.
			mListener.onSure();
			dismiss();
		} 
		else if (ID == R.id.cancel) 
		{
			dismiss();
		}
	}
	
	/**
	 * 确认删除的监听器
	 */
	public interface OnSureListener 
	{
		/**
		 * 用户点确定时会回调这个方法
		 */
		void onSure();
	}
}
