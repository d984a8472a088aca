/*
 * Lists the people or festivals found by an import source, each with a checkbox, so the user can
 * pick which ones to import. setData stores the import type and items and, on its first call,
 * marks every item checked. Checkbox listeners, row taps and reSelect then edit that parallel
 * state list, and getCheckedItems or getCheckStateList read it back. Contact or downloaded
 * portraits are loaded off the main thread by two AsyncTask classes, which set the bitmap only if
 * the ImageView still exists.
 */
package com.nd.birthday.reminder.lib.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.birthday.reminder.lib.R;
import com.nd.birthday.reminder.lib.adapter.ImportDataAdpter.IMPORT_TYPE;
import com.nd.birthday.reminder.lib.data.PubFunction;
import com.nd.birthday.reminder.lib.structure.BaseCalendarInfo;
import com.nd.birthday.reminder.lib.structure.BirthdayInfoEx;
import com.nd.birthday.reminder.lib.structure.BirthdayInfoUrl;
import com.nd.birthday.reminder.lib.structure.RemindInfo;
import com.nd.birthday.reminder.lib.toolkit.FestivalHelper;
import com.nd.birthday.reminder.lib.toolkit.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SelectImportDataAdpter extends BaseAdapter
{
	private Context mCtx;
	private LayoutInflater mInflater;
	private List<RemindInfo> mList;
	/**
	 * Runs parallel to mList: index i holds whether item i is selected, so both lists must have
	 * the same size.
	 */
	private List<Boolean> mCheckeStateList;
	private ImportDataAdpter.IMPORT_TYPE mImportType;
	
	public SelectImportDataAdpter (Context ctx)
	{
		mCtx = ctx;
		mInflater = (LayoutInflater) ctx.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setData (IMPORT_TYPE type, List<RemindInfo> list)
	{
		mImportType = type;
		mList = list;
		
		// Check states are created only once, so a later call keeps the existing states, and a
		// non-null list given earlier through setCheckStateList is not replaced.
		if (mCheckeStateList == null && mList != null)
		{
			mCheckeStateList = new ArrayList<Boolean> ();
			int size = mList.size ();
			for (int i = 0; i < size; i++)
			{
				mCheckeStateList.add (true);
			}
		}
	}
	
	/**
	 * Copies the Boolean list into a primitive array such as [true, false, true], or returns null
	 * when no state list exists yet.
	 */
	public boolean[] getCheckStateList ()
	{
		boolean []checkList;
		if (mCheckeStateList == null)
		{
			checkList = null;
		}
		else
		{
			int size = mCheckeStateList.size ();
			checkList = new boolean[size];
			for (int i = 0; i < size; i++)
			{
				checkList[i] = mCheckeStateList.get (i).booleanValue ();
			}
		}
		return checkList;
	}
	
	public void setCheckStateList (List<Boolean>list)
	{
		mCheckeStateList = list;
	}
	
	public int getCount ()
	{
		return mList == null ? 0 : mList.size ();
	}

	public Object getItem (int position)
	{
		return mList.get (position);
	}

	public long getItemId (int position)
	{
		return position;
	}

	public View getView (final int position, View convertView, ViewGroup parent)
	{
		View v = mInflater.inflate (R.layout.select_import_data_item, null);
		
		final CheckBox cb = (CheckBox) v.findViewById (R.id.cb);
		// The listener is attached before the setChecked call below, which may fire it; that call
		// only writes back the value already stored, so no state changes.
		cb.setOnCheckedChangeListener (
			new CompoundButton.OnCheckedChangeListener ()
			{
				
				public void onCheckedChanged (CompoundButton buttonView, boolean isChecked)
				{
					mCheckeStateList.set (position, isChecked);
				}
			}
		);
		
		v.setOnClickListener (
			new View.OnClickListener ()
			{
				
				public void onClick (View v)
				{
					cb.setChecked (!cb.isChecked ());
				}
			}
		);
		
		cb.setChecked (mCheckeStateList.get (position).booleanValue ());
		
		TextView tv = (TextView) v.findViewById (R.id.calendar_tv);
		RemindInfo remindInfo = (RemindInfo) getItem (position);
		BaseCalendarInfo baseCalendarInfo = remindInfo.getBaseCalendarInfo ();
		
		int resId = 0;
				
		// Festivals show an icon looked up by title and hide the date text; contacts and Renren
		// friends show a default icon and the date in its new calendar format.
		if (mImportType == IMPORT_TYPE.FESTIVAL)
		{
			resId = FestivalHelper.getFestivalResId (remindInfo.getTitle ());
			tv.setVisibility (View.GONE);	
		}
		else if (mImportType == IMPORT_TYPE.ADDRESS_BOOK || mImportType == IMPORT_TYPE.RENREN)
		{
			resId = R.drawable.icon_default;
			
			tv.setText (baseCalendarInfo.getNewCalendarFormat ());
		}

		ImageView iv = (ImageView) v.findViewById (R.id.iv);
		// A festival title with no matching icon yields ERROR_RES_ID, which leaves the image
		// view's background unset.
		if (resId != FestivalHelper.ERROR_RES_ID)
		{
			iv.setBackgroundResource (resId);
		}
		
		// A portrait load starts only for items that have one; the task may finish after this row
		// is discarded, which is why it holds the view weakly.
		if (remindInfo instanceof BirthdayInfoEx)
		{
			BirthdayInfoEx birthdayInfoEx = (BirthdayInfoEx) remindInfo;
			
			if (birthdayInfoEx.hasPhoto ())
			{
				//头像
				new LoadPortraitFromContacts (mCtx, iv).execute (birthdayInfoEx);
			}
		}
		else if (remindInfo instanceof BirthdayInfoUrl)
		{
			BirthdayInfoUrl birthdayInfoUrl = (BirthdayInfoUrl) remindInfo;
			String photoUrl = birthdayInfoUrl.getPhotoUrl ();
			if (!TextUtils.isEmpty (photoUrl))
			{
				//头像
				new LoadPortraitFromFile (mCtx, iv).execute (photoUrl);
			}
		}
		
		tv = (TextView) v.findViewById (R.id.tv);
		tv.setText (remindInfo.getTitle ());
		return v;
	}
	
	/**
	 * Collects the items whose check state is true, and returns an empty list when no data has
	 * been set.
	 */
	public List<RemindInfo> getCheckedItems ()
	{
		List<RemindInfo> list = new ArrayList<RemindInfo> ();
		if (mList != null)
		{		
			int size = mList.size ();
			for (int i = 0; i < size; i++)
			{
				if (mCheckeStateList.get (i).booleanValue ())
				{
					list.add (mList.get (i));
				}
			}
			return list;
		}
		else
		{
			return list;
		}
	}
	
	/**
	 * Inverts every selection, so an all-checked list becomes all-unchecked, then redraws the
	 * rows.
	 */
	public void reSelect ()
	{
		if (mCheckeStateList != null)
		{
			int size = mCheckeStateList.size ();
			for (int i = 0; i < size; i++)
			{
				mCheckeStateList.set (i, !mCheckeStateList.get (i).booleanValue ());
			}
			
			notifyDataSetChanged ();
		}
	}
	
	public static class LoadPortraitFromFile extends AsyncTask<String, Void, Bitmap>
	{
		private Context mCtx;
		private final WeakReference<ImageView> mImageViewReference;

		public LoadPortraitFromFile (Context ctx, ImageView iv)
		{
			mCtx = ctx;
			mImageViewReference = new WeakReference<ImageView> (iv);
		}

		/**
		 * Runs on a worker thread and reads the portrait only from a temp file whose name
		 * PubFunction derives from the URL; it returns null when that file is missing.
		 */
		protected Bitmap doInBackground (String... params)
		{
			String photoUrl = params[0];
			
			String name = PubFunction.getImageNameFromUrl (photoUrl);
			File file = PubFunction.getTempFile (mCtx, name);
			if (file.exists ())
			{
				String path = file.getAbsolutePath ();
				return BitmapFactory.decodeFile (path);
			}
			else
			{
				return null;
			}
		}

		/**
		 * Runs on the main thread; a null bitmap or a view that has already been collected leaves
		 * the row's default icon in place.
		 */
		protected void onPostExecute (Bitmap result)
		{
			if (mImageViewReference != null && result != null)
			{
				ImageView iv = mImageViewReference.get ();
				if (iv != null)
				{
					iv.setImageBitmap (result);
				}
			}
		}
	}
	
	public static class LoadPortraitFromContacts extends AsyncTask<BirthdayInfoEx, Void, Bitmap>
	{
		private Context mCtx;
		private final WeakReference<ImageView> mImageViewReference;

		public LoadPortraitFromContacts (Context ctx, ImageView iv)
		{
			mCtx = ctx;
			mImageViewReference = new WeakReference<ImageView> (iv);
		}

		protected Bitmap doInBackground (BirthdayInfoEx... params)
		{
			// Loads the photo by the contact id and photo id of the single item passed to execute.
			return Utils.loadContactPhoto (mCtx, params[0].getContactId (), params[0].getPhotoId ());
		}

		protected void onPostExecute (Bitmap result)
		{
			if (mImageViewReference != null && result != null)
			{
				ImageView iv = mImageViewReference.get ();
				if (iv != null)
				{
					iv.setImageBitmap (result);
				}
			}
		}
	}
}
