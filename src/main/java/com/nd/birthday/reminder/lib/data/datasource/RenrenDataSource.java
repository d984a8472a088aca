/*
 * Imports friends' birthdays from the Renren social network through its SDK client. getContactList
 * first pages through the logged-in user's friend ids. It then requests their profiles in batches
 * of up to 50 and parses each profile into a BirthdayInfoUrl with the stored remind time. Finally
 * it downloads each entry's head image and reports progress. Network and JSON errors end only the
 * current page, batch or item, and what was gathered so far is kept. The uid set through
 * setRenrenUid only gates the import (-1 returns an empty list); the friend query itself uses the
 * client's own uid.
 */
package com.nd.birthday.reminder.lib.data.datasource;

import android.app.Activity;
import android.text.TextUtils;

import com.nd.birthday.reminder.lib.adapter.ImportDataAdpter;
import com.nd.birthday.reminder.lib.data.DataController;
import com.nd.birthday.reminder.lib.data.PubFunction;
import com.nd.birthday.reminder.lib.structure.BaseCalendarInfo;
import com.nd.birthday.reminder.lib.structure.BirthdayInfoUrl;
import com.nd.birthday.reminder.lib.structure.MonthInfo;
import com.nd.birthday.reminder.lib.structure.NewCalendarInfo;
import com.nd.birthday.reminder.lib.structure.RemindInfo;
import com.nd.birthday.reminder.lib.structure.RemindMode;
import com.renn.rennsdk.RennClient;
import com.renn.rennsdk.RennResponse;
import com.renn.rennsdk.exception.RennException;
import com.renn.rennsdk.param.BatchUserParam;
import com.renn.rennsdk.param.ListUserFriendParam;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RenrenDataSource implements BaseDataSource{
	/**
	 * Serves as context for the SDK client, the remind time settings and the temporary image
	 * files.
	 */
	private Activity mActivity = null;
	// 人人网账号的UID，如果从未连接过人人网则为-1
	private long mRenrenUid;
	// 人人网唯一标识
	public final static String RENREN_APPID = "YOUR_RENREN_APP_ID";
	// 人人网API Key
	public final static String RENREN_APPKEY = "YOUR_RENREN_API_KEY";
	// 人人网Secret Key
	public final static String RENREN_SECRETKEY = "YOUR_RENREN_SECRET_KEY";
	
	/**
	 * @param activity 父页面
	 */
	public RenrenDataSource(Activity activity) {
		mActivity = activity;
	}
	
	/**
	 * 设置当前登录用户UID
	 * @param uid
	 */
	public void setRenrenUid(long uid) {
		mRenrenUid = uid;
	}
	
	@Override
	public List<? extends RemindInfo> getContactList(OnImportProgressListener listener) {
		List<BirthdayInfoUrl> list = new ArrayList<BirthdayInfoUrl>();
		if (mRenrenUid == -1) {
			return list;
		}
		// 首先获取所有好友列表
		RennClient rennClient = RennClient.getInstance(mActivity);
		rennClient.init(RENREN_APPID, RENREN_APPKEY, RENREN_SECRETKEY);
		rennClient.setScope("");
		
		List<Long> listFriendsId = getFriendsId(rennClient);
		if (!listFriendsId.isEmpty()) {
			// 然后获取好友的详细信息，即生日、性别等
			DataController dc = DataController.getInstance();
			int hour = dc.getRemindHour(mActivity);
			int minute = dc.getRemindMinute(mActivity);
			List<Long> listNumIds = new ArrayList<Long>();
			Iterator<Long> it = listFriendsId.iterator();
			// Each id is moved from listFriendsId into the batch, and the batch is sent when it
			// reaches 50 or when the last id is taken. For example, 120 friends give requests of
			// 50, 50 and 20, and listFriendsId ends empty.
			while (it.hasNext()) {
				long id = it.next();
				listNumIds.add(id);
				it.remove();
				boolean bNeedGetData = false;
				// 每50个ID批量请求一次
				if (listNumIds.size() < 50) {
					if (!it.hasNext()) {
						bNeedGetData = true;
					}
				} else {
					bNeedGetData = true;
				}
				if (bNeedGetData) {
					getFriendsInfo(rennClient, listNumIds, hour, minute, list);
					// The batch is cleared after each request so the next one starts empty, while
					// the parsed results build up in list.
					listNumIds.clear();
				}
			}
			
			// 下载人人网好友头像信息
			int count = list.size();
			// Progress counts the entries that passed parsing, not all friends: with 80 parsed
			// entries the listener sees 1 of 80 through 80 of 80, once after each download
			// attempt.
			for (int i = 0; i < count; ++i) {
				BirthdayInfoUrl bi = list.get(i);
				String strUrl = bi.getPhotoUrl();
				downloadFileFromUrl(strUrl);
				if (listener != null) {
					listener.importProgress(ImportDataAdpter.IMPORT_TYPE.RENREN, i + 1, count);
				}
			}
		}
		return list;
	}
	
	/**
	 * @param rennClient 获取人人网好友的ID
	 * @return 人人网好友ID列表
	 */
	private List<Long> getFriendsId(RennClient rennClient) {
		List<Long> listFriend = new ArrayList<Long>();
		// Pages start at 1 and are fetched until a short page comes back: 230 friends give pages
		// of 100, 100 and 30. With exactly 200 friends, an empty third page ends the loop.
		int pageNumber = 1, pageSize = 100;
		ListUserFriendParam rnParam = new ListUserFriendParam();
		rnParam.setPageSize(pageSize); // 每页100个
		rnParam.setUserId(rennClient.getUid());
		while (true) {
			rnParam.setPageNumber(pageNumber);
			RennResponse response = null;
			try {
				response = rennClient.getRennService().sendSyncRequest(rnParam);
			} catch (RennException e) {
				// A failed request ends paging but keeps the ids from earlier pages.
				return listFriend;
			}
			JSONArray array = null;
			if (response == null) {
				break;
			}
			try {
				array = response.getResponseArray();
			} catch (JSONException e) {
			}
			if (array == null) {
				break;
			}
			int count = array.length();
			if (count == 0) {
				break;
			}
			JSONObject obj = null;
			for (int i = 0; i < count; ++i) {
				// An entry without a readable id is skipped, but it still counts toward the
				// page-size test below.
				try {
					obj = array.getJSONObject(i);
					if (obj != null) {
						listFriend.add(obj.getLong("id"));
					}
				} catch (JSONException e) {
				}
			}
			if (count < pageSize) { // 如果没有达到最大值则正常退出
				break;
			} else {
				pageNumber++;
			}
		}
		return listFriend;
	}
	
	/**
	 * @param obj 人人网好友信息
	 * @return 从JSONObject对象中解析出来的生日信息
	 */
	private BirthdayInfoUrl parseFriendInfo(JSONObject obj, int hour, int minute) {
		// Returns null when the name is missing or empty, when basicInformation is absent, or when
		// the birthday is empty, does not have three dash-separated parts, or has a month or day
		// that is non-numeric or out of range.
		if (obj == null) {
			return null;
		}
		String name = null;
		JSONObject objInfo = null;
		JSONArray array = null;
		try {
			name = obj.getString("name");
		} catch (JSONException e) {
			return null;
		}
		if (TextUtils.isEmpty(name)) {
			return null;
		}
		try {
			objInfo= obj.getJSONObject("basicInformation");
		} catch (JSONException e) {
			return null;
		}
		try {
			array = obj.getJSONArray("avatar");
		} catch (JSONException e) {
		}
		String sBirthday = null;
		int year = 0, month = 0, day = 0;
		int gender = 0;
		String url = null;
		// 解析中途出现JSONException时，使用已解析到的信息继续生成结果
		try {
			sBirthday = objInfo.getString("birthday");
			if (TextUtils.isEmpty(sBirthday)) {
				return null;
			}
			String[] listBirthday = TextUtils.split(sBirthday, "-");
			if (listBirthday == null) {
				return null;
			}
			int len = listBirthday.length;
			if (len != 3) { // skip invalid item
				return null;
			}
			try {
				// A non-numeric year is allowed; year then stays 0, which is later read as no
				// year.
				year = Integer.valueOf(listBirthday[0]);
			} catch (NumberFormatException nfe) {
			}
			try {
				month = Integer.valueOf(listBirthday[1]);
				day = Integer.valueOf(listBirthday[2]);
			} catch (NumberFormatException nfe) {
				return null;
			}
			if (!isDateValid(month, day)) {// check date is valid
				return null;
			}
			// gender becomes 2 for FEMALE, 1 for MALE and stays 0 for any other value or none.
			String sSex = objInfo.optString("sex");
			if (!TextUtils.isEmpty(sSex)) {
				if (sSex.equals("FEMALE")) {
					gender = 2;
				} else if (sSex.equals("MALE")) {
					gender = 1;
				}
			}
			if (array != null) {
				int avatarCount = array.length();
				if (avatarCount > 0) {
					JSONObject subObj = null;
					// The first avatar whose size is HEAD supplies the photo url; if there is
					// none, the entry gets no photo url.
					for (int i = 0; i < avatarCount; ++i) {
						subObj = array.getJSONObject(i);
						String typeOfImage = subObj.getString("size");
						if (typeOfImage.equals("HEAD")) {
							url = subObj.getString("url");
							break;
						}
					}
				}
			}
		} catch (JSONException e) {
		}
		BaseCalendarInfo cit = new NewCalendarInfo();
		// A year of 0 means unknown, so the calendar info is left without a year.
		if (year != 0) {
			cit.setYear(year);
		}
		MonthInfo mi = new MonthInfo();
		mi.setLeapFlag(false);
		mi.setMonth(month);
		cit.setMonth(mi);
		cit.setDay(day);
		BirthdayInfoUrl info = new BirthdayInfoUrl();
		info.setTitle(name);
		info.setGender(gender);
		info.setBaseCalendarInfo(cit, hour, minute);
		info.setHasBirthdayInfoFlag(true);
		info.setRemindMode(new RemindMode(), hour, minute);
		if (!TextUtils.isEmpty(url)) {
			info.setPhotoUrl(url);
		}
		return info;
	}
	
	/**
	 * @param month 月份 1~12
	 * @param day 日 1~31
	 * @return 检测月份日是否正常。false表示出错，true表示合法
	 */
	private boolean isDateValid(int month, int day) {
		// Only the ranges are checked, not the length of the month, so 2-31 passes here.
		if (month < 1 || month > 12) {
			return false;
		}
		if (day < 1 || day > 31) {
			return false;
		}
		return true;
	}
	
	/**
	 * @param rennClient 获取指定ID列表的人人网用户信息
	 * @param listId 指定人人网用户信息
	 * @param hour 提醒小时
	 * @param minute 提醒分钟
	 * @param list 当前获取到的人人网生日信息列表
	 */
	private void getFriendsInfo(RennClient rennClient, List<Long> listId, int hour, int minute, List<BirthdayInfoUrl> list){
		// Sends one batch request for all the given ids and appends each parsable profile to list,
		// so the caller's list grows across batches. A JSON or request error ends this batch, and
		// the profiles already added stay.
		Long[] userIds = listId.toArray(new Long[listId.size()]);// 转化成Long[]格式
		BatchUserParam rnParam = new BatchUserParam();
		rnParam.setUserIds(userIds);
		RennResponse response;
		try {
			response = rennClient.getRennService().sendSyncRequest(rnParam);
			JSONArray array = null;
			if (response != null && (array = response.getResponseArray()) != null) {
				int count = array.length();
				JSONObject obj = null;
				BirthdayInfoUrl bi = null;
				for (int i = 0; i < count; ++i) {
					obj = array.getJSONObject(i);
					bi = parseFriendInfo(obj, hour, minute);
					if (bi != null) {
						list.add(bi);
					}
				}
			}
		} catch (JSONException e) {
		} catch (RennException e) {
		}
	}
	
	/**
	 * @param strUrl 下载图片的URL
	 */
	private void downloadFileFromUrl(String strUrl) {
		// Saves the image to the temporary file named after its URL; a malformed URL or I/O error
		// leaves that photo unsaved, and the import goes on.
		String fileName = PubFunction.getImageNameFromUrl(strUrl);
		File fileFull = PubFunction.getTempFile(mActivity, fileName);
		try {
			PubFunction.saveUrl(fileFull.getAbsolutePath(), strUrl);
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		}
	}
}
