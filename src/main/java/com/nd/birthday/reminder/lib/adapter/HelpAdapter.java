/*
 * Supplies a list view with a fixed set of numbered help entries, each pairing a topic with its
 * answer. The constructor fills the entry list once through init. The BaseAdapter methods then
 * read that list by position, so getCount, getItem and getView agree on the same three entries.
 */
package com.nd.birthday.reminder.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nd.birthday.reminder.lib.R;

import java.util.ArrayList;
import java.util.List;

public class HelpAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	/**
	 * Filled only by init during construction and not changed afterwards, so positions 0 to 2 stay
	 * stable for the adapter's lifetime.
	 */
	private List<HelpInfo> mHelpInfo = new ArrayList<HelpInfo> ();
	
	public HelpAdapter (Context ctx)
	{
		mInflater = (LayoutInflater) ctx.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		init ();
	}
	
	/**
	 * Entries are appended in display order, and that order decides the number each one shows in
	 * getView.
	 */
	private void init ()
	{
		String strTopic;
		String strAnswer;

		strTopic = "为什么不提醒？";
		strAnswer = "(1)关机；"
						+ "(2)生日提醒后台进程被安全类软件误清理；"
						+ "(3)软件被安装在SD卡上，手机重启后软件无法收到通知重新设置提醒项；"
						+ "(4)使用手机时无法外放响铃；"
						+ "(5)手机被调为静音；"
						+ "(6)手机系统自带或启动省电模式会自动屏蔽掉。";
		HelpInfo helpInfo = new HelpInfo (strTopic, strAnswer);
		mHelpInfo.add (helpInfo);

		strTopic = "可以导入生日吗？";
		strAnswer = "您可以导入手机通讯录好友生日和人人网好友生日。";
		helpInfo = new HelpInfo (strTopic, strAnswer);
		mHelpInfo.add (helpInfo);

		strTopic = "如何备份好友的生日？";
		strAnswer = "您只需要登录软件后，在【设置】功能中选择“同步”即可。"
						+
						"软件会将数据保存在云端服务器，您可以在Android或IPhone设备上共用这些数据。";
		helpInfo = new HelpInfo (strTopic, strAnswer);
		mHelpInfo.add (helpInfo);
	}

	public int getCount ()
	{
		return mHelpInfo.size ();
	}

	public HelpInfo getItem (int position)
	{
		return mHelpInfo.get (position);
	}

	public long getItemId (int position)
	{		
		return position;
	}

	public View getView (final int position, View convertView, ViewGroup parent)
	{
		HelpInfo helpInfo = getItem (position);
		
		// A fresh row is inflated on every call, so each row gets its own text views and nothing
		// carries over between positions.
		View v = mInflater.inflate (R.layout.help_item, null);
		TextView tv;
	
		tv = (TextView) v.findViewById (R.id.help_topic_number);
		// Numbers are shown one-based: position 0 shows "1、" and position 2 shows "3、".
		tv.setText ((position + 1) +"、");
		
		tv = (TextView) v.findViewById (R.id.help_topic);	
		tv.setText (helpInfo.mTopic);
		
		tv = (TextView) v.findViewById (R.id.help_answer);
		tv.setText (helpInfo.mAnswer);
		return v;
	}
	
	/**
	 * getView reads these two fields directly rather than through accessors.
	 */
	private static class HelpInfo
	{
		String mTopic;
		String mAnswer;
		
		HelpInfo (String topic, String answer)
		{
			mTopic = topic;
			mAnswer = answer;
		}
	}
}
