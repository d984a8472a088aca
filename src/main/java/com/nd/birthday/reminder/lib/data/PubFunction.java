/*
 * Static helpers shared across the app: string checks and shortening, resource lookups,
 * network-state checks with a dialog that opens the system wireless settings, and conversions
 * between maps, lists and org.json values. They also translate ";"-separated weekday digits to
 * English names or Chinese labels and back, round numbers, read the package version, show toasts,
 * delay the soft keyboard, compute MD5 hex digests and download a URL to a file. The methods keep
 * no shared state and most stand alone. VerifyConnect calls ShowSettingNetWork when offline, and
 * weekToJSON and jsonToWeek map across the same digit-to-name table in opposite directions.
 */
package com.nd.birthday.reminder.lib.data;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.nd.birthday.reminder.lib.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PubFunction
{

	// 字符串是否是空
	public static boolean isEmpty(String value)
	{
		// Unlike StringIsNullOrEmpty, the four-character text "null" also counts as empty.
		return (value == null || value.length() == 0 || value.equals("null"));

	}

	// 获取字符串资源。
	public static String getResourcesString(Context ctx, int id)
	{
		// Returns null instead of throwing when the id cannot be resolved, so callers must handle
		// a null result.
		String sres = null;
		try
		{
			sres = ctx.getResources().getString(id);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return sres;
	}

	// 获取Drawable资源。
	public static Drawable getResourcesDrawable(Context ctx, int id)
	{
		// As with strings, a failed lookup is printed and yields null.
		Drawable d = null;
		try
		{
			d = ctx.getResources().getDrawable(id);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return d;
	}

	// check net work connect state,

	public static Boolean VerifyConnect(final Context context)
	{
		// Counts as connected only when an active network exists, is available and reports
		// CONNECTED. Otherwise the settings dialog is shown as a side effect before false is
		// returned, so the context must be able to host a dialog.
		Boolean bState = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ntf = cm.getActiveNetworkInfo();
		if (ntf != null && ntf.isAvailable())
		{
			bState = (ntf.getState() == NetworkInfo.State.CONNECTED);
		}
		if (!bState)
		{
			ShowSettingNetWork(context);
		}
		return bState;
	}

	// 把list<Map<String,Object>>转换成JSONArray类型。
	public static JSONArray list2JSONArray(List<Map<String, Object>> l)
	{
		// Each map becomes one JSONObject in list order. A key whose value JSONObject rejects is
		// printed and skipped, while the rest of that map is still copied.
		JSONArray t = new JSONArray();
		for (Map<String, ?> m : l)
		{

			JSONObject j = new JSONObject();
			for (String k : m.keySet())
			{
				try
				{
					j.put(k, m.get(k));
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			t.put(j);
		}
		return t;
	}

	// 把JSONObject 转换为Map<String,Object>类型。
	public static Map<String, Object> JSONObject2Map(JSONObject j)
	{
		// Copies only the top level; nested JSONObject or JSONArray values are stored as they are,
		// not turned into maps.
		Map<String, Object> m = new HashMap<String, Object>();
		Iterator<?> ir = j.keys();
		while (ir.hasNext())
		{
			try
			{
				String k = ir.next().toString();
				m.put(k, j.get(k));
			} catch (JSONException je)
			{
				je.printStackTrace();
			}

		}
		return m;
	}

	// 弹出提醒设置网络框。
	public static void ShowSettingNetWork(final Context context)
	{
		AlertDialog.Builder msgDlg = new AlertDialog.Builder(context);

		// The title and the positive button use the same string resource.
		msgDlg.setTitle(R.string.setting_network).setMessage(R.string.please_enable_network);
		msgDlg.setPositiveButton(R.string.setting_network, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// The explicit component targets the Settings app's wireless screen; the "/"
				// action given to the constructor is replaced by ACTION_VIEW below.
				Intent mIntent = new Intent("/");
				ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
				mIntent.setComponent(comp);
				mIntent.setAction(Intent.ACTION_VIEW);
				context.startActivity(mIntent);
			}

		}).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.cancel();
			}

		}).create();
		// show() builds the dialog from the builder and displays it.
		msgDlg.show();
	}

	/**
	 * 
	 * 判断网络连接是否可用
	 * 
	 */
	public static boolean hasInternet(Context context)
	{

		// Unlike VerifyConnect, this shows no UI and turns any exception into false, logged under
		// the "error" tag.
		try
		{
			ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null)
			{
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null && info.isConnected())
				{
					if (info.getState() == NetworkInfo.State.CONNECTED)
					{
						return true;
					}
				}
			}
		} catch (Exception e)
		{
			Log.v("error", e.toString());
		}
		return false;

	}

	// 如果字符串超过 n 个自动缩写。
	public static String getShortWord(String str, int n)
	{
		// A string longer than n keeps its first n-1 characters plus "..", so the result is n+1
		// characters long: "abcdef" with n=4 gives "abc..". When the string is longer than n, n
		// must be at least 1 or substring throws.
		String tmp = str;
		if (str == null)
		{
			tmp = "";
		} else if (str.length() > n)
		{
			tmp = str.substring(0, n - 1) + "..";
		}
		return tmp;
	}

	// 把exesData的字符串数据用";"分解成JSONArray
	public static JSONArray exeStrToJSON(String data)
	{
		JSONArray a = new JSONArray();
		if (data == null)
		{
			return a;
		}
		// split drops trailing empty pieces, so "a;b;" gives ["a","b"]. An empty string gives one
		// empty element.
		String[] exes = data.split(";");

		for (int i = 0; i < exes.length; i++)
		{
			a.put(exes[i]);
		}

		return a;
	}

	public static JSONArray weekToJSON(String data)
	{
		JSONArray a = new JSONArray();
		if (data == null)
		{
			return a;
		}
		// Each digit is replaced on its own, so "1;2;5" becomes ["monday","tuesday","friday"]. The
		// day names contain no digits, so later replacements do not disturb earlier ones.
		String tmp = data.replaceAll("1", "monday");
		tmp = tmp.replaceAll("2", "tuesday");
		tmp = tmp.replaceAll("3", "wednesday");
		tmp = tmp.replaceAll("4", "thursday");
		tmp = tmp.replaceAll("5", "friday");
		tmp = tmp.replaceAll("6", "saturday");
		tmp = tmp.replaceAll("7", "sunday");
		String[] exes = tmp.split(";");
		for (int i = 0; i < exes.length; i++)
		{
			a.put(exes[i]);
		}
		return a;
	}

	// 把 “1;2;5;” 转化为"每周一,每周二,每周五"
	// 例子weekData="1;2;5";
	public static String weekToUi(String week)
	{
		String tmp = week;
		// Digits are replaced in place and the ";" separators remain, so "1;2;5" becomes
		// "每周一;每周二;每周五".
		tmp = tmp.replaceAll("1", "每周一");
		tmp = tmp.replaceAll("2", "每周二");
		tmp = tmp.replaceAll("3", "每周三");
		tmp = tmp.replaceAll("4", "每周四");
		tmp = tmp.replaceAll("5", "每周五");
		tmp = tmp.replaceAll("6", "每周六");
		tmp = tmp.replaceAll("7", "每周日");
		return tmp;
	}

	// 将 "5" 转化为"星期五"
	// week=5;
	public static String weekToUiForRepeat(int weeks)
	{
		// Every digit of the number is replaced, so 5 gives "星期五"; the digits 0, 8 and 9 are left
		// unchanged.
		String tmp = String.valueOf(weeks);
		tmp = tmp.replaceAll("7", "星期日");
		tmp = tmp.replaceAll("1", "星期一");
		tmp = tmp.replaceAll("2", "星期二");
		tmp = tmp.replaceAll("3", "星期三");
		tmp = tmp.replaceAll("4", "星期四");
		tmp = tmp.replaceAll("5", "星期五");
		tmp = tmp.replaceAll("6", "星期六");
		return tmp;
	}

	public static String jsonToWeek(JSONArray array)
	{
		String a = "";
		if (array == null)
		{
			return a;
		}
		// Names are swapped back to digits inside the array's JSON text, which is then parsed
		// again. For example, ["monday","friday"] becomes "1;5;", whose trailing separator
		// weekToJSON's split drops. If parsing fails, the text built so far is returned.
		a = array.toString().replaceAll("monday", "1");
		a = a.replaceAll("tuesday", "2");
		a = a.replaceAll("wednesday", "3");
		a = a.replaceAll("thursday", "4");
		a = a.replaceAll("friday", "5");
		a = a.replaceAll("saturday", "6");
		a = a.replaceAll("sunday", "7");
		try
		{
			JSONArray b = new JSONArray(a);
			a = "";
			for (int i = 0; i < b.length(); i++)
			{
				a = a + b.getString(i) + ";";
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return a;
	}

	public static String round(double value, int digit)
	{
		String pString = "0";
		if (digit > 0)
		{
			// The pattern gets one zero per digit. For digit 2, 10^2 rounds to 100, and "100"
			// without its first character is "00", giving "0.00", so 3.14159 formats as "3.14". A
			// digit of 0 or less keeps "0", which formats a whole number.
			pString = "0." + Long.toString(Math.round(Math.pow(10, digit))).substring(1);
		}
		DecimalFormat dec = new DecimalFormat(pString);
		return dec.format(value);
	}

	/**
	 * 获取应用程序本程序版本名称信息
	 * 
	 * @param context
	 * @return 当前应用的版本名称
	 */
	public static String getAppVersionName(Context context)
	{
		String versionName = "";
		PackageManager pm = context.getPackageManager();
		try
		{
			// Flags 0 request only basic info for this app's own package; a null or empty version
			// name becomes "".
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0)
			{
				return "";
			}
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return versionName;
	}

	public static int getAppVersionCode(Context context)
	{
		// Falls back to 0 when the package lookup fails.
		int versionCode = 0;
		PackageManager pm = context.getPackageManager();
		try
		{
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return versionCode;
	}

	// 这个方法判断字符是不是中文
	// true 是 false 不是
	public static boolean ifCharacter(String str)
	{
		// Empty input counts as Chinese. Otherwise only the first byte in the default encoding is
		// checked, and a non-negative byte (an ASCII character in UTF-8) means not Chinese.
		boolean isChinese = true;
		if (!str.equals(""))
		{
			byte[] bytes = str.getBytes();
			if (bytes[0] >= 0)
			{
				isChinese = false;
			}
		}
		return isChinese;
	}

	// 弹出Toast。
	public static void ShowToast(final Context context, final int strId)
	{
		try
		{
			// A missing resource id is caught and printed, so no toast appears in that case.
			String strShowMsg = context.getResources().getString(strId);
			Toast.makeText(context, strShowMsg, Toast.LENGTH_SHORT).show();
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	// 弹出Toast。
	public static void ShowToast(final Context context, String strContent)
	{
		Toast.makeText(context, strContent, Toast.LENGTH_SHORT).show();
	}

	// 激活输入面板。
	public static void showKeyboard(final Context context, final EditText txt)
	{
		// The keyboard is requested 100 ms later on the Timer's own thread. The task cancels the
		// timer after its single run, so that thread ends.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(txt, 0);
				timer.cancel();
			}
		}, 100);
	}

	/**
	 * 
	 * 计算字符串的MD5摘要
	 */
	public static String Md5Digest(String aSrc, boolean aUpperCase)
	{
		MessageDigest md5 = null;
		String sResult = "";
		try
		{
			md5 = MessageDigest.getInstance("MD5");
			// Hashes the string's bytes in the platform default encoding.
			md5.update(aSrc.getBytes());
			byte[] b = md5.digest();

			int i;
			StringBuffer buf = new StringBuffer("");
			int offset = 0;
			for (offset = 0; offset < b.length; offset++)
			{
				// Java bytes are signed, so negatives are shifted into 0..255, and values below 16
				// get a leading zero so every byte prints as two hex digits: byte -1 becomes 255,
				// "ff". The result has 32 characters, or is "" if MD5 is unavailable.
				i = b[offset];
				if (i < 0)
				{
					i += 256;
				}
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}

			sResult = buf.toString();
			if (aUpperCase)
			{
				sResult = sResult.toUpperCase();
			}
		} catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		return sResult;
	}

	/**
	 * 
	 * 字符串是否为NullOrEmpty
	 */
	public static boolean StringIsNullOrEmpty(String data)
	{
		return (data == null || data.equals(""));
	}

	public static void saveUrl(final String filename, final String urlString) throws MalformedURLException, IOException
	{
		BufferedInputStream in = null;
		FileOutputStream fout = null;
		try
		{
			in = new BufferedInputStream(new URL(urlString).openStream());
			// The output file is opened only after the URL stream opens, so a failed connection
			// creates no file.
			fout = new FileOutputStream(filename);

			final byte data[] = new byte[1024];
			int count;
			// Copies in chunks of up to 1024 bytes until read returns -1 at end of stream.
			while ((count = in.read(data, 0, 1024)) != -1)
			{
				fout.write(data, 0, count);
			}
		} finally
		{
			// Both streams are closed in finally even when reading or writing throws; errors still
			// reach the caller through the declared exceptions.
			if (in != null)
			{
				in.close();
			}
			if (fout != null)
			{
				fout.close();
			}
		}
	}

	/*
	 * 获取图片名称获取图片的名称
	 */
	public static String getImageNameFromUrl(String url)
	{
		// Returns the text after the last "/", so "a/b/c.png" gives "c.png"; with no "/" the index
		// is -1 and the whole string is returned.
		int index = url.lastIndexOf('/');
		return url.substring(index + 1);
	}

	public static File getTempFile(final Context context, final String fileName)
	{
		// Only names a file inside the app's external cache directory; nothing is created on disk.
		return new File(context.getExternalCacheDir(), fileName);
	}
}
