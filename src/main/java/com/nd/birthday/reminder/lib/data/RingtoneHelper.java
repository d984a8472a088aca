/*
 * Stores the chosen alert sound as one "type|value" string through DataController, reads it back,
 * derives a display title and plays it. saveSelectRingtone writes the string, and parseType and
 * parseValue split it. When the separator is missing, they fall back to the raw type and the "one"
 * sound. playCurrentSound reads and plays the saved sound. checkRingtone resolves the title and,
 * if that throws, overwrites the setting with the raw "one" sound.
 */
package com.nd.birthday.reminder.lib.data;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.IOException;

public class RingtoneHelper
{
	/**
	 * Each constant carries the prefix text written before the separator; getType maps that text
	 * back and treats null, empty or unknown text as RAW.
	 */
	public enum TYPE
	{
		RAW("raw"), NOTIFICATION("notification"), SONGS("songs");
		String mType;

		TYPE(String str)
		{
			mType = str;
		}

		static TYPE getType(String str)
		{
			if(!TextUtils.isEmpty(str))
			{
				for(TYPE item:TYPE.values())
				{
					if(str.equals(item.mType))
					{
						return item;
					}
				}
			}
			return RAW;
		}
	};

	private static final char DELIMITER = '|';

	public static void saveSelectRingtone(Context ctx, TYPE type, String ringtoneValue)
	{
		// For example, (RAW, "one") stores "raw|one". A null type stores "", which later parses as
		// RAW with an empty value, so nothing plays and the title is "静音".
		String result = (type == null ? "" : (type.mType + DELIMITER + ringtoneValue));
		DataController.getInstance().setRingtone(ctx, result);
	}

	public static TYPE getSaveRingtoneType(Context ctx)
	{
		String ringtoneValue = DataController.getInstance().getRingtone(ctx);
		return parseType(ringtoneValue);
	}

	public static String getRingtoneTitle(Context ctx, TYPE type, String ringtoneValue)
	{
		String title = "静音";
		// An empty value yields "静音" for every type, and a RAW value other than the four known
		// names also keeps that title.
		if (TextUtils.isEmpty(ringtoneValue))
		{
			title = "静音";
		} else
		{
			if (type == TYPE.RAW)
			{
				if (ringtoneValue.equals("one"))
				{
					title = "清新小调";
				} else if (ringtoneValue.equals("two"))
				{
					title = "清脆布谷";
				} else if (ringtoneValue.equals("three"))
				{
					title = "美丽心情";
				} else if (ringtoneValue.equals("four"))
				{
					title = "叮咚";
				}
			} else if (type == TYPE.NOTIFICATION)
			{
				Uri uri = Uri.parse(ringtoneValue);
				Ringtone ringtone = RingtoneManager.getRingtone(ctx, uri);
				if (ringtone != null)
				{
					title = ringtone.getTitle(ctx);
				} else
				{
					// An unresolvable ringtone throws here; checkRingtone catches any exception
					// from this method and resets the saved setting.
					throw new NullPointerException();
				}
			} else if (type == TYPE.SONGS)
			{
				Uri uri = Uri.parse(ringtoneValue);
				String[] proj =
				{ MediaStore.Audio.Media.DATA };
				Cursor cursor = ctx.getContentResolver().query(uri, proj, null, null, null);
				String realUrl;
				try
				{
					// Reads the file path from the first row; a null cursor, missing column or
					// empty result raises an exception that reaches the caller.
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
					cursor.moveToFirst();
					realUrl = cursor.getString(column_index);
				} finally
				{
					cursor.close();
				}
				// 取文件名（去掉路径和扩展名）作为标题
				int s=realUrl.lastIndexOf('/');
				// For example, "/sdcard/music/song.mp3" gives "song"; a path with no '.' makes e
				// -1, and substring then throws.
				int e=realUrl.lastIndexOf('.');
				title=realUrl.substring(s+1, e);
			}
		}
		return title;
	}

	private static TYPE parseType(String ringtoneValue)
	{
		TYPE type;
		if (TextUtils.isEmpty(ringtoneValue))
		{
			type = TYPE.RAW;
		} else
		{
			// Only the text before the first "|" selects the type, so "songs|x" gives SONGS; text
			// without a separator is treated as RAW.
			int i = ringtoneValue.indexOf(DELIMITER);
			if (i == -1)
			{
				type = TYPE.RAW;
			} else
			{
				String str = ringtoneValue.substring(0, i);
				type = TYPE.getType(str);
			}
		}
		return type;
	}

	public static String parseValue(String ringtoneValue)
	{
		String value;
		if (TextUtils.isEmpty(ringtoneValue))
		{
			value = "";
		} else
		{
			// Everything after the first "|" is the value, so later "|" characters stay in it.
			// Without a separator, the default's value "one" is used, matching parseType's RAW
			// fallback.
			int i = ringtoneValue.indexOf(DELIMITER);
			if (i == -1)
			{
				value = parseValue(getDefaultValue());
			} else
			{
				value = ringtoneValue.substring(i + 1, ringtoneValue.length());
			}
		}
		return value;
	}

	public static MediaPlayer playCurrentSound(Context ctx)
	{
		String ringtoneValue = DataController.getInstance().getRingtone(ctx);
		String value = parseValue(ringtoneValue);
		MediaPlayer player = null;
		if (!TextUtils.isEmpty(value))
		{
			TYPE type = getSaveRingtoneType(ctx);
			if (type == TYPE.RAW)
			{
				// The value is looked up by name among this package's raw resources. The caller
				// receives the started player and is responsible for stopping and releasing it.
				int resID = ctx.getResources().getIdentifier(value, "raw", ctx.getPackageName());
				player = MediaPlayer.create(ctx, resID);
				player.start();
			} else if (type == TYPE.NOTIFICATION)
			{
				// Both URI-based types play on the music stream.
				player = playUri(ctx, value, AudioManager.STREAM_MUSIC);
			} else if (type == TYPE.SONGS)
			{
				player = playUri(ctx, value, AudioManager.STREAM_MUSIC);
			}
		}
		return player;
	}

	private static MediaPlayer playUri(Context ctx, String uri, int streamType)
	{
		MediaPlayer mp = new MediaPlayer();
		try
		{
			mp.setDataSource(ctx, Uri.parse(uri));
			AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
			// Playback starts only when that stream's volume is above zero. Otherwise, or after an
			// IOException, an unprepared player is still returned.
			if (audioManager.getStreamVolume(streamType) != 0)
			{
				mp.setAudioStreamType(streamType);
				mp.prepare();
				mp.start();
			}
		} catch (IOException e)
		{

		}
		return mp;
	}

	public static String getDefaultValue()
	{
		// Builds "raw|one", the value parseValue falls back to.
		return TYPE.RAW.mType + DELIMITER + "one";
	}

	public static void checkRingtone(Context ctx)
	{
		try
		{
			// The title is resolved only as a validity check and its result is discarded; any
			// exception triggers the reset below.
			TYPE saveType = getSaveRingtoneType(ctx);
			String ringtoneValue = DataController.getInstance().getRingtone(ctx);
			String value = parseValue(ringtoneValue);
			getRingtoneTitle(ctx, saveType, value);
		} catch (Exception e)
		{
			saveSelectRingtone(ctx, TYPE.RAW, "one");
		}
	}
}
