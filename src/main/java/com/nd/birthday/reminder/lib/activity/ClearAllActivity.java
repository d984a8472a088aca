/*
 * Finishes at once, after BaseActivity.onCreate has restored any saved shared state.
 */
package com.nd.birthday.reminder.lib.activity;

import android.os.Bundle;

public class ClearAllActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}

	
}
