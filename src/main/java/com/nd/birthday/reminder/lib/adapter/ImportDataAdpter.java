/*
 * Shows the three import sources as a clickable list and turns a tap into the next step of an
 * import. Each row's click handler maps its position to an IMPORT_TYPE. Festival and address-book
 * imports open SelectImportDataActivity at once, with that type as an extra under
 * IMPORT_DATA_TYPE. A Renren import first needs a network connection and a successful Renren
 * login, and the login listener then starts the same activity.
 */
package com.nd.birthday.reminder.lib.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.birthday.reminder.lib.R;
import com.nd.birthday.reminder.lib.activity.SelectImportDataActivity;
import com.nd.birthday.reminder.lib.structure.ImportDataItem;
import com.nd.rj.common.util.ComfunHelp;
import com.renn.rennsdk.RennClient;

import java.util.ArrayList;
import java.util.List;

public class ImportDataAdpter extends BaseAdapter
{
	public static enum IMPORT_TYPE
	{
		FESTIVAL,
		ADDRESS_BOOK,
		RENREN,
	}
	
	/**
	 * Intent extra key; the value stored under it is an IMPORT_TYPE constant, which goes into the
	 * intent as a Serializable enum.
	 */
	public static final String IMPORT_DATA_TYPE = "import_data_type";
	
	private LayoutInflater mInflater;
	private Activity mActivity;
	private List<ImportDataItem> mItems;
	
	public ImportDataAdpter (Activity activity)
	{
		mActivity = activity;
		mInflater = (LayoutInflater) activity.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		init ();
	}
	
	/**
	 * The row order here must match the switch in onClickImportDataItem: index 0 is festivals, 1
	 * the address book and 2 Renren.
	 */
	private void init ()
	{
		mItems = new ArrayList<ImportDataItem> ();
		ImportDataItem item;
		
		item = new ImportDataItem ("导入日常节日", R.drawable.import_festival);
		mItems.add (item);
		
		item = new ImportDataItem ("导入手机通讯录", R.drawable.import_address_book);
		mItems.add (item);
		
		item = new ImportDataItem ("导入人人网好友", R.drawable.import_renren);
		mItems.add (item);
	}

	public int getCount ()
	{
		return mItems.size ();
	}

	public Object getItem (int position)
	{
		return mItems.get (position);
	}

	public long getItemId (int position)
	{
		return position;
	}

	public View getView (final int position, View convertView, ViewGroup parent)
	{
		View v = mInflater.inflate (R.layout.import_data_item, null);
		// position is captured as final so each row's listener reports its own index.
		v.setOnClickListener(
			new View.OnClickListener ()
			{
				public void onClick (View v)
				{
					onClickImportDataItem (position);
				}
			}
		);
		
		ImportDataItem item = (ImportDataItem) getItem (position);
		
		ImageView iv = (ImageView) v.findViewById (R.id.icon);
		iv.setImageResource (item.getResId ());
		
		TextView tv = (TextView) v.findViewById (R.id.tv);
		tv.setText (item.getTitle ());
		return v;
	}
	
	private void onClickImportDataItem (int position)
	{		
		IMPORT_TYPE importType;
		switch (position)
		{
			case 0:
				importType = IMPORT_TYPE.FESTIVAL;
				break;
				
			case 1:
				importType = IMPORT_TYPE.ADDRESS_BOOK;
				break;
				
			case 2:
				importType = IMPORT_TYPE.RENREN;
				break;
				
			// A position outside 0 to 2 does nothing.
			default:
				return;
		}
		
		// Renren needs a network check and a login before the selection screen opens, while the
		// other types open it straight away.
		if (importType == IMPORT_TYPE.RENREN)
		{
			// Without a network, only a short toast is shown and no login is attempted.
			if (ComfunHelp.isNetworkAvailable (mActivity))
			{
				loginRenren ();
			}
			else
			{
				Toast.makeText (mActivity, "请先开启网络连接", Toast.LENGTH_SHORT).show ();
			}
		}
		else
		{
			Intent i = new Intent (mActivity, SelectImportDataActivity.class);
			i.putExtra (IMPORT_DATA_TYPE, importType);
			mActivity.startActivity (i);
		}
	}
	
	private void loginRenren ()
	{
		RennClient rennClient = RennClient.getInstance (mActivity);  
        rennClient.init ("YOUR_RENREN_APP_ID", "YOUR_RENREN_API_KEY", "YOUR_RENREN_SECRET_KEY");  
        rennClient.setScope ("");  
        // Only a successful login opens the selection screen with RENREN; a cancelled login leaves
        // the user on this list.
        rennClient.setLoginListener (new RennClient.LoginListener ()
	    		{  
	                public void onLoginSuccess ()
	                {
	                	Intent i = new Intent (mActivity, SelectImportDataActivity.class);
	        			i.putExtra (IMPORT_DATA_TYPE, IMPORT_TYPE.RENREN);
	        			mActivity.startActivity (i);
	                }  
	  
	                public void onLoginCanceled ()
	                {
	                }
	    		});  
        rennClient.login (mActivity);
	}
}
