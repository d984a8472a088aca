/*
 * Lists the ringtone choices of one RingtoneHelper TYPE and marks the one that is currently saved.
 * The constructor starts LoadRingtoneList, so the adapter reports zero rows until that task's
 * onPostExecute stores the list. After that, getView draws each value with a cached title and a
 * checkbox, ticked only when both the saved type and the saved value match. Callers read the
 * chosen row back through getRingtoneType and getRingtoneValue.
 */
package com.nd.birthday.reminder.lib.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nd.birthday.reminder.lib.R;
import com.nd.birthday.reminder.lib.data.DataController;
import com.nd.birthday.reminder.lib.data.RingtoneHelper;
import com.nd.birthday.reminder.lib.data.RingtoneHelper.TYPE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectRingtoneAdapter extends BaseAdapter
{
	private Context mCtx;
	private LayoutInflater mInflater;
	/**
	 * Null until the background load finishes, so getItem and getRingtoneValue must not be called
	 * before then.
	 */
	private List<String> mRingtoneList;
	private TYPE mType;
	/**
	 * Caches titles by ringtone value so each RingtoneHelper lookup happens once per value.
	 */
	private Map<String, String> mRingtoneValue2Title = new HashMap<String, String> ();
	
	public SelectRingtoneAdapter (Context ctx, TYPE type)
	{
		mCtx = ctx;
		mInflater = (LayoutInflater) mCtx.getSystemService (Context.LAYOUT_INFLATER_SERVICE);

		mType = type;
		new LoadRingtoneList ().execute ();
	}

	public int getCount ()
	{
		return mRingtoneList == null ? 0 : mRingtoneList.size ();
	}

	public String getItem (int position)
	{
		return mRingtoneList.get (position);
	}

	public long getItemId (int position)
	{
		return position;
	}

	public View getView (int position, View convertView, ViewGroup parent)
	{
		Holder holder;
		View v;
		// Rows are recycled: a new view gets a Holder with its child views, and a reused view
		// brings its Holder back through the tag, so the title and checkbox must be reset on every
		// call.
		if (convertView == null)
		{
			v = mInflater.inflate (R.layout.select_rington_item, null);
			
			holder = new Holder ();
			holder.mView = v;
			holder.mRingtonTitle = (TextView) v.findViewById (R.id.rington_title);
			holder.mCheckBox = (CheckBox) v.findViewById (R.id.cb);
			
			v.setTag (holder);
		}
		else
		{
			v = convertView;
			holder = (Holder) v.getTag ();
		}
		holder.mRingtonTitle.setText (getTitle (position));
		
		boolean isChecked;
		// Saved settings are read on every bind; for example, with a NOTIFICATION adapter and a
		// saved SONGS ringtone, no row is checked even if a value coincides.
		TYPE type = RingtoneHelper.getSaveRingtoneType (mCtx);
		
		if (type == mType)
		{
			String ringTonValue = DataController.getInstance ().getRingtone (mCtx);
			String value = RingtoneHelper.parseValue (ringTonValue);
			String itemValue = getItem (position);			
			isChecked = itemValue.equals (value);
		}
		else
		{
			isChecked = false;
		}
		holder.mCheckBox.setChecked (isChecked);
		
		return holder.mView;
	}
	
	private String getTitle (int position)
	{
		String title;
		
		// The first raw entry is the silent option
		if (mType == TYPE.RAW && position == 0)
		{
			title = "静音";
		}
		else
		{
			String value = mRingtoneList.get (position);
			
			title = mRingtoneValue2Title.get (value);
			// On a cache miss the title comes from RingtoneHelper and is stored, so scrolling back
			// reuses it without another lookup.
			if (title == null)
			{
				title = RingtoneHelper.getRingtoneTitle (mCtx, mType, value);
				mRingtoneValue2Title.put (value, title);
			}
		}
		return title;
	}
	
	public TYPE getRingtoneType ()
	{
		return mType;
	}
	
	public String getRingtoneValue (int position)
	{
		return mRingtoneList.get (position);
	}

	private class LoadRingtoneList extends AsyncTask<Void, Void, List<String>>
	{
		protected List<String> doInBackground (Void... params)
		{
			List<String> list = new ArrayList<String> ();
			
			// Raw entries are fixed names in display order, with the silent entry first.
			if (mType == TYPE.RAW)
			{
				list.add ("");
				list.add ("one");
				list.add ("two");
				list.add ("three");
				list.add ("four");
			}
			else if (mType == TYPE.NOTIFICATION)
			{
				// Notification sounds come from internal storage and songs from external storage,
				// both ordered by ascending id; each id becomes a content URI, so id 42 gives the
				// audio content URI followed by "/42".
				Uri uri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
				
				String []projection = new String[]
				{
					MediaStore.Audio.Media._ID
				};
				
				Cursor cursor = mCtx.getContentResolver ().query (
								MediaStore.Audio.Media.INTERNAL_CONTENT_URI, 
								projection, MediaStore.Audio.Media.IS_NOTIFICATION + " = ?", 
								new String[]
								{
									"1"
								},
								MediaStore.Audio.Media._ID + " asc");
								
				// A null cursor yields an empty list, which leaves the adapter with no rows.
				if (cursor == null)
				{
					return list;
				}
				cursor.moveToFirst ();
				while (!cursor.isAfterLast ())
				{
					int ringtoneId = cursor.getInt (0);
					Uri ringtoneUri = Uri.withAppendedPath (uri, String.valueOf (ringtoneId));
					list.add (ringtoneUri.toString ());
					cursor.moveToNext ();
				}
				cursor.close ();
			}
			else if (mType == TYPE.SONGS)
			{				
				Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				
				String []projection = new String[]
				{
					MediaStore.Audio.Media._ID
				};
				
				Cursor cursor = mCtx.getContentResolver ().query (
								MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
								projection, MediaStore.Audio.Media.IS_MUSIC + " = ?", 
								new String[]
								{
									"1"
								},
								MediaStore.Audio.Media._ID + " asc");
				
				if (cursor == null)
				{
					return list;
				}
				cursor.moveToFirst ();
				while (!cursor.isAfterLast ())
				{
					int ringtoneId = cursor.getInt (0);
					Uri ringtoneUri = Uri.withAppendedPath (uri, String.valueOf (ringtoneId));
					list.add (ringtoneUri.toString ());
					cursor.moveToNext ();
				}
				cursor.close ();
			}		
			return list;
		}
		
		 /**
		  * Runs on the main thread, so replacing the list and notifying the view cannot race with
		  * getView.
		  */
		 protected void onPostExecute (List<String> result)
		 { 
			 mRingtoneList = result;
			 notifyDataSetChanged ();
		}
	}
	
	/**
	 * Keeps a row's child views so that recycled rows skip findViewById.
	 */
	private static class Holder
	{
		View mView;
		TextView mRingtonTitle;
		CheckBox mCheckBox;
	}
}
