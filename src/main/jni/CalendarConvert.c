/*
 * 公历、农历互转及二十四节气，供 com.nd.calendar.convert.CalendarConvert 调用。
 * 农历数据覆盖 1900 - 2100 年（1900-01-31 为农历 1900 年正月初一）。
 */
#include <jni.h>
#include <math.h>

#define MIN_YEAR 1900
#define MAX_YEAR 2100
#define RAD (3.14159265358979323846 / 180)

/*
 * 每年农历数据：低 4 位为闰月月份（0 为无闰月）；
 * 0x8000 >> (m - 1)（即 bit 15 到 bit 4）为 1 表示 m 月为大月（30 天），否则 29 天；
 * bit 16 为 1 表示闰月为大月。
 */
static const unsigned int LUNAR_INFO[MAX_YEAR - MIN_YEAR + 1] = {
    0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2, /* 1900 */
    0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977, /* 1910 */
    0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970, /* 1920 */
    0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950, /* 1930 */
    0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557, /* 1940 */
    0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0, /* 1950 */
    0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0, /* 1960 */
    0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6, /* 1970 */
    0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570, /* 1980 */
    0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0, /* 1990 */
    0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5, /* 2000 */
    0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930, /* 2010 */
    0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530, /* 2020 */
    0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45, /* 2030 */
    0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0, /* 2040 */
    0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0, /* 2050 */
    0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4, /* 2060 */
    0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0, /* 2070 */
    0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160, /* 2080 */
    0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252, /* 2090 */
    0x0d520                                                                                    /* 2100 */
};

static const char *TIANGAN[10] = { "甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸" };
static const char *DIZHI[12] = { "子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥" };
static const char *SHENGXIAO[12] = { "鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪" };
static const char *MONTH_NAME[12] = { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二" };
static const char *DAY_NAME[30] = {
    "初一", "初二", "初三", "初四", "初五", "初六", "初七", "初八", "初九", "初十",
    "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十",
    "廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八", "廿九", "三十"
};

#define DATE_INFO_CLASS "com/nd/calendar/convert/structure/DateInfo"
#define LUNAR_INFO_CLASS "com/nd/calendar/convert/structure/LunarInfo"

static int inRange(int y)
{
    return y >= MIN_YEAR && y <= MAX_YEAR;
}

/* 公历闰年 */
static int leapYear(int y)
{
    return (y % 4 == 0 && y % 100 != 0) || y % 400 == 0;
}

/* 农历年的闰月，没有为 0 */
static int leapMonth(int y)
{
    return inRange(y) ? (int) (LUNAR_INFO[y - MIN_YEAR] & 0xf) : 0;
}

/* 农历年闰月的天数，没有闰月为 0 */
static int leapDays(int y)
{
    if (leapMonth(y) == 0) {
        return 0;
    }
    return (LUNAR_INFO[y - MIN_YEAR] & 0x10000) ? 30 : 29;
}

/* 农历年 m 月（非闰月）的天数 */
static int monthDays(int y, int m)
{
    if (!inRange(y) || m < 1 || m > 12) {
        return 0;
    }
    return (LUNAR_INFO[y - MIN_YEAR] & (0x10000 >> m)) ? 30 : 29;
}

/* 农历年的总天数 */
static int yearDays(int y)
{
    int m, sum = 0;
    for (m = 1; m <= 12; m++) {
        sum += monthDays(y, m);
    }
    return sum + leapDays(y);
}

/* 公历日期到 0001-01-01 的天数（0001-01-01 为 0），月、日越界时顺延 */
static long dayNumber(int y, int m, int d)
{
    long yy;
    y += (m - 1) / 12;
    m = (m - 1) % 12 + 1;
    if (m < 1) {
        m += 12;
        y--;
    }
    /* 以 3 月为年首，闰日落在年末 */
    if (m < 3) {
        y--;
        m += 12;
    }
    yy = y;
    return 365 * yy + yy / 4 - yy / 100 + yy / 400 + (153 * (m - 3) + 2) / 5 + d - 307;
}

/* dayNumber 的逆运算 */
static void fromDayNumber(long n, int *y, int *m, int *d)
{
    long yy, doy, mp;
    n += 306;
    yy = (400 * n + 799) / 146097;
    doy = n - (365 * yy + yy / 4 - yy / 100 + yy / 400);
    if (doy < 0) {
        yy--;
        doy = n - (365 * yy + yy / 4 - yy / 100 + yy / 400);
    }
    mp = (5 * doy + 2) / 153;
    *d = (int) (doy - (153 * mp + 2) / 5 + 1);
    *m = (int) (mp < 10 ? mp + 3 : mp - 9);
    *y = (int) (mp < 10 ? yy : yy + 1);
}

/* 公历转农历，超出表的范围时取表的首尾 */
static void solarToLunar(int sy, int sm, int sd, int *ly, int *lm, int *ld, int *isLeap)
{
    long offset = dayNumber(sy, sm, sd) - dayNumber(MIN_YEAR, 1, 31);
    int y = MIN_YEAR, m, leap, days;

    if (offset < 0) {
        offset = 0;
    }
    while (y < MAX_YEAR && offset >= yearDays(y)) {
        offset -= yearDays(y);
        y++;
    }
    leap = leapMonth(y);
    *isLeap = 0;
    for (m = 1; m <= 12; m++) {
        days = monthDays(y, m);
        if (offset < days) {
            break;
        }
        offset -= days;
        if (m == leap) {
            days = leapDays(y);
            if (offset < days) {
                *isLeap = 1;
                break;
            }
            offset -= days;
        }
    }
    if (m > 12) {
        /* 超出 2100 年末，停在最后一天 */
        m = 12;
        offset = monthDays(y, 12) - 1;
    }
    *ly = y;
    *lm = m;
    *ld = (int) offset + 1;
}

/* 农历转公历，isLeap 仅在该月确为闰月时有效 */
static void lunarToSolar(int ly, int lm, int ld, int isLeap, int *sy, int *sm, int *sd)
{
    long offset = 0;
    int y, m, leap;

    if (ly < MIN_YEAR) {
        ly = MIN_YEAR;
    } else if (ly > MAX_YEAR) {
        ly = MAX_YEAR;
    }
    if (lm < 1) {
        lm = 1;
    } else if (lm > 12) {
        lm = 12;
    }
    for (y = MIN_YEAR; y < ly; y++) {
        offset += yearDays(y);
    }
    leap = leapMonth(ly);
    for (m = 1; m < lm; m++) {
        offset += monthDays(ly, m);
        if (m == leap) {
            offset += leapDays(ly);
        }
    }
    if (isLeap && lm == leap) {
        offset += monthDays(ly, lm);
    }
    offset += ld - 1;
    fromDayNumber(dayNumber(MIN_YEAR, 1, 31) + offset, sy, sm, sd);
}

static void getDate(JNIEnv *env, jobject obj, int *y, int *m, int *d, int *isLeap)
{
    jclass cls = (*env)->GetObjectClass(env, obj);
    *y = (*env)->GetIntField(env, obj, (*env)->GetFieldID(env, cls, "year", "I"));
    *m = (*env)->GetIntField(env, obj, (*env)->GetFieldID(env, cls, "month", "I"));
    *d = (*env)->GetIntField(env, obj, (*env)->GetFieldID(env, cls, "day", "I"));
    *isLeap = (*env)->GetBooleanField(env, obj, (*env)->GetFieldID(env, cls, "isRunYue", "Z"));
    (*env)->DeleteLocalRef(env, cls);
}

static jobject newDate(JNIEnv *env, int y, int m, int d, int isLeap)
{
    jclass cls = (*env)->FindClass(env, DATE_INFO_CLASS);
    jobject obj;
    if (cls == NULL) {
        return NULL;
    }
    obj = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    if (obj != NULL) {
        (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, "year", "I"), y);
        (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, "month", "I"), m);
        (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, "day", "I"), d);
        (*env)->SetBooleanField(env, obj, (*env)->GetFieldID(env, cls, "isRunYue", "Z"),
                isLeap ? JNI_TRUE : JNI_FALSE);
    }
    (*env)->DeleteLocalRef(env, cls);
    return obj;
}

static void setString(JNIEnv *env, jobject obj, jclass cls, const char *name, const char *value)
{
    jstring str = (*env)->NewStringUTF(env, value);
    (*env)->SetObjectField(env, obj, (*env)->GetFieldID(env, cls, name, "Ljava/lang/String;"), str);
    (*env)->DeleteLocalRef(env, str);
}

/* 公历转农历 */
JNIEXPORT jobject JNICALL Java_com_nd_calendar_convert_CalendarConvert_New2Lunar(JNIEnv *env,
        jclass clazz, jobject dateInfo)
{
    int y, m, d, leap, ly, lm, ld;
    if (dateInfo == NULL) {
        return NULL;
    }
    getDate(env, dateInfo, &y, &m, &d, &leap);
    solarToLunar(y, m, d, &ly, &lm, &ld, &leap);
    return newDate(env, ly, lm, ld, leap);
}

/* 公历转农历文字 */
JNIEXPORT jobject JNICALL Java_com_nd_calendar_convert_CalendarConvert_New2LunarStr(JNIEnv *env,
        jclass clazz, jobject dateInfo)
{
    int y, m, d, leap, ly, lm, ld, cycle;
    jclass cls;
    jobject obj;
    if (dateInfo == NULL) {
        return NULL;
    }
    getDate(env, dateInfo, &y, &m, &d, &leap);
    solarToLunar(y, m, d, &ly, &lm, &ld, &leap);

    cls = (*env)->FindClass(env, LUNAR_INFO_CLASS);
    if (cls == NULL) {
        return NULL;
    }
    obj = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    if (obj != NULL) {
        /* 公元 4 年为甲子年 */
        cycle = ly - 4;
        setString(env, obj, cls, "tiangan", TIANGAN[(cycle % 10 + 10) % 10]);
        setString(env, obj, cls, "dizhi", DIZHI[(cycle % 12 + 12) % 12]);
        setString(env, obj, cls, "shenxiao", SHENGXIAO[(cycle % 12 + 12) % 12]);
        setString(env, obj, cls, "monthname", MONTH_NAME[lm - 1]);
        setString(env, obj, cls, "dayname", DAY_NAME[ld - 1]);
        (*env)->SetBooleanField(env, obj, (*env)->GetFieldID(env, cls, "isLeepMonth", "Z"),
                leap ? JNI_TRUE : JNI_FALSE);
    }
    (*env)->DeleteLocalRef(env, cls);
    return obj;
}

/* 农历转公历 */
JNIEXPORT jobject JNICALL Java_com_nd_calendar_convert_CalendarConvert_Lunar2New(JNIEnv *env,
        jclass clazz, jobject dateInfo)
{
    int y, m, d, leap, sy, sm, sd;
    if (dateInfo == NULL) {
        return NULL;
    }
    getDate(env, dateInfo, &y, &m, &d, &leap);
    lunarToSolar(y, m, d, leap, &sy, &sm, &sd);
    return newDate(env, sy, sm, sd, 0);
}

/* 农历年的闰月月份 1-12，没有为 0 */
JNIEXPORT jint JNICALL Java_com_nd_calendar_convert_CalendarConvert_getLeapMonth(JNIEnv *env,
        jclass clazz, jint year)
{
    return leapMonth(year);
}

/* 公历闰年 */
JNIEXPORT jboolean JNICALL Java_com_nd_calendar_convert_CalendarConvert_isLeapYear(JNIEnv *env,
        jclass clazz, jint year)
{
    return leapYear(year) ? JNI_TRUE : JNI_FALSE;
}

/* 农历月（非闰月）的天数，29 或 30，年、月无效时为 0 */
JNIEXPORT jint JNICALL Java_com_nd_calendar_convert_CalendarConvert_getDaysOfLunarMonth(JNIEnv *env,
        jclass clazz, jint year, jint month)
{
    return monthDays(year, month);
}

/* 农历年闰月的天数，没有闰月为 0 */
JNIEXPORT jint JNICALL Java_com_nd_calendar_convert_CalendarConvert_getDaysOfLeapMonth(JNIEnv *env,
        jclass clazz, jint year)
{
    return leapDays(year);
}

/* 太阳视黄经（度），jd 为儒略日。采用 Meeus《天文算法》第 25 章的低精度公式，误差约 0.01 度（约 15 分钟） */
static double sunLongitude(double jd)
{
    double t = (jd - 2451545.0) / 36525.0;
    double l0 = 280.46646 + 36000.76983 * t + 0.0003032 * t * t;
    double m = (357.52911 + 35999.05029 * t - 0.0001537 * t * t) * RAD;
    double c = (1.914602 - 0.004817 * t - 0.000014 * t * t) * sin(m)
            + (0.019993 - 0.000101 * t) * sin(2 * m) + 0.000289 * sin(3 * m);
    double omega = (125.04 - 1934.136 * t) * RAD;
    return l0 + c - 0.00569 - 0.00478 * sin(omega);
}

/*
 * 公历 year 年第 index 个节气（1 小寒、2 大寒、3 立春 …… 24 冬至）是当年的第几天，1 月 1 日为 1，
 * 小数部分为北京时间当日已过的部分，取整即为日期。节气为太阳视黄经到达 285 + 15 * (index - 1) 度的时刻。
 */
JNIEXPORT jdouble JNICALL Java_com_nd_calendar_convert_CalendarConvert_getDaysOfJieQiFromBeginningOfTheYear(
        JNIEnv *env, jclass clazz, jint year, jint index)
{
    /* 当年 1 月 1 日 0 时（北京时间）的儒略日 */
    double jan1 = 1721425.5 + dayNumber(year, 1, 1) - 8.0 / 24;
    double target = 285 + 15 * (index - 1), jd, diff;
    int i;

    if (index < 1 || index > 24) {
        return 0;
    }
    /* 小寒约在 1 月 6 日，之后每个节气约隔 15.2 天，再用牛顿法逼近 */
    jd = jan1 + 5 + 15.2 * (index - 1);
    for (i = 0; i < 10; i++) {
        diff = target - sunLongitude(jd);
        diff -= 360 * floor(diff / 360 + 0.5);
        jd += diff * 365.2422 / 360;
        if (fabs(diff) < 1e-7) {
            break;
        }
    }
    return jd - jan1 + 1;
}
