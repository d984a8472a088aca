/*
 * Lets the user choose the reminder sound for the ringtone type given in the RINGTONE_TYPE extra.
 * Tapping a list row checks only that row, saves the value through RingtoneHelper and plays a
 * preview. On the RAW screen, two extra rows open new instances of this activity for the
 * NOTIFICATION and SONGS types. On return, onResume shows the saved notification or song title in
 * those rows. mMediaPlayer holds at most one preview, which is released before the next one starts
 * and on pause.
 */
package com.nd.birthday.reminder.lib.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.birthday.reminder.lib.R;
import com.nd.birthday.reminder.lib.adapter.SelectRingtoneAdapter;
import com.nd.birthday.reminder.lib.data.DataController;
import com.nd.birthday.reminder.lib.data.RingtoneHelper;
import com.nd.birthday.reminder.lib.data.RingtoneHelper.TYPE;

public class SelectRingtoneActivity extends BaseActivity implements
		OnClickListener {
	public static final String RINGTONE_TYPE = "ringtone_type";
	
	private SelectRingtoneAdapter mAdapter;
	private MediaPlayer mMediaPlayer;
	private TextView mSystemNotification;
	private TextView mSongs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_ringtone);
		TextView tvTitle = (TextView)findViewById(R.id.tvTopTitleName);
		// If the extra is missing, type is null: no title branch matches, and the else at the end
		// of onCreate hides the extra rows.
		TYPE type = (TYPE)getIntent().getSerializableExtra(RINGTONE_TYPE);
		if(type == TYPE.RAW){
			tvTitle.setText("提醒铃声");
		}
		else if(type == TYPE.NOTIFICATION){
			tvTitle.setText(R.string.system_notification);
		}
		else if(type == TYPE.SONGS){
			tvTitle.setText(R.string.songs);
		}
		findViewById(R.id.btnTopRight).setVisibility(View.INVISIBLE);
		findViewById(R.id.btnTopBack).setOnClickListener(this);
		
		ListView lv = (ListView)findViewById(R.id.lv);
		lv.setItemsCanFocus(false);
		mAdapter = new SelectRingtoneAdapter(this, type);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// These labels are non-null only on the RAW screen; picking a raw sound here
				// replaces any saved notification or song, so their titles are cleared.
				if(mSystemNotification!=null){
					mSystemNotification.setText("");
				}
				if(mSongs!=null){
					mSongs.setText("");
				}
				
				// getChildAt indexes only the row views that currently exist, so positions past
				// them give null and are skipped.
				int count = parent.getCount();
				for(int i=0; i<count; ++i){
					View v = lv.getChildAt(i);
					if(v!=null){
						CheckBox cb = (CheckBox)v.findViewById(R.id.cb);
						cb.setChecked(false);
					}
				}
				CheckBox cb = (CheckBox)view.findViewById(R.id.cb);
				cb.setChecked(true);
				
				// The type comes from the adapter, so the save matches the list being shown, e.g.
				// SONGS on a nested songs screen.
				TYPE type = mAdapter.getRingtoneType();
				String ringtoneValue = mAdapter.getRingtoneValue(position);
				RingtoneHelper.saveSelectRingtone(SelectRingtoneActivity.this, type, ringtoneValue);
				// The old player is released before mMediaPlayer is overwritten; otherwise it
				// would keep playing and could no longer be released.
				SelectRingtoneActivity.this.stopMediaPlayer();
				mMediaPlayer = RingtoneHelper.playCurrentSound(SelectRingtoneActivity.this);
			}
		});
		lv.setAdapter(mAdapter);
		
		if(type == TYPE.RAW){
			findViewById(R.id.rlSystemNotification).setOnClickListener(this);
			findViewById(R.id.rlSongs).setOnClickListener(this);
			mSystemNotification = (TextView)findViewById(R.id.tvSystemNotificationDetail);
			mSongs = (TextView)findViewById(R.id.tvSongsDetail);
		}
		else{
			findViewById(R.id.ll).setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Lets rows re-bind when the screen comes back, for example after a nested screen saved a
		// different ringtone.
		mAdapter.notifyDataSetChanged();
		
		// Both labels are set only when the type is RAW, so this block runs only on that screen.
		if(mSystemNotification!=null && mSongs!=null){
			TYPE type = RingtoneHelper.getSaveRingtoneType(this);
			if(type==TYPE.NOTIFICATION || type==TYPE.SONGS){
				String ringtoneValue = DataController.getInstance().getRingtone(this);
				String ringtoneStr = RingtoneHelper.parseValue(ringtoneValue);
				String title = RingtoneHelper.getRingtoneTitle(this, type, ringtoneStr);
				// Only one of the two rows shows a title, matching the single saved type.
				if(type==TYPE.NOTIFICATION){
					mSystemNotification.setText(title);
					mSongs.setText("");
				}
				else{
					mSongs.setText(title);
					mSystemNotification.setText("");
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnTopBack) {
			finish();
		}
		else if(id==R.id.rlSystemNotification){
			// The nested screen saves the user's pick itself; this screen's onResume then shows
			// its title.
			Intent i = new Intent(this, SelectRingtoneActivity.class);
			i.putExtra(RINGTONE_TYPE, TYPE.NOTIFICATION);
			startActivity(i);
		}
		else if(id==R.id.rlSongs){
			Intent i = new Intent(this, SelectRingtoneActivity.class);
			i.putExtra(RINGTONE_TYPE, TYPE.SONGS);
			startActivity(i);
		}
	}
	
	@Override
	protected void onPause() {
		// Stopping before super.onPause keeps a preview from playing after the screen leaves the
		// foreground.
		this.stopMediaPlayer();
		super.onPause();
	}
	
	/**
	 * The player is stopped while it is playing; then it is released and dropped, whether it was
	 * playing or has finished.
	 */
	private void stopMediaPlayer(){
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}		
	}
}
