/*
 * A dialog with no title that offers camera or album, reports the choice as a boolean through
 * OnSelectPortraitListener and then closes itself.
 */
package com.nd.birthday.reminder.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.nd.birthday.reminder.lib.R;

public class SetPortraitDialog extends Dialog {
	private OnSelectPortraitListener mListener;
	
	public SetPortraitDialog(Context context, OnSelectPortraitListener listener) {
		super(context);
		mListener = listener;
		
		// Requested in the constructor so it precedes setContentView in onCreate, as Android
		// requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.select_portrait);

		findViewById(R.id.select_from_camera).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSelect(true);
			}
		});
		
		findViewById(R.id.select_from_album).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSelect(false);
			}
		});
	}
	
	/**
	 * The listener may be null; the dialog is dismissed either way, after the listener has run.
	 */
	private void onSelect(boolean isCamera) {
		if (mListener != null) {
			mListener.onSelect(isCamera);
		}
		
		dismiss();
	}
	
	public interface OnSelectPortraitListener {
		/**
		 * @param isCamera true 表示拍照，false 表示从相册选择
		 */
		public void onSelect(boolean isCamera);
	}
}
