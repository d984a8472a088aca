/*
 * Base record for a reminder. It holds a guid, a title with a pinyin array kept in step with it, a
 * date as a BaseCalendarInfo and a RemindMode. It also caches two Calendars: the next reminder day
 * and the next alarm time. Subclasses supply the type, the next-day computations, the alarm text
 * and the fresh instance used in cloning. Setters that change the date or mode take the alarm hour
 * and minute and recompute the cached alarm time through refreshRecentlyAlarmTime. Objects are
 * written to a Parcel field by field, in one fixed order.
 */
package com.nd.birthday.reminder.lib.structure;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.nd.rj.common.oap.util.PinyinHelper;

import java.util.Calendar;
import java.util.UUID;

public abstract class RemindInfo implements Parcelable, RemindMode.OnRemindModeChangeListener
{    
    /**
     * Reads in exactly the order writeToParcel writes. The pinyin array is not parcelled and is
     * rebuilt from the title when one is present.
     */
    protected RemindInfo(Parcel in)
    {
        mIsDoubleCalendar = (1 == in.readInt());
        mGuid = in.readString();
        mEnable = (1 == in.readInt());
        mSelect = (1 == in.readInt());
        mTitle = in.readString();
        if (mTitle != null)
        {
            mPinYin = PinyinHelper.convertChineseToPinyinArray(mTitle);
        }
        
        mCalendarInfo = in.readParcelable(BaseCalendarInfo.class.getClassLoader());
        mExtra = in.readString();
        mRemark = in.readString();
        
        mRemindMode = in.readParcelable(RemindMode.class.getClassLoader());
        mNextReminderDay = (Calendar)in.readSerializable();
        mRecentlyAlarmTime = (Calendar)in.readSerializable();
        
        mVersionTime = in.readLong();

        mStateFlag = in.readInt();
    }
    
    /**
     * A new reminder starts enabled, unselected and single-calendar, with a random UUID as its
     * guid. The date and mode stay null until set.
     */
    public RemindInfo()
    {
        mIsDoubleCalendar = false;
        mEnable = true;
        mSelect = false;
        mGuid = UUID.randomUUID().toString();
    }
    
    public int getCalendarType()
    {
        // 3 marks a double (lunar and solar) calendar
        return mIsDoubleCalendar ? 3 : mCalendarInfo.getCalendarType();
    }
    
    public void setIsDoubleCalendar(boolean isDoubleCalendar)
    {
        mIsDoubleCalendar = isDoubleCalendar;
    }
    
    public boolean isDoubleCalendar()
    {
        return mIsDoubleCalendar;
    }
    
    public void setGuid(String guid)
    {
        mGuid = guid;
    }
    
    public String getGuid()
    {
        return mGuid;
    }
    
    public abstract int getType();
    
    public void setEnable(boolean isEnable)
    {
        mEnable = isEnable;
    }
    
    public boolean isEnable()
    {
        return mEnable;
    }
    
    public void setSelect(boolean isSelect)
    {
        mSelect = isSelect;
    }
    
    public boolean isSelect()
    {
        return mSelect;
    }
    
    public void setTitle(String title)
    {
        mTitle = title;
        // Recomputed on every title change so that getPinYin matches the current title.
        mPinYin = PinyinHelper.convertChineseToPinyinArray(mTitle);
    }
    
    public String getTitle()
    {
        return mTitle;
    }
    
    public String[][] getPinYin()
    {
        return mPinYin;
    }
    
    public void setRemark(String remark)
    {
        mRemark = remark;
    }
    
    public String getRemark()
    {
        return mRemark;
    }
    
    public void setExtra(String extra)
    {
        mExtra = extra;
    }
    
    public String getExtra()
    {
        return mExtra;
    }
    
    public void initRemindMode(String remindModeText, int hour, int minute)
    {
        mRemindMode = new RemindMode(remindModeText);
        
        refreshRecentlyAlarmTime(hour, minute);
    }
    
    public String getRemindModeText()
    {
        // Returns null when no mode has been set.
        return mRemindMode == null ? null : mRemindMode.toString();
    }
    
    public void setRemindMode(RemindMode rm, int hour, int minute)
    {
        mRemindMode = rm;
        
        refreshRecentlyAlarmTime(hour, minute);
    }
    
    public RemindMode getRemindMode()
    {
        return mRemindMode;
    }
    
    public void setBaseCalendarInfo(BaseCalendarInfo calendarInfo, int hour, int minute)
    {
        // Stores the date, caches its next reminder day for getNextDay, then recomputes the alarm
        // time.
        mCalendarInfo = calendarInfo;
        
        mNextReminderDay = getNextReminderDay();
        
        refreshRecentlyAlarmTime(hour, minute);
    }
    
    public BaseCalendarInfo getBaseCalendarInfo()
    {
        return mCalendarInfo;
    }
    
    public void setHasBirthdayInfoFlag(boolean hasBirthdayInfo)
    {
        // This and the other date accessors below delegate to mCalendarInfo, so a calendar info
        // must be set first.
        mCalendarInfo.setHasBirthdayInfoFlag(hasBirthdayInfo);
    }
    
    public boolean getHasBirthdayInfoFlag()
    {
        return mCalendarInfo.getHasBirthdayInfoFlag();
    }
    
    public int getYear()
    {
        return mCalendarInfo.getYear();
    }
    
    public MonthInfo getMonth()
    {
        return mCalendarInfo.getMonth();
    }
    
    public int getDay()
    {
        return mCalendarInfo.getDay();
    }
    
    public void setVersionTime(long versionTime)
    {
        mVersionTime = versionTime;
    }
    
    public long getVersionTime()
    {
        return mVersionTime;
    }
    
    public void setStateFlag(int stateFlag)
    {
        mStateFlag = stateFlag;
    }
    
    public int getStateFlag()
    {
        return mStateFlag;
    }
    
    public boolean isLunarCalendar()
    {
        return mCalendarInfo.isLunarCalendar();
    }
    
    public String getLunarCalendarFormat()
    {
        return mCalendarInfo.getLunarCalendarFormat();
    }
    
    public String getNewCalendarFormat()
    {
        return mCalendarInfo.getNewCalendarFormat();
    }
    
    protected String getLunarCalendarFormatWithoutYear()
    {
        return mCalendarInfo.getLunarCalendarFormatWithoutYear();
    }
    
    protected String getNewCalendarFormatWithoutYear()
    {
        return mCalendarInfo.getNewCalendarFormatWithoutYear();
    }
    
    public String getListItemStr(Calendar today)
    {
        return mCalendarInfo.getListItemStr(today);
    }
    
    public boolean isEqual(RemindInfo other)
    {
        // equalHelper runs only when both objects report the same type.
        if (getType() != other.getType())
        {
            return false;
        }
        
        return equalHelper(other);
    }
    
    @Override
    public boolean equals(Object obj)
    {
        // Ignores guid, selection, version time, state flag and the cached Calendars, so two
        // reminders created separately with the same content compare equal.
        if (obj instanceof RemindInfo)
        {
            RemindInfo other = (RemindInfo)obj;
            
            return mIsDoubleCalendar == other.mIsDoubleCalendar &&
                   getType() == other.getType() &&
                   mEnable == other.isEnable() &&
                   isStrEqual(mTitle, other.mTitle) &&
                   isStrEqual(mExtra, other.mExtra) &&
                   isStrEqual(mRemark, other.mRemark) &&
                   isRemindModeEqual(mRemindMode, other.mRemindMode) &&
                   mCalendarInfo.equals(other.getBaseCalendarInfo());
        }
        
        return false;
    }
    
    private boolean isStrEqual(String left, String right)
    {
        // Null and "" count as the same empty value: null against "" gives true, and "a" against
        // "" gives false.
        boolean isEmptyLeft = TextUtils.isEmpty(left);
        boolean isEmptyRight = TextUtils.isEmpty(right);
        
        if (isEmptyLeft)
        {
            if (isEmptyRight)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            if (isEmptyRight)
            {
                return false;
            }
            else
            {
                return left.equals(right);
            }
        }
    }
    
    private boolean isRemindModeEqual(RemindMode leftRemindMode, RemindMode rightRemindMode)
    {
        // A missing mode equals an empty one: null against an empty mode gives true, and null
        // against a non-empty mode gives false.
        if (leftRemindMode == null)
        {
            return rightRemindMode == null || rightRemindMode.isEmpty();
        }
        
        if (rightRemindMode == null)
        {
            return leftRemindMode.isEmpty();
        }
        
        return leftRemindMode.equals(rightRemindMode);
    }
    
    protected abstract boolean equalHelper(RemindInfo other);
    
    protected abstract Calendar getNextReminderDay();
    
    public abstract Calendar getNextYearReminderDay(int hour, int minute);
    
    public Calendar getNextDay()
    {
        return mNextReminderDay;
    }
    
    public int getCalendarTypeIconId()
    {
        return mCalendarInfo.getCalendarTypeIconId();
    }
    
    public Calendar getLeftNextReminderDay()
    {
        return mCalendarInfo.getLeftNextReminderDay();
    }
    
    public Calendar getRightNextReminderDay()
    {
        return mCalendarInfo.getRightNextReminderDay();
    }
    
    protected abstract RemindInfo cloneObjHelper();
    
    public RemindInfo cloneObj()
    {
        // The subclass creates the instance; the base fields are filled in here. Guid, selection,
        // version time, state flag and the cached Calendars are not copied by this method. The
        // title goes through setTitle so its pinyin is rebuilt, and the date and mode are
        // deep-copied through their cloneObj methods.
        RemindInfo result = cloneObjHelper();
        
        result.mIsDoubleCalendar = mIsDoubleCalendar;
        result.mEnable = mEnable;
        result.setTitle(mTitle);
        result.mCalendarInfo = mCalendarInfo == null ? null : mCalendarInfo.cloneObj();
        result.mExtra = mExtra;
        result.mRemark = mRemark;
        result.mRemindMode = mRemindMode == null ? null : mRemindMode.cloneObj();
        
        return result;
    }
    
    public void copyValue(RemindInfo other)
    {
        // Does nothing for null or for a reminder of another type.
        if (other == null || getType() != other.getType())
        {
            return;
        }
        
        mIsDoubleCalendar = other.mIsDoubleCalendar;
        mEnable = other.mEnable;
        setTitle(other.mTitle);
        // Unlike cloneObj, this shares other's calendar info, mode and alarm Calendar by
        // reference, so later changes to those objects affect both reminders.
        mCalendarInfo = other.getBaseCalendarInfo();
        mExtra = other.mExtra;
        mRemark = other.mRemark;
        mRemindMode = other.mRemindMode;
        // Asks other to compute its next day rather than reusing its cached value.
        mNextReminderDay = other.getNextReminderDay();
        mRecentlyAlarmTime = other.mRecentlyAlarmTime;
    }
    
    public boolean changeCalendarType(int hour, int minute)
    {
        if (mCalendarInfo == null)
        {
            return false;
        }
        
        // A null result leaves this reminder untouched and returns false. Otherwise the converted
        // date replaces the old one and both caches are refreshed.
        BaseCalendarInfo other = mCalendarInfo.changeCalendarType();
        if (other == null)
        {
            return false;
        }
        
        mCalendarInfo = other;
        mNextReminderDay = getNextReminderDay();
        refreshRecentlyAlarmTime(hour, minute);
        
        return true;
    }
    
    private Calendar getRecentlyTipTime(int hour, int minute)
    {
        Calendar result = null;
        // An alarm time is produced only when a date and mode exist, the birthday-info flag is set
        // and the mode needs reminding. In every other case the result is null.
        if (mCalendarInfo != null && mRemindMode != null && mCalendarInfo.mHasBirthdayInfo && mRemindMode.isNeedRmind())
        {
            result = mRemindMode.getRecentlyTipTime(getNextReminderDay(), hour, minute);
            // When the mode yields no time for the next reminder day, the reminder occurrence from
            // getNextYearReminderDay is tried instead.
            if (result == null)
            {
                result = mRemindMode.getRecentlyTipTime(getNextYearReminderDay(hour, minute), hour, minute);
            }
        }
        
        return result;
    }
    
    public void refreshRecentlyAlarmTime(int hour, int minute)
    {
        mRecentlyAlarmTime = getRecentlyTipTime(hour, minute);
    }
    
    public Calendar getRecentlyAlarmTime()
    {
        return mRecentlyAlarmTime;
    }
    
    public String getAlarmText()
    {
        // Uses a freshly computed day, not the cached mNextReminderDay.
        Calendar tipCalendar = getNextReminderDay();
        if (tipCalendar == null)
        {
            return "";
        }
        
        int year = tipCalendar.get(Calendar.YEAR);
        int month = tipCalendar.get(Calendar.MONTH) + 1;
        int day =  tipCalendar.get(Calendar.DAY_OF_MONTH);
        
        // The month is shifted from zero based, with no zero padding and a trailing space:
        // Calendar.MONTH 0 and day 9 give "Y.1.9 " for year Y.
        String tipDateText = String.format("%d.%d.%d ", year, month, day);
        return getAlarmTextHelper(tipDateText);
    }
    
    protected abstract String getAlarmTextHelper(String tipDateText);
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Booleans are written as 1 or 0. Any change here must be mirrored at the same position in
        // the Parcel constructor.
        dest.writeInt(mIsDoubleCalendar ? 1 : 0);
        dest.writeString(mGuid);
        dest.writeInt(mEnable ? 1 : 0);
        dest.writeInt(mSelect ? 1 : 0);
        dest.writeString(mTitle);
        
        dest.writeParcelable(mCalendarInfo, flags);
        dest.writeString(mExtra);
        dest.writeString(mRemark);
        
        dest.writeParcelable(mRemindMode, flags);
        // The Calendars are written as Serializable values, matching the readSerializable casts on
        // the reading side.
        dest.writeSerializable(mNextReminderDay);
        dest.writeSerializable(mRecentlyAlarmTime);

        dest.writeLong(mVersionTime);
        
        dest.writeInt(mStateFlag);
    }
    
    /**
     * Derived from mTitle. It is neither parcelled nor compared.
     */
    private String[][] mPinYin;
    private boolean mIsDoubleCalendar;
    private boolean mEnable;
    private boolean mSelect;
    protected String  mGuid;
    protected String  mTitle;
    private String mRemark;
    
    protected BaseCalendarInfo mCalendarInfo;
    protected String mExtra;
    
    /**
     * Set by setBaseCalendarInfo, changeCalendarType and copyValue, and returned by getNextDay.
     */
    protected Calendar mNextReminderDay;
    /**
     * Set by refreshRecentlyAlarmTime. It is null when no alarm applies.
     */
    protected Calendar mRecentlyAlarmTime;
    
    /**
     * Only stored and parcelled in this class; equals ignores it.
     */
    private long mVersionTime;
    
    private int mStateFlag;
    
    private RemindMode mRemindMode;
}
