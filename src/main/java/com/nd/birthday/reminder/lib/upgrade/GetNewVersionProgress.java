/*
 * Asks a server whether a newer build exists and, if the user agrees, downloads and opens the
 * installer. Execute shows an optional wait dialog and starts CheckTask, which calls
 * UpGrade.doUpGradeCheck with the screen size off the main thread. Its onPostExecute closes the
 * dialog, reports an error or an up-to-date result unless silent, and otherwise offers the
 * download. DownloadTask then saves the file, drives a horizontal progress dialog through a
 * main-looper Handler, and hands the file to the package installer.
 */
package com.nd.birthday.reminder.lib.upgrade;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.nd.birthday.reminder.lib.R;
import com.nd.birthday.reminder.lib.data.DataController;
import com.nd.birthday.reminder.lib.data.FileUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 检查新版本。静默方式只在有新版本时提示；否则先显示等待框，再显示结果。
 * 服务器的应答：{"new_ver": 新版本号, "url": 下载地址, "desc": 说明}，url 为空表示已是最新版本。
 * 下载的安装包存到 SD 卡的 DataController.getDownloadPath() 下，下载完即安装。
 */
public class GetNewVersionProgress {
	/**
	 * Also decides whether Execute creates mProgressDialog; in silent mode it stays null and
	 * onPostExecute skips dismissing it.
	 */
	private boolean mSilent;
	private Context mContext;
	private int mTitleResId;
	private ProgressDialog mProgressDialog;

	public GetNewVersionProgress(boolean silent, Context context, int titleResId) {
		mSilent = silent;
		mContext = context;
		mTitleResId = titleResId;
	}

	public void Execute() {
		if (!mSilent) {
			mProgressDialog = ProgressDialog.show(mContext, null, mContext.getString(mTitleResId));
		}
		new CheckTask().execute();
	}

	private class CheckTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
			try {
				return UpGrade.doUpGradeCheck(mContext, String.valueOf(dm.widthPixels),
						String.valueOf(dm.heightPixels));
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}

			if (result == null) {
				if (!mSilent) {
					Toast.makeText(mContext, R.string.get_new_version_error, Toast.LENGTH_SHORT).show();
				}
				return;
			}

			// optString gives an empty string for a missing key, so a missing url and an empty one
			// both mean up to date.
			final String url = result.optString("url");
			if (TextUtils.isEmpty(url)) {
				if (!mSilent) {
					Toast.makeText(mContext, R.string.newest_version, Toast.LENGTH_SHORT).show();
				}
				return;
			}

			String message = result.optString("new_ver");
			String desc = result.optString("desc");
			if (!TextUtils.isEmpty(desc)) {
				// For example, new_ver V with desc D gives V, a line break, then D; an empty desc
				// leaves just V.
				message += "\n" + desc;
			}
			new AlertDialog.Builder(mContext).setTitle(R.string.new_version).setMessage(message)
					.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// url is final so the listener can capture it. A new task is made per
							// click because an AsyncTask can execute only once.
							new DownloadTask().execute(url);
						}
					}).setNegativeButton(R.string.cancel, null).show();
		}
	}

	private class DownloadTask extends AsyncTask<String, Void, File> {
		private ProgressDialog mDownloadDialog;

		// FileUtils.write2SDFromInput 的进度消息：0 开始（arg1 为大小），1 已下载的字节数
		private Handler mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					// arg1 carries the size from getContentLength, which is -1 when the server
					// sends no length.
					mDownloadDialog.setMax(msg.arg1);
				} else if (msg.what == 1) {
					mDownloadDialog.setProgress(msg.arg1);
				}
			}
		};

		@Override
		protected void onPreExecute() {
			mDownloadDialog = new ProgressDialog(mContext);
			mDownloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mDownloadDialog.setTitle(R.string.download);
			// The dialog cannot be cancelled, so it stays until onPostExecute dismisses it.
			mDownloadDialog.setCancelable(false);
			mDownloadDialog.show();
		}

		@Override
		protected File doInBackground(String... params) {
			// Creates the download folder first; the file name comes from getMyApplicationName.
			FileUtils.creatSDDir(DataController.getDownloadPath());
			File file = new File(FileUtils.getSDFilePath(DataController.getDownloadPath()
					+ FileUtils.getMyApplicationName()));
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					conn.disconnect();
					return null;
				}
				int size = conn.getContentLength();
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				new FileUtils().write2SDFromInput(params[0], size, in, mHandler, out);
				out.close();
				in.close();
				conn.disconnect();
				return file;
			} catch (Exception e) {
				// Removes whatever part was written. The null result makes onPostExecute show the
				// connection error.
				file.delete();
				return null;
			}
		}

		@Override
		protected void onPostExecute(File result) {
			mDownloadDialog.dismiss();
			if (result == null) {
				Toast.makeText(mContext, R.string.connection_error, Toast.LENGTH_SHORT).show();
				return;
			}

			// 安装
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(result), "application/vnd.android.package-archive");
			// NEW_TASK lets the installer start from a non-activity Context such as the
			// application.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}
}
