/*
 * Lists the remind-day choices from the remind_days string array, each with a checkbox, and keeps
 * their checked states in one boolean array indexed by position. The constructor seeds that array
 * from a RemindMode. Checkbox listeners update it as the user taps, and getCheckState hands the
 * same array back to the caller.
 */
package com.nd.birthday.reminder.lib.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.nd.birthday.reminder.lib.R;
import com.nd.birthday.reminder.lib.structure.RemindMode;

import java.util.List;

public class RemindModeAdapter extends BaseAdapter
{
	public RemindModeAdapter (Context ctx, RemindMode remindMode)
	{
		mInflater = (LayoutInflater) ctx.getSystemService (Context.LAYOUT_INFLATER_SERVICE);

		Resources res = ctx.getResources ();
		mTextArray = res.getStringArray (R.array.remind_days);
		
		final int length = mTextArray.length;
		mCheckState = new boolean[length];
		// Every entry starts unchecked, and a null remindMode leaves it that way.
		for (int i = 0; i < length; i++)
		{
			mCheckState[i] = false;
		}
		
		if (remindMode != null)
		{
			List<Integer> list = remindMode.getPredefinedModeList ();
			// Each predefined mode value is used directly as an array index, so it must lie
			// between 0 and length - 1; for example, a list of [0, 2] checks the first and third
			// rows.
			for (Integer value : list)
			{
				mCheckState[value] = true;
			}

			// The last entry stands for the custom remind mode
			if (remindMode.isCustomModeUsed ())
			{
				mCheckState[length - 1] = true;
			}
		}
	}

	public int getCount ()
	{
		return mTextArray.length;
	}

	public Object getItem (int position)
	{
		return mTextArray[position];
	}

	public long getItemId (int position)
	{
		return position;
	}

	public View getView (final int position, View convertView, ViewGroup parent)
	{
		View v = mInflater.inflate (R.layout.remind_mode_item, null);
		
		TextView tv = (TextView) v.findViewById (R.id.tv);
		tv.setText ((String) getItem (position));
		
		final CheckBox cb = (CheckBox) v.findViewById (R.id.cb);
		// The stored state is applied before the listener is attached, so restoring it does not
		// write back into mCheckState.
		cb.setChecked (mCheckState[position]);
		cb.setOnCheckedChangeListener (
			new CompoundButton.OnCheckedChangeListener ()
			{
				
				public void onCheckedChanged (CompoundButton buttonView, boolean isChecked)
				{
					RemindModeAdapter.this.mCheckState[position] = isChecked;
				}
			}
		);
		

		// Tapping anywhere on the row toggles the checkbox, which fires the change listener above
		// and updates mCheckState.
		v.setOnClickListener (
			new View.OnClickListener ()
			{
				
				public void onClick (View v)
				{
					cb.setChecked (!cb.isChecked ());
				}
			}
		);
		return v;
	}
	
	/**
	 * Returns the live array rather than a copy, so later taps keep changing what the caller
	 * holds.
	 */
	public boolean[] getCheckState ()
	{
		return mCheckState;
	}
	
	private LayoutInflater mInflater;
	private String[] mTextArray;
	private boolean[] mCheckState;
}
