/*
 * Asks the upgrade server whether a newer build of this app exists. doUpGradeCheck gathers app,
 * device and screen details into a JSON body, adds an MD5 check code over the same values, and
 * posts it to the configured upgrade URL. The parsed reply comes back to the caller.
 * getAppVersionName supplies the installed version string used in both the body and the check
 * code.
 */
package com.nd.birthday.reminder.lib.upgrade;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.nd.birthday.reminder.lib.data.DataController;
import com.nd.rj.common.util.ComfunHelp;
import com.nd.rj.common.util.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class UpGrade {
	private static String TAG = "UpGrade";

	/**
	 * Returns the server's JSON reply, or null for any HTTP status other than 200 or 201; a reply
	 * body that is not valid JSON throws JSONException.
	 */
	public static JSONObject doUpGradeCheck(Context context, String screenwidth,
			String screenhight) throws JSONException {
		HttpRequest request = new HttpRequest(context);
		StringBuilder url = new StringBuilder(
				DataController.getInstance().getUpgradeUrl());
		url.append("softupdate/check");
		final int APP_ID = DataController.getInstance().getAppId();
		JSONObject jsonobject = new JSONObject();
		jsonobject.put("app_id", APP_ID);
		jsonobject.put("plat_name", "ANDROID");
		jsonobject.put("rdm", "365");
		jsonobject.put("cur_ver", getAppVersionName(context));
		jsonobject.put("os_ver", Build.VERSION.RELEASE);
		jsonobject.put("mob_type", Build.MODEL);
		jsonobject.put("device_id", ComfunHelp.getDeviceId(context));
		jsonobject.put("resolution", screenwidth + "X"
				+ screenhight);

		// 校验码为所有参数拼接后的MD5
		String checkkey = APP_ID + "ANDROID" + "365"
				+ getAppVersionName(context) + Build.VERSION.RELEASE
				+ Build.MODEL + ComfunHelp.getDeviceId(context) + screenwidth
				+ "X" + screenhight;
		String checkcode = ComfunHelp.Md5Digest(checkkey, false);
		jsonobject.put("checkcode", checkcode);

		StringBuilder msg = new StringBuilder();
		int code = request.doPost(url.toString(), jsonobject, msg);
		// Only 200 and 201 count as success; the body parsed here is the text that doPost wrote
		// into msg.
		if (code == 200 || code == 201) {
			return new JSONObject(msg.toString());
		}
		return null;
	}

	/**
	 * Gives "" both when the package lookup fails and when the version name is null or empty, so
	 * callers always get a non-null string.
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
}
