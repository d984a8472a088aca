/*
 * Collects static helpers shared across the app: a comparator and a copy-and-drain routine that
 * order reminders, factories that map stored type codes to reminder and calendar objects, a
 * midnight alarm that refreshes the status bar, bitmap encoding, contact photo loading, and the
 * portrait flow. The portrait flow runs in order: getPicFromCamera or getPicFromAlbum starts an
 * activity, onActivityResult passes the result to processRetFromCamera or processRetFromAlbum,
 * both call startCut, and the crop comes back under REQUEST_CUT for getCutImage to read.
 */
package com.nd.birthday.reminder.lib.toolkit;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.nd.birthday.reminder.lib.data.FileUtils;
import com.nd.birthday.reminder.lib.receiver.UpdateStatusBarReceiver;
import com.nd.birthday.reminder.lib.structure.BaseCalendarInfo;
import com.nd.birthday.reminder.lib.structure.BirthdayInfo;
import com.nd.birthday.reminder.lib.structure.FestivalInfo;
import com.nd.birthday.reminder.lib.structure.LunarCalendarInfo;
import com.nd.birthday.reminder.lib.structure.MemorialDayInfo;
import com.nd.birthday.reminder.lib.structure.NewCalendarInfo;
import com.nd.birthday.reminder.lib.structure.RemindInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * 描述：  公用方法：提醒项排序及创建、状态栏刷新时间、头像（拍照、相册、裁剪、通讯录）等。
 */
public final class Utils {

	// 头像的请求码，见各 Activity 的 onActivityResult
	public static final int REQUEST_ALBUM = 3010;
	public static final int REQUEST_CAMERA = 3011;
	public static final int REQUEST_CUT = 3012;

	/**
	 * This path is relative to the SD card and is resolved by FileUtils.getSDFilePath. The camera
	 * writes to this file, and the same file is read back for cropping.
	 */
	private static final String CAMERA_FILE = "brithdayReminder/camera.jpg";
	/**
	 * Crop output width and height in pixels; with aspect 1:1 the portrait comes out square.
	 */
	private static final int PORTRAIT_SIZE = 96;

	/**
	 * 按下次提醒日排序，日期相同再按类型（生日、节日、纪念日）和名称；没有下次提醒日的排在最后。
	 */
	public static final Comparator<RemindInfo> sRemindInfoCmp = new Comparator<RemindInfo>() {

		@Override
		public int compare(RemindInfo lhs, RemindInfo rhs) {
			Calendar c1 = lhs.getNextDay();
			Calendar c2 = rhs.getNextDay();
			int ret;
			// When either date is missing, a null date against a set date gives 1 and the reverse
			// gives -1. Two nulls give 0 and fall through to type and title.
			if (c1 == null || c2 == null) {
				ret = (c1 == null ? 1 : 0) - (c2 == null ? 1 : 0);
			} else {
				ret = c1.compareTo(c2);
			}
			if (ret == 0) {
				// Subtraction puts lower type codes first; for example, types 1 and 3 give -2.
				ret = lhs.getType() - rhs.getType();
			}
			if (ret == 0) {
				// Null titles compare as empty strings, so the comparator does not throw and
				// untitled items sort before titled ones.
				String t1 = lhs.getTitle() == null ? "" : lhs.getTitle();
				String t2 = rhs.getTitle() == null ? "" : rhs.getTitle();
				ret = t1.compareTo(t2);
			}

			return ret;
		}
	};

	private Utils() {
	}

	/**
	 * 按队列的优先顺序转为列表，队列本身不变。队列为null时返回null。
	 */
	public static List<RemindInfo> queue2List(PriorityBlockingQueue<RemindInfo> queue) {
		if (queue == null) {
			return null;
		}

		// Polling empties the queue it reads, so a copy is drained instead. Built from a
		// PriorityBlockingQueue, the copy keeps the original's comparator.
		PriorityBlockingQueue<RemindInfo> copy = new PriorityBlockingQueue<RemindInfo>(queue);
		List<RemindInfo> list = new ArrayList<RemindInfo>(copy.size());
		// Iterating a priority queue does not follow priority order. Only poll returns the head
		// each time, so the list comes out sorted.
		for (RemindInfo info = copy.poll(); info != null; info = copy.poll()) {
			list.add(info);
		}

		return list;
	}

	/**
	 * @param type 1：生日，2：节日，3：纪念日；其它返回null
	 */
	public static RemindInfo createRemindInfo(int type) {
		switch (type) {
		case 1:
			return new BirthdayInfo();
		case 2:
			return new FestivalInfo();
		case 3:
			return new MemorialDayInfo();
		default:
			return null;
		}
	}

	/**
	 * @param calendarType 1：阳历，2：农历；其它返回null
	 */
	public static BaseCalendarInfo createCalendarType(int calendarType) {
		switch (calendarType) {
		case 1:
			return new NewCalendarInfo();
		case 2:
			return new LunarCalendarInfo();
		default:
			return null;
		}
	}

	/**
	 * 在下一个零点让 UpdateStatusBarReceiver 刷新状态栏（天数每天变化）。
	 */
	public static void setStatusBarNextUpdateTime(Context context) {
		Calendar c = Calendar.getInstance();
		// Adding a day before zeroing the time fields gives the coming midnight at any hour; for
		// example, 23:50 on the 5th becomes 00:00 on the 6th.
		c.add(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);

		Intent intent = new Intent(context, UpdateStatusBarReceiver.class);
		// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on each call, so
		// setting it again replaces the earlier alarm rather than adding a second one.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pi);
	}

	/**
	 * PNG 格式，无损。
	 */
	public static byte[] bitmapToByte(Bitmap bmp) {
		return getBytes(bmp, Bitmap.CompressFormat.PNG, 100);
	}

	/**
	 * JPEG 格式，quality 为 0~100。
	 */
	public static byte[] getCompressedBytes(Bitmap bmp, int quality) {
		return getBytes(bmp, Bitmap.CompressFormat.JPEG, quality);
	}

	private static byte[] getBytes(Bitmap bmp, Bitmap.CompressFormat format, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		return bmp.compress(format, quality, out) ? out.toByteArray() : null;
	}

	/**
	 * 先按 photoId 读通讯录中的头像数据，没有时再按联系人读。都没有返回null。
	 */
	public static Bitmap loadContactPhoto(Context ctx, long contactId, long photoId) {
		ContentResolver cr = ctx.getContentResolver();
		Bitmap bmp = null;
		// A photoId of 0 skips the data-row lookup and goes straight to the contact's own photo
		// stream.
		if (photoId != 0) {
			Cursor c = cr.query(ContactsContract.Data.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO },
					ContactsContract.Data._ID + "=" + photoId, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					byte[] data = c.getBlob(0);
					if (data != null) {
						bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
					}
				}
				c.close();
			}
		}

		if (bmp == null) {
			Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
			// The stream is null when the contact has no photo; bmp then stays null.
			InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);
			if (in != null) {
				bmp = BitmapFactory.decodeStream(in);
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}

		return bmp;
	}

	private static File getCameraFile() {
		return new File(FileUtils.getSDFilePath(CAMERA_FILE));
	}

	/**
	 * 拍照，照片存到 CAMERA_FILE，结果见 processRetFromCamera。
	 */
	public static void getPicFromCamera(Activity activity) {
		File file = getCameraFile();
		// Creates the folder so the camera app can write its output file there.
		file.getParentFile().mkdirs();
		// 删除上次的照片，取消拍照时就不会裁剪旧照片
		file.delete();

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	/**
	 * 从相册选图，结果见 processRetFromAlbum。
	 */
	public static void getPicFromAlbum(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, REQUEST_ALBUM);
	}

	/**
	 * 选中图片后裁剪；取消时 data 为null，什么也不做。
	 */
	public static void processRetFromAlbum(Intent data, Activity activity) {
		// A result Intent that carries no URI is ignored as well, since there is nothing to crop.
		if (data != null && data.getData() != null) {
			startCut(activity, data.getData());
		}
	}

	/**
	 * 照片已存下时裁剪；空文件不是照片（系统发出拍照 intent 时可能已建好输出文件）。
	 */
	public static void processRetFromCamera(Activity activity) {
		File file = getCameraFile();
		if (file.length() > 0) {
			startCut(activity, Uri.fromFile(file));
		}
	}

	private static void startCut(Activity activity, Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", PORTRAIT_SIZE);
		intent.putExtra("outputY", PORTRAIT_SIZE);
		// return-data asks the crop activity to put the bitmap in the result's "data" extra, which
		// getCutImage reads.
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, REQUEST_CUT);
	}

	/**
	 * 裁剪的结果（extra "data"）；取消时返回null。
	 */
	public static Bitmap getCutImage(Intent data) {
		return data == null ? null : (Bitmap) data.getParcelableExtra("data");
	}
}
