/*
 * Holds a birthday's reminder settings as a priority queue of predefined codes 0 to 6 plus one
 * optional custom date-time string. It converts them to and from a JSON array string, a Parcel and
 * display text. The string constructor and toString use the same code/extra JSON shape, and the
 * Parcel constructor reads fields in the order writeToParcel writes them. getRecentlyTipTime turns
 * each code into day offsets from the birthday at a given hour and minute, adds the custom time,
 * drops past points and returns the earliest. Mutators take a listener that is called with the
 * passed hour and minute after a change.
 */
package com.nd.birthday.reminder.lib.structure;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本类是用于表示提醒方式
 * 提醒方式分为两类，预定义提醒以及自定义提醒
 * 预定义提醒，对应的项目数值，见 {@link #isPredefinedModeValid(int)}}
 * 自定义提醒，格式为年月日 时分，如2014-01-01 00:00
 */
public class RemindMode implements Parcelable {

    /**
     * Kept as a PriorityQueue so that polling yields codes in ascending order; null and empty both
     * mean no predefined reminder, and duplicates are kept.
     */
    private PriorityQueue<Integer> mPredefinedMode;             //预定义提醒。对应的值，见{@link #isPredefinedModeValid(int)}
    private String mCustomMode;                                 //自定义提醒。格式：yyyy-M-d H:mm

    private final static String KEY_EXTRA = "extra";
    private final static String KEY_TC = "tc";
    private final static String KEY_DT = "dt";
    private final static String KEY_CODE = "code";
    /**
     * Values of "code" that tell a predefined entry, whose extra holds "tc", from a custom one,
     * whose extra holds "dt".
     */
    private final static int VALUE_PREDEFINED = 1;
    private final static int VALUE_CUSTOM = 2;

    /**
     * 初始化
     */
    public RemindMode() {
        // Only this constructor seeds code 0, which getRecentlyTipTime maps to the birthday
        // itself; the string and Parcel constructors start with no predefined codes.
        addPredefinedItem(0);//0是默认值
    }

    /**
     * 数据库的数据转换为对象
     *
     * @param mode 格式为： [{"code":1,"extra":{"tc":1}},{"code":2,"extra":{"dt":"2013-11-11 12:03"}}]
     */
    public RemindMode(String mode) {
        // A null or empty string leaves both fields unset, so the result holds no reminder at all.
        if (!TextUtils.isEmpty(mode)) {
            try {
                JSONArray objArray = new JSONArray(mode);
                int len = objArray.length();
                JSONObject obj;
                for (int i = 0; i < len; i++) {
                    obj = objArray.getJSONObject(i);

                    int code = obj.getInt(KEY_CODE);
                    // Each entry's payload sits under "extra"; a missing key throws JSONException,
                    // which ends parsing and keeps whatever entries were already read.
                    obj = obj.getJSONObject(KEY_EXTRA);
                    if (code == VALUE_PREDEFINED) {
                        int value = obj.getInt(KEY_TC);
                        // Codes outside 0 to 6 are skipped without error, and a later custom entry
                        // replaces an earlier one.
                        if (isPredefinedModeValid(value)) {
                            addPredefinedItem(value);
                        }
                    } else if (code == VALUE_CUSTOM) {
                        mCustomMode = obj.getString(KEY_DT);
                    }
                }
            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * 提醒方式
     *
     * @param customMode 格式：xxxx-xx-xx xx:xx 。
     *                  如13年11月11号12点整，则表示为：2013-11-11 12:00
     */
    public void setRemindMode(List<Integer> predefinedMode, String customMode, int hour, int minute,
                              OnRemindModeChangeListener listener) {
        // Resetting to null rather than clearing means a null or empty list leaves no queue, which
        // the other methods treat the same as an empty one.
        mPredefinedMode = null;
        if (predefinedMode != null) {
            for (Integer value : predefinedMode) {
                addPredefinedItem(value);
            }
        }

        mCustomMode = customMode;
        // The listener is called unconditionally, so it must be non-null; hour and minute are only
        // passed through to it.
        listener.onRemindModeChange(hour, minute);
    }

    /**
     * 设置自定义提醒方式
     *
     * @param customMode 格式见：{@link #setRemindMode(List, String, int, int, OnRemindModeChangeListener)}}
     */
    public void setCustomMode(String customMode, int hour, int minute, OnRemindModeChangeListener listener) {
        mCustomMode = customMode;
        listener.onRemindModeChange(hour, minute);
    }

    private boolean isPredefinedModeValid(int value) {
        return value >= 0 && value <= 6;
    }

    private void addPredefinedItem(int value) {
        if (mPredefinedMode == null) {
            mPredefinedMode = new PriorityQueue<>();
        }
        mPredefinedMode.add(value);
    }

    /**
     * 获取预定义提醒方式
     */
    public List<Integer> getPredefinedModeList() {
        // Iteration follows the heap's internal layout, so this list is not guaranteed to be
        // sorted; getPredefinedModeListWithOrder gives ascending order.
        List<Integer> list = new ArrayList<>();
        if (mPredefinedMode != null) {
            for (Integer value : mPredefinedMode) {
                list.add(value);
            }

            return list;

        } else {
            return list;
        }
    }

    /**
     * 获取自定义提醒方式
     */

    public String getCustomMode() {
        return mCustomMode;
    }

    /**
     * 是否使用自定义提醒
     */
    public boolean isCustomModeUsed() {
        // An empty string still counts as used here, unlike in isNeedRmind.
        return (mCustomMode != null);
    }

    /**
     * 删除预定义提醒方式
     *
     * @param mode 预定义提醒
     */
    public void deletePredefinedMode(int mode, int hour, int minute, OnRemindModeChangeListener listener) {
        if (mPredefinedMode != null) {
            // Only the first matching occurrence is removed, and the listener fires only when
            // something was removed; the break stops iterating the queue right after it changes.
            for (Integer v : mPredefinedMode) {
                if (v == mode) {
                    mPredefinedMode.remove(v);
                    listener.onRemindModeChange(hour, minute);
                    break;
                }
            }
        }
    }

    /**
     * 删除自定义提醒方式
     */
    public void deleteCustomMode(int hour, int minute, OnRemindModeChangeListener listener) {
        mCustomMode = null;
        listener.onRemindModeChange(hour, minute);
    }

    /**
     * 提醒方式改变
     */
    public interface OnRemindModeChangeListener {
        void onRemindModeChange(int hour, int minute);
    }

    @Override
    public String toString() {

        // Predefined entries come first in heap order and the custom one last, in the shape the
        // string constructor reads back.
        JSONArray jsonArray = new JSONArray();
        JSONObject obj;
        JSONObject jo;

        if (mPredefinedMode != null) {
            for (Integer v : mPredefinedMode) {
                obj = new JSONObject();
                try {
                    obj.put(KEY_CODE, VALUE_PREDEFINED);

                    jo = new JSONObject();
                    jo.put(KEY_TC, v);
                    obj.put(KEY_EXTRA, jo);

                    jsonArray.put(obj);

                } catch (JSONException ignored) {
                }
            }
        }

        if (mCustomMode != null) {
            obj = new JSONObject();
            try {
                obj.put(KEY_CODE, VALUE_CUSTOM);

                jo = new JSONObject();
                jo.put(KEY_DT, mCustomMode);
                obj.put(KEY_EXTRA, jo);

                jsonArray.put(obj);

            } catch (JSONException ignored) {
            }
        }

        // With no entries the result is null, and new RemindMode(null) then yields an instance
        // without code 0.
        return (jsonArray.length() == 0) ? null : jsonArray.toString();
    }

    /**
     * 克隆自身
     *
     * @return 自身有的值，新对象也都有
     */
    public RemindMode cloneObj() {
        RemindMode rm = new RemindMode();
        // The default constructor seeded code 0, so it is cleared; if this instance has no queue,
        // the copy keeps an empty one, which compares equal to null.
        rm.mPredefinedMode.clear();

        if (this.mPredefinedMode != null) {
            rm.mPredefinedMode = new PriorityQueue<>();
            for (Integer v : this.mPredefinedMode) {
                rm.mPredefinedMode.add(v);
            }
        }

        rm.mCustomMode = this.mCustomMode;
        return rm;
    }

    @Override
    public boolean equals(Object o) {

        if (o instanceof RemindMode) {
            RemindMode obj = (RemindMode) o;
            return isPredefinedModeEqual(obj.mPredefinedMode) && isCustomModeEqual(obj.mCustomMode);

        } else {
            return false;
        }
    }

    private boolean isPredefinedModeEqual(PriorityQueue<Integer> predefinedMode) {

        if (mPredefinedMode == null) {
            // A null queue and an empty one are treated as equal.
            return ((predefinedMode == null) || (predefinedMode.size() == 0));
        } else {
            if (predefinedMode == null) {
                return (mPredefinedMode.size() == 0);
            } else {
                // Sizes must match, then only membership is checked, not how often each value
                // occurs, so {1,1,2} and {1,2,2} compare equal.
                if (mPredefinedMode.size() == predefinedMode.size()) {
                    for (Integer v : mPredefinedMode) {
                        if (!predefinedMode.contains(v)) {
                            return false;
                        }
                    }

                    return true;

                } else {
                    return false;
                }
            }
        }
    }

    /**
     * 比较自定义提醒，是否相等
     *
     * @param customMode 自定义提醒,格式：yyyy-M-d H:mm
     * @return true，代表相等
     */
    private boolean isCustomModeEqual(String customMode) {
        if (mCustomMode == null) {
            return (customMode == null);

        } else {
            if (customMode == null) {
                return false;

            } else {
                // Custom times are compared as parsed moments, not as text: "2013-11-11 12:03"
                // equals "2013-11-11 12:3", and two strings that both fail to parse are equal.
                if (mCustomMode.equals("") && customMode.equals("")) {
                    return true;

                } else {
                    Calendar c1 = text2Calendar(mCustomMode);
                    Calendar c2 = text2Calendar(customMode);

                    if (c1 == null) {
                        return (c2 == null);
                    } else {
                        return (c2 != null) && (c1.equals(c2));
                    }
                }
            }
        }
    }

    private Calendar text2Calendar(String text) {
        Calendar c = null;
        if (!TextUtils.isEmpty(text)) {
            // Splitting on dash, space and colon turns "2013-11-11 12:03" into 2013, 11, 11, 12,
            // 03; the month becomes 10 because Calendar months start at 0, and an optional sixth
            // part sets the seconds. Fewer than five parts gives null, and a non-numeric part
            // throws NumberFormatException.
            Pattern p = Pattern.compile("[- :]");
            String[] array = TextUtils.split(text, p);
            if (array.length >= 5) {
                int year = Integer.valueOf(array[0]);
                int month = Integer.valueOf(array[1]) - 1;
                int day = Integer.valueOf(array[2]);
                int hour = Integer.valueOf(array[3]);
                int minute = Integer.valueOf(array[4]);
                int second = (array.length >= 6) ? Integer.valueOf(array[5]) : 0;

                c = Calendar.getInstance();
                // clear() zeroes milliseconds and the other fields, so two parses of the same text
                // yield equal Calendars.
                c.clear();
                c.set(year, month, day, hour, minute, second);
            }
        }

        return c;
    }

    /**
     * 是否提醒信息都没有，说明当前不需要提醒
     *
     * @return true：不用提醒
     */
    public boolean isEmpty() {
        // An empty custom string counts as a reminder here but not in isNeedRmind, so in that case
        // both methods return false.
        return isPredefinedModeEmpty() && !isCustomModeUsed();
    }

    private boolean isPredefinedModeEmpty() {
        return ((mPredefinedMode == null) || (mPredefinedMode.size() == 0));
    }

    /**
     * 是否有提醒信息，说明当前需要提醒
     *
     * @return true：需要提醒
     */
    public boolean isNeedRmind() {
        return ((!isPredefinedModeEmpty()) || (!TextUtils.isEmpty(mCustomMode)));
    }

    /**
     * 获取最近的提醒时机
     *
     * @param c 生日
     * @param hour 小时
     * @param minute 分钟
     * @return 值为null时，代表没有提醒的项目
     */
    public Calendar getRecentlyTipTime(Calendar c, int hour, int minute) {

        // The passed birthday Calendar is changed in place, here and when hour, minute and second
        // are set below, so a caller that reuses it sees the change.
        clearSomeFields(c);
        List<Calendar> list = new ArrayList<>();    //所有有记录的提醒时间点

        if (mPredefinedMode != null) {
            c.set(Calendar.HOUR_OF_DAY, hour);
            c.set(Calendar.MINUTE, minute);
            c.set(Calendar.SECOND, 0);

            // Codes map to days before the birthday: 0 the day itself, 1 one day, 2 three, 3
            // seven, 4 thirty, 5 each of the last three days plus the day, 6 each of the last
            // seven plus the day, all at the given hour and minute. Example: birthday 2014-05-10,
            // hour 9, codes {1,3} give 05-09 09:00 and 05-03 09:00.
            for (Integer v : mPredefinedMode) {
                if (v == 0) {
                    list.add(getRemindCalendar(c, 0));

                } else if (v == 1) {
                    list.add(getRemindCalendar(c, -1));

                } else if (v == 2) {
                    list.add(getRemindCalendar(c, -3));

                } else if (v == 3) {
                    list.add(getRemindCalendar(c, -7));

                } else if (v == 4) {
                    list.add(getRemindCalendar(c, -30));

                } else if (v == 5) {
                    list.add(getRemindCalendar(c, -3));
                    list.add(getRemindCalendar(c, -2));
                    list.add(getRemindCalendar(c, -1));
                    list.add(getRemindCalendar(c, 0));

                } else if (v == 6) {
                    list.add(getRemindCalendar(c, -7));
                    list.add(getRemindCalendar(c, -6));
                    list.add(getRemindCalendar(c, -5));
                    list.add(getRemindCalendar(c, -4));
                    list.add(getRemindCalendar(c, -3));
                    list.add(getRemindCalendar(c, -2));
                    list.add(getRemindCalendar(c, -1));
                    list.add(getRemindCalendar(c, 0));
                }
            }
        }

        Calendar cCustomTime = text2Calendar(mCustomMode);
        if (cCustomTime != null) {
            clearSomeFields(cCustomTime);
            // A custom time is kept only if it falls before the moment in c; with no predefined
            // queue, c still holds its original time of day.
            if (cCustomTime.before(c)) {
                list.add(cCustomTime);
            }
        }

        //删除提醒时间点已过的数据
        Calendar today = Calendar.getInstance();
        clearSomeFields(today);
        for (Iterator<Calendar> it = list.iterator(); it.hasNext(); ) {

            // Points earlier than now are dropped; in the example above, if now is 2014-05-05,
            // 05-03 is removed and 05-09 09:00 is returned.
            if (it.next().compareTo(today) == -1) {
                it.remove();
            }
        }

        //获取最近的时间点
        Calendar remindCalendar = null; //离今天最近的时间点
        // The earliest remaining point wins, and an empty list gives null.
        for (Calendar temp : list) {
            if (remindCalendar == null) {
                remindCalendar = temp;

            } else {
                if (temp.before(remindCalendar)) {
                    remindCalendar = temp;
                }
            }
        }

        return remindCalendar;  //null时，代表没有提醒的项目
    }

    private Calendar getRemindCalendar(Calendar c, int dayOffset) {
        // Cloning leaves c untouched, so every offset is taken from the same base moment.
        Calendar rtn = (Calendar) c.clone();
        rtn.add(Calendar.DATE, dayOffset);
        return rtn;
    }

    /**
     * 把calendar里面的一些字段清空
     */
    private void clearSomeFields(Calendar c) {
        // Rebuilds the Calendar after clear() from its own year, month, day, hour, minute, second
        // and millisecond.
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DATE);

        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);

        int millisecond = c.get(Calendar.MILLISECOND);

        c.clear();

        c.set(year, month, day, hour, minute, second);
        c.set(Calendar.MILLISECOND, millisecond);
    }

    /**
     * 获取预定义提醒项，按数值从小到大排序
     *
     * @return 没有预定义提醒时为null
     */
    private List<Integer> getPredefinedModeListWithOrder() {
        if (!isPredefinedModeEmpty()) {
            List<Integer> list = new ArrayList<>();
            // Polling drains the queue in ascending order, and the loop below re-adds every value
            // so the instance ends with the same codes.
            for (Integer i = mPredefinedMode.poll(); i != null; i = mPredefinedMode.poll()) {
                list.add(i);
            }

            for (Integer i : list) {
                mPredefinedMode.add(i);
            }

            return list;
        } else {
            return null;
        }
    }

    /**
     * 获取各条提醒的显示文本，键为提醒的序号
     *
     * @param array 预定义提醒的可用名称
     */
    public Map<String, String> getRemindText(String[] array) {
        // LinkedHashMap keeps insertion order, so predefined names come first in ascending code
        // order and the custom string comes last.
        Map<String, String> map = new LinkedHashMap<>();
        int position = 0;
        String key;
        String value;

        List<Integer> list = getPredefinedModeListWithOrder();
        if (list != null) {
            for (Integer i : list) {
                position++;
                // Keys are "提醒" plus a Chinese numeral for the 1-based position; positions beyond
                // seven get an empty suffix and so overwrite each other under the key "提醒".
                key = "提醒" + convertIndex2Str(position);
                // The code indexes array directly, so array needs a name for every stored code,
                // which means at least seven names to cover codes 0 to 6.
                value = array[i];
                map.put(key, value);
            }
        }

        if (mCustomMode != null) {
            position++;
            key = "提醒" + convertIndex2Str(position);
            value = mCustomMode;
            map.put(key, value);
        }

        return map;
    }

    /**
     * 把index转换成中文名字
     */
    private String convertIndex2Str(int index) {
        return (index == 1) ? "一" : (index == 2)
                ? "二" : (index == 3)
                ? "三" : (index == 4)
                ? "四" : (index == 5)
                ? "五" : (index == 6)
                ? "六" : (index == 7)
                ? "七" : "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the count, then each code in heap order, then the custom string; the Parcel
        // constructor reads them back in exactly that order.
        int size = ((mPredefinedMode == null) || mPredefinedMode.isEmpty()) ? 0 : mPredefinedMode.size();

        dest.writeInt(size);
        if (size != 0) {
            for (Integer i : mPredefinedMode) {
                dest.writeInt(i);
            }
        }

        dest.writeString(mCustomMode);
    }

    public static final Parcelable.Creator<RemindMode> CREATOR = new Parcelable.Creator<RemindMode>() {

        @Override
        public RemindMode createFromParcel(Parcel in) {
            return new RemindMode(in);
        }

        @Override
        public RemindMode[] newArray(int size) {
            return new RemindMode[size];
        }
    };

    private RemindMode(Parcel in) {
        int size = in.readInt();

        // A count of zero leaves the queue null instead of seeding code 0.
        if (size != 0) {
            mPredefinedMode = new PriorityQueue<>();

            for (;size-- > 0; ) {
                mPredefinedMode.add(in.readInt());
            }
        }

        mCustomMode = in.readString();
    }
}
