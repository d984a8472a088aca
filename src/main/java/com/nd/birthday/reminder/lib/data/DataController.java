/*
 * Keeps one process-wide store of reminder events plus the app's settings. Events sit in memory in
 * a priority queue supplied by setRemindQueue and in three guid-keyed maps chosen by event type.
 * Each add, update or delete goes both to TableRemind and to the queue and maps, then setNextAlarm
 * replaces the single AlarmManager broadcast to AlarmReceiver with one for the earliest enabled
 * alarm time. Settings live in one private SharedPreferences file, and the password and sync-time
 * keys carry the current user's uid. The queue field starts null, so setRemindQueue must run
 * before any method that adds to or iterates it, except getRecentlyAlarmList, which checks for
 * null.
 */
package com.nd.birthday.reminder.lib.data;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.nd.birthday.reminder.lib.activity.UpdateStatusBar;
import com.nd.birthday.reminder.lib.db.TableRemind;
import com.nd.birthday.reminder.lib.receiver.AlarmReceiver;
import com.nd.birthday.reminder.lib.structure.RemindInfo;
import com.nd.birthday.reminder.lib.toolkit.Utils;
import com.nd.rj.common.login.entity.UserInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * Used only through getInstance; the private constructor and the eagerly built sInstance give one
 * instance per class loader.
 */
public class DataController {

    /**
     * Uid used when no user is set; it yields the database name "reminder0" and keys such as
     * "sync_time_0".
     */
    private static final int DEFAULT_ACCOUNT_UID = 0;
    private static final String CONFIG_FILE_NAME = "birthday_reminder_config";
    private static final String RINGTON = "rington";
    /**
     * With these two defaults, reminders fire at 9:00 until setRemindTime stores another time.
     */
    private static final int DEFAULT_REMIND_HOUR = 9;
    private static final int DEFAULT_REMIND_MINUTE = 0;
    
    private static final String UPGRADE_URL="http://api.rj.99.com/";
    private static final String DOWNLOAD_PATH="brithdayReminder/download/";
    
    private static final String ENABLE_ALL = "enable_all";
    private static final String SHOW_DISABLE = "show_disable";
    private static final String REMIND_HOUR = "remind_hour";
    private static final String REMIND_MINUTE = "remind_minute";
    private static final String STATUS_BAR_FLAG = "status_bar_flag";
    private static final String LOCAL_PASSWORD = "local_password";
    private static final String REMIND_MANNER = "remind_manner";
    private static final String SYNC_TIME = "sync_time";
    private static final String HAS_RAW_RINGTON_UPGRADE = "has_raw_rington_upgrade";
    
    
    public static String getUpgradeUrl(){
    	// 系统属性 reminder.server 可把服务指向本机
    	return System.getProperty("reminder.server", UPGRADE_URL);
    }
    
    public static String getDownloadPath(){
		return DOWNLOAD_PATH;
	}
    
    private static DataController sInstance = new DataController();

    public static DataController getInstance() {
        return sInstance;
    }

    public void setAppId(int appid) {
        mAppid = appid;
    }

    public int getAppId() {
        return mAppid;
    }

    public void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    /**
     * A user object whose session id is empty counts as logged out, although getUid still returns
     * that user's uapUid.
     */
    public boolean isLogin() {
        return mUserInfo != null && !TextUtils.isEmpty(mUserInfo.getSessionId());
    }

    /**
     * One database per account, e.g. uid 12345 gives "reminder12345".
     */
    public String getDatabaseName(long uid) {
        return "reminder" + uid;
    }

    public String getDefaultAccountDatabaseName() {
        return getDatabaseName(DEFAULT_ACCOUNT_UID);
    }

    public long getUid(UserInfo userInfo) {
        return (userInfo == null) ? DEFAULT_ACCOUNT_UID : userInfo.getUapUid();
    }

    private DataController() {
    }

    /**
     * Rebuilds all three maps from the new queue. Each item's type must be 1, 2 or 3, because
     * getMap returns null otherwise and addToMap dereferences the map.
     */
    public void setRemindQueue(PriorityBlockingQueue<RemindInfo> queue) {
        mRemindQueue = queue;
        mMapBirthday.clear();
        mMapFestival.clear();
        mMapMemorialDay.clear();
        
        Iterator<RemindInfo> iterator = mRemindQueue.iterator();
        while (iterator.hasNext()) {
            RemindInfo remindInfo = iterator.next();
            Map<String, List<RemindInfo>> map = getMap(remindInfo.getType());
            addToMap(map, remindInfo);
        }
    }
    
    /**
     * One guid can hold two entries, an event and its calendar-converted clone, so entries are
     * appended to a list that is created on first use.
     */
    private void addToMap(Map<String, List<RemindInfo>> map, RemindInfo info) {
        String guid = info.getGuid();
        List<RemindInfo> list = map.get(guid);
        if (list == null) {
            list = new ArrayList<RemindInfo>();
        }
        list.add(info);
        map.put(guid, list);
    }

    // 1: birthday, 2: festival, 3: memorial day
    private Map<String, List<RemindInfo>> getMap(int type) {
        if (type == 1) {
            return mMapBirthday;
        } else if (type == 2) {
            return mMapFestival;
        } else if (type == 3) {
            return mMapMemorialDay;
        }
        return null;
    }

    public List<RemindInfo> getRemindList() {
        return Utils.queue2List(mRemindQueue);
    }

    /**
     * Memory changes only when the database returns a row id other than -1, so a failed write
     * leaves the queue and maps as they were.
     */
    private long insert(Context context, RemindInfo info) {
        TableRemind db = new TableRemind();
        long rowId = db.insert(context, info);
        if (rowId != -1) {
            addItemToMemory(context, info);
        }
        return rowId;
    }
    
    /**
     * Only the original reaches the database. A double-calendar event also gets an in-memory clone
     * whose calendar type is switched using the configured remind time, and the clone is kept only
     * if changeCalendarType returns true.
     */
    private void addItemToMemory(Context context, RemindInfo info) {
        addItemToMemoryHelper(info);
        if (info.isDoubleCalendar()) {
            String guid = info.getGuid();
            RemindInfo clone = info.cloneObj();
            // The clone shares the guid, so it lands in the same map list and is removed together
            // with the original.
            clone.setGuid(guid);
            
            DataController controller = DataController.getInstance();
            int hour = controller.getRemindHour(context);
            int minute = controller.getRemindMinute(context);
            boolean bSuc = clone.changeCalendarType(hour, minute);
            if (bSuc) {
                addItemToMemoryHelper(clone);
            }
        }
    }
    
    private void addItemToMemoryHelper(RemindInfo info) {
        mRemindQueue.add(info);
        Map<String, List<RemindInfo>> map = getMap(info.getType());
        addToMap(map, info);
    }

    /**
     * Writes only the database; callers bring the queue and maps up to date beforehand through
     * resortRemindQueue.
     */
    private void update(Context context, List<RemindInfo> list) {
        TableRemind db = new TableRemind();
        db.update(context, list);
    }

    /**
     * Database rows go first. Memory is then cleared per guid, which also drops any clone sharing
     * that guid.
     */
    private void delete(Context context, List<RemindInfo> list) {
        TableRemind db = new TableRemind();
        db.delete(context, list);
        for (RemindInfo item : list) {
            removeItemFromMemory(item);
        }
    }

    /**
     * The guid must be present in the map for the event's type. Every queue entry listed under it
     * is removed before the key itself.
     */
    private void removeItemFromMemory(RemindInfo info) {
        Map<String, List<RemindInfo>> map = getMap(info.getType());
        String guid = info.getGuid();
        List<RemindInfo> list = map.get(guid);
        for (RemindInfo temp : list) {
            mRemindQueue.remove(temp);
        }
        map.remove(guid);
    }

    /**
     * Events already present by isReminItemExist are skipped. The alarm is recomputed once after
     * the whole batch, even if nothing was inserted, and a null list does nothing.
     */
    public void addRemindItems(Context context, List<? extends RemindInfo> remindInfoList) {
        if (remindInfoList != null) {
            Iterator<? extends RemindInfo> iterator = remindInfoList.iterator();
            while (iterator.hasNext()) {
                RemindInfo info = iterator.next();
                if (!isReminItemExist(info, null)) {
                    insert(context, info);
                }
            }
            setNextAlarm(context);
        }
    }

    /**
     * The alarm is recomputed only when an insert was attempted.
     */
    public void addRemindItem(Context context, RemindInfo info) {
        if (info != null && !isReminItemExist(info, null)) {
            insert(context, info);
            setNextAlarm(context);
        }
    }

    /**
     * Runs only when the calendar type changed. It removes every queue entry and the map key for
     * the guid, then re-adds the event and a fresh clone. A solar event is added before its clone
     * and a lunar event after it, which sets their order in the map list; queue order still
     * follows the queue's own ordering. The clone is added whatever changeCalendarType returns.
     */
    private void resortRemindQueue(Context context, boolean isCalendarTypeChange, RemindInfo info) {
        if (info != null && isCalendarTypeChange) {
            String guid = info.getGuid();
            Iterator<RemindInfo> iterator = mRemindQueue.iterator();
            while (iterator.hasNext()) {
                RemindInfo temp = iterator.next();
                if (temp.getGuid().equals(guid))
                    iterator.remove();
            }
            Map<String, List<RemindInfo>> map = getMap(info.getType());
            map.remove(guid);
            
            List<RemindInfo> list = new ArrayList<RemindInfo>();
            
            if (!info.isLunarCalendar()) {
                list.add(info);
            }
            if (info.isDoubleCalendar()) {
                //clone事件
                RemindInfo clone = info.cloneObj();
                clone.setGuid(guid);
                //通过commit后的数据，重新加入内存中
                DataController controller = DataController.getInstance();
                int hour = controller.getRemindHour(context);
                int minute = controller.getRemindMinute(context);
                clone.changeCalendarType(hour, minute);
                list.add(clone);
            }
            if (info.isLunarCalendar()) {
                list.add(info);
            }
            
            for (RemindInfo temp : list) {
                addItemToMemoryHelper(temp);
            }
        }
    }

    /**
     * Memory is re-sorted before the database write. A null info skips the database write and the
     * alarm.
     */
    public void updateRemindItem(Context context, boolean isCalendarTypeChange, RemindInfo info) {
        resortRemindQueue(context, isCalendarTypeChange, info);
        List<RemindInfo> list = new ArrayList<RemindInfo>();
        if(info != null){
            list.add(info);
            update(context, list);
            setNextAlarm(context);
        }
    }

    /**
     * Each event is re-sorted on its own, then one database update and one alarm recomputation
     * cover the whole list.
     */
    public void updateRemindItem(Context context, boolean isCalendarTypeChange, List<RemindInfo> list) {
        if(list != null){
            for(RemindInfo info : list){
                resortRemindQueue(context, isCalendarTypeChange, info);
            }
            update(context, list);
            setNextAlarm(context);
        }
    }

    /**
     * Recomputing the alarm after removal keeps a deleted event from staying scheduled.
     */
    public void deleteRemindItem(Context context, List<RemindInfo> list) {
        delete(context, list);
        setNextAlarm(context);
    }

    /**
     * Searches only the map for the event's type, comparing with isEqual against every stored
     * entry, clones included. On the first match it appends that entry's guid to out when out is
     * given. A type outside 1 to 3 returns false.
     */
    public boolean isReminItemExist(RemindInfo info, StringBuilder out) {
        boolean isExist = false;
        Map<String, List<RemindInfo>> map = getMap(info.getType());
        if (map != null) {
            Collection<List<RemindInfo>> c = map.values();
            outLoop:
            for (List<RemindInfo> temp : c) {
                for (RemindInfo item : temp) {
                    if (info.isEqual(item)) {
                        isExist = true;
                        if (out != null) {
                            out.append(item.getGuid());
                        }
                        break outLoop;
                    }
                }
            }
        }
        return isExist;
    }
    
    /**
     * Tries birthday, then festival, then memorial-day maps and returns the first list found, or
     * null.
     */
    public List<RemindInfo> getRemindInfo(String guid) {
        List<RemindInfo> list = mMapBirthday.get(guid);
        if (list == null) {
            list = mMapFestival.get(guid);
            if (list == null) {
                list = mMapMemorialDay.get(guid);
            }
        }
        return list;
    }
    
    /**
     * 刷新已过期的提醒时间，返回下一次提醒时间最早的事件列表
     * @param context
     */
    public List<RemindInfo> getRecentlyAlarmList(Context context) {
    	
    	// Captured once so that every event is compared against the same instant.
    	Calendar now = Calendar.getInstance();
        List<RemindInfo> list = new ArrayList<RemindInfo>();
        
        if(mRemindQueue != null){
        	
        	Iterator<RemindInfo> remindIterator = mRemindQueue.iterator();
        	
        	while (remindIterator.hasNext()) {
        		
        		RemindInfo info = remindIterator.next();
        		// 事件对应的下一次提醒时间。
        		Calendar c = info.getRecentlyAlarmTime();
        		
        		// Disabled events and events with no alarm time are skipped.
        		if (c != null && info.isEnable()) {
        			// 如果之前的提醒时间<=现在时间，则向后推。
        			if(c.before(now) || c.equals(now)){
        				// The refresh changes the event itself, so the pushed-forward time stays
        				// in memory for later calls.
        				info.refreshRecentlyAlarmTime(getRemindHour(context), getRemindMinute(context));
        				c = info.getRecentlyAlarmTime();
        			}
        			// 当前事件仍有下一次提醒时间，就继续判断。
        			if (c != null) {
        				// 如果列表为空，就加入当前事件。
        				if (list.isEmpty()) {
        					list.add(info);
        				} else {
        					// The list holds only events sharing one time, so comparing with its
        					// first entry is enough. E.g. A at 10:00 gives [A]; B at 9:00 clears
        					// the list to [B]; C at 9:00 gives [B, C]; a later event leaves the
        					// list unchanged.
        					int i = 0;
        					Calendar cTemp = list.get(i).getRecentlyAlarmTime();
        					// If the first entry's time has become null, that entry is dropped and
        					// the current event is not added on this pass.
        					if (cTemp == null) {
        						// 列表里的某一个事件，对应的下一次提醒时间，已不存在，就从列表里删除事件。
        						list.remove(i);
        					} else {
        						
        						// 和列表第一个事件，对应的下一次提醒时间做比较。
        						int compare = c.compareTo(cTemp);
        						if (compare == 0) {
        							// 当前事件和列表里第一个事件的下一次提醒时间相同，就加入列表。
        							list.add(info);
        						} else if (compare == -1) {
        							// 当前事件发生更早，就重置列表，并加入当前事件。
        							list.clear();
        							list.add(info);
        						}
        						
        					}
        				}
        			}
        		}
        	}
        }
        return list;
    }

    /**
     * The status bar is refreshed when its flag is set. Any pending alarm is always cancelled
     * first, so at most one is scheduled, and a new one is set only while enable_all is true, its
     * default.
     */
    public void setNextAlarm(Context context) {
        if (getStatusBarFlag(context)) {
            UpdateStatusBar.update(context, false);
        }
        
        cancelAlarm(context);
        if (getEnableAll(context)) {
            List<RemindInfo> alramList = getRecentlyAlarmList(context);
            if (alramList != null && !alramList.isEmpty()) {
                //找到最近提醒的日期
                ArrayList<String> alarmItemGuidList = new ArrayList<String>();
                ArrayList<String> alarmTextList = new ArrayList<String>();
                // Listed events share one time, so the first enabled one supplies it. If none is
                // enabled, c stays null and setAlarm does nothing.
                Calendar c = null; 
                for (RemindInfo info : alramList) {
                    if(info.isEnable()){
                        if (c == null) {
                            c = info.getRecentlyAlarmTime();
                        }
                        alarmItemGuidList.add(info.getGuid());
                        alarmTextList.add(info.getAlarmText());
                    }
                }
                setAlarm(context, c, alarmItemGuidList, alarmTextList);
            }
        }
    }
    
    /**
     * The intent carries the current uid and, when given, the guid and text lists under
     * "alarm_item_guid" and "alarm_text".
     */
    private PendingIntent getPendingIntent(Context context, ArrayList<String> alarmItemGuidList, ArrayList<String> alarmTextList) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra(AlarmReceiver.UID, getUid(mUserInfo));
        
        if (alarmItemGuidList != null) {
            intent.putStringArrayListExtra("alarm_item_guid", alarmItemGuidList);
        }
        if (alarmTextList != null) {
            intent.putStringArrayListExtra("alarm_text", alarmTextList);
        }
        
        // Setting and cancelling use the same receiver and request code, so they address one
        // alarm. FLAG_UPDATE_CURRENT makes a later call replace the extras.
        return PendingIntent.getBroadcast(context, 5748, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    private void setAlarm(Context context, Calendar alarmCalendar, ArrayList<String> alarmItemGuidList, ArrayList<String> alarmTextList) {
        if (alarmCalendar != null){
            AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP takes a wall-clock time and wakes the device when the alarm fires.
            am.set(AlarmManager.RTC_WAKEUP, alarmCalendar.getTimeInMillis(), getPendingIntent(context, alarmItemGuidList, alarmTextList));
        }
    }
    
    private void cancelAlarm(Context context) {
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Intent matching ignores extras, so passing null lists still cancels the alarm that
        // setAlarm scheduled.
        am.cancel(getPendingIntent(context, null, null));
    }
    
    public SharedPreferences getConfig(Context context) {
        return context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
    }
    
    public void setRingtone(Context context, String filenameOrUri) {
        SharedPreferences sp = getConfig(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(RINGTON, filenameOrUri);
        editor.commit();
    }

    /**
     * On the first call ever, the raw ringtone "one" is saved through RingtoneHelper and the
     * upgrade flag is set, so later calls skip this. The stored value is then returned, or
     * RingtoneHelper's default if none is stored.
     */
    public String getRingtone(Context context) {
        //one-time upgrade of the built-in ringtone selection
        boolean hasUpgrade = getRawRingtoneUpgradeFlag(context);
        if (!hasUpgrade) {
            RingtoneHelper.saveSelectRingtone(context, RingtoneHelper.TYPE.RAW, "one");
            setRawRingtoneUpgradeFlag(context, true);
        }
        SharedPreferences sp = getConfig(context);
        return sp.getString(RINGTON, RingtoneHelper.getDefaultValue());
    }
    
    public void setEnableAll(Context context, boolean isCheck) {
        SharedPreferences sp = getConfig(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(ENABLE_ALL, isCheck);
        editor.commit();
    }
    
    public boolean getEnableAll(Context context) {
        return getConfig(context).getBoolean(ENABLE_ALL, true);
    }
    
    public void setShowDisable(Context context, boolean isCheck) {
        SharedPreferences sp = getConfig(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SHOW_DISABLE, isCheck);
        editor.commit();
    }
    
    public boolean getShowDisable(Context context) {
        return getConfig(context).getBoolean(SHOW_DISABLE, true);
    }
    
    /**
     * After saving, every queued event's alarm time is recomputed with the new hour and minute,
     * then the next alarm is rescheduled; the queue must already be set.
     */
    public void setRemindTime(Context context, int hour, int minute) {
        SharedPreferences sp = getConfig(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(REMIND_HOUR, hour);
        editor.putInt(REMIND_MINUTE, minute);
        editor.commit();
        for(RemindInfo remind: mRemindQueue) {
            remind.refreshRecentlyAlarmTime(hour, minute);
        }
        setNextAlarm(context);
    }
    
    public int getRemindHour(Context context) {
        return getConfig(context).getInt(REMIND_HOUR, DEFAULT_REMIND_HOUR);
    }
    
    public int getRemindMinute(Context context) {
        return getConfig(context).getInt(REMIND_MINUTE, DEFAULT_REMIND_MINUTE);
    }

    /**
     * Returns the entries sharing the guid in the map for the event's type, or null if the guid is
     * absent.
     */
    public List<RemindInfo> getRemindInfos(RemindInfo remindInfo) {
        Map<String, List<RemindInfo>> map = getMap(remindInfo.getType());
        return map.get(remindInfo.getGuid());
    }
    
    public void setStatusBarFlag(Context context, boolean isCheck) {
        SharedPreferences sp = getConfig(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(STATUS_BAR_FLAG, isCheck);
        editor.commit();
    }
    
    public boolean getStatusBarFlag(Context context) {
        return getConfig(context).getBoolean(STATUS_BAR_FLAG, false);
    }

    /**
     * The key depends on who is logged in, e.g. uid 7 gives "local_password_7" and no user gives
     * "local_password_0". An unset password reads back as an empty string.
     */
    public void setLocalPassword(Context context, String password) {
        setLocalPasswordHelper(context, getLocalPasswordKey(), password);
    }
    
    public String getLocalPassword(Context context) {
        return getLocalPasswordHelper(context, getLocalPasswordKey());
    }
    
    private void setLocalPasswordHelper(Context context, String key, String password) {
        SharedPreferences sp = getConfig(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, password);
        editor.commit();
    }
    
    private String getLocalPasswordHelper(Context context, String key) {
        return getConfig(context).getString(key, "");
    }
    
    private String getLocalPasswordKey() {
        return getKeyHelper(LOCAL_PASSWORD, getUid(mUserInfo));
    }
    
    /**
     * Always uses uid 0, whoever is logged in.
     */
    private String getDefaultAccountLocalPasswordKey() {
        return getKeyHelper(LOCAL_PASSWORD, DEFAULT_ACCOUNT_UID);
    }
    
    public void setDefaultAccountLocalPassword(Context context, String password) {
        setLocalPasswordHelper(context, getDefaultAccountLocalPasswordKey(), password);
    }
    
    public String getDefaultAccountLocalPassword(Context context) {
        return getLocalPasswordHelper(context, getDefaultAccountLocalPasswordKey());
    }

    /**
     * Held in memory only and not written to preferences.
     */
    public void setExitFlag(boolean isExit) {
        mExit = isExit;
    }
    
    public boolean getExitFlag() {
        return mExit;
    }
    
    public void setRemindManner(Context context, int manner) {
        SharedPreferences sp = getConfig(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(REMIND_MANNER, manner);
        editor.commit();
    }
    
    public int getRemindManner(Context context) {
        return getConfig(context).getInt(REMIND_MANNER, 3);
    }
    
    public void setSyncTime(Context context, long time) {
        SharedPreferences sp = getConfig(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(getSyncTimeKey(), time);
        editor.commit();
    }
    
    /**
     * Returns 0 until a sync time has been stored for the current uid.
     */
    public long getSyncTime(Context context) {
        SharedPreferences sp = getConfig(context);
        return sp.getLong(getSyncTimeKey(), 0);
    }
    
    private String getSyncTimeKey() {
        return getKeyHelper(SYNC_TIME, getUid(mUserInfo));
    }
    
    private String getKeyHelper(String prefix, long uid) {
        // The left operand is a String, so '_' is appended as a character, e.g. ("sync_time", 42)
        // gives "sync_time_42".
        return prefix + '_' + uid;
    }
    public void setAlarmMediaPlayer(MediaPlayer mp) {
    	mAlarmMediaPlayer = mp;
    }
    
    /**
     * The field is cleared after release, so a second call does nothing.
     */
    public void cancelAlarmMediaPlayer() {
		if(mAlarmMediaPlayer != null){
			mAlarmMediaPlayer.stop();
			mAlarmMediaPlayer.release();
			mAlarmMediaPlayer = null;
		}
    }
    
    public void setRawRingtoneUpgradeFlag(Context context, boolean isSuccess) {
        SharedPreferences sp = getConfig(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(HAS_RAW_RINGTON_UPGRADE, isSuccess);
        editor.commit();
    }
    
    public boolean getRawRingtoneUpgradeFlag(Context context) {
        return getConfig(context).getBoolean(HAS_RAW_RINGTON_UPGRADE, false);
    }
    
    private MediaPlayer mAlarmMediaPlayer;
    private boolean mExit;
    private int mAppid;
    private UserInfo mUserInfo;
    /**
     * Ordered by whatever ordering the supplied queue uses; null until setRemindQueue.
     */
    private PriorityBlockingQueue<RemindInfo> mRemindQueue;
    /**
     * Key being guid, value being one or more remindInfo. 
     */
    private Map<String, List<RemindInfo>> mMapBirthday = new HashMap<String, List<RemindInfo>>();
    /**
     * Same guid-keyed shape as the birthday map, for type 2.
     */
    private Map<String, List<RemindInfo>> mMapFestival = new HashMap<String, List<RemindInfo>>();
    /**
     * Same shape, for type 3.
     */
    private Map<String, List<RemindInfo>> mMapMemorialDay = new HashMap<String, List<RemindInfo>>();
}
