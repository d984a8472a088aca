/*
 * Shows the help screen: sets up the shared top bar (the back button finishes the activity, the
 * title shows the help string, the right-hand button is hidden) and fills the list view from
 * HelpAdapter.
 */
package com.nd.birthday.reminder.lib.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.birthday.reminder.lib.R;
import com.nd.birthday.reminder.lib.adapter.HelpAdapter;

/**
 * 帮助：常见问题及解答的列表，由 HelpAdapter 提供。
 */
public class HelpActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);

		findViewById(R.id.btnTopBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HelpActivity.this.finish();
			}
		});

		TextView tvTitle = (TextView) findViewById(R.id.tvTopTitleName);
		tvTitle.setText(R.string.help);

		// INVISIBLE rather than GONE keeps the button's space, so the rest of the top bar does not
		// shift.
		findViewById(R.id.btnTopRight).setVisibility(View.INVISIBLE);

		ListView lv = (ListView) findViewById(R.id.lv);
		lv.setAdapter(new HelpAdapter(this));
	}
}
