/*
 * Checks the lunar calendar helpers against known dates. Solar dates are turned into lunar text
 * with the year's stem-branch name and zodiac animal, and a leap lunar date is turned back into a
 * solar date. It also checks how many months a lunar year has and how many days a lunar month has,
 * a day count across a time change, and festival dates. The festival getters are called by name
 * through reflection. Only the summer-time test touches shared state: it swaps the JVM default
 * time zone and restores it in finally.
 */
package com.nd.birthday.reminder.lib.toolkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.nd.birthday.reminder.lib.structure.LunarCalendarInfo;
import com.nd.birthday.reminder.lib.structure.MonthInfo;
import com.nd.calendar.convert.structure.DateInfo;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The lunar calendar library, through the app's own classes. */
@RunWith(RobolectricTestRunner.class)
public class LunarCalendarTest {

    /**
     * Builds the month key that LunarCalendarInfo, LunarStr2New and getLunarDayArray take here: a
     * month number plus the leap flag, so month(2, true) is the leap second month.
     */
    private static MonthInfo month(int month, boolean leap) {
        MonthInfo info = new MonthInfo();
        info.setMonth(month);
        info.setLeapFlag(leap);
        return info;
    }

    /**
     * Calendar.MONTH is zero-based, so the +1 gives the one-based month the expected arrays use: 4
     * April 2024 becomes {2024, 4, 4}.
     */
    private static int[] ymd(Calendar c) {
        return new int[] {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)};
    }

    /**
     * Finds a one-int-argument getter on FestivalHelper by name; setAccessible lets the call go
     * through even when the getter is not public, and the null target works only because the
     * getter is static.
     */
    private static Calendar festival(String getter, int year) throws Exception {
        Method m = FestivalHelper.class.getDeclaredMethod(getter, int.class);
        m.setAccessible(true);
        return (Calendar) m.invoke(null, year);
    }

    @Test
    public void lunarDatesNamesAndAnimal() {
        assertEquals("甲辰年正月初一", CalendarHelper.New2LunarStr(2024, 2, 10));
        assertEquals("龙", CalendarHelper.New2Lunar(2024, 2, 10).shenxiao);
        // 2023 has a leap second month, and its first day, 22 March, carries the 闰 prefix in the
        // text.
        assertEquals("癸卯年闰二月初一", CalendarHelper.New2LunarStr(2023, 3, 22));
        assertEquals("甲辰年冬月初一", CalendarHelper.New2LunarStr(2024, 12, 1));

        // The same date as the first conversion, built by hand from its lunar parts, must give the
        // same animal and the same text.
        LunarCalendarInfo info = new LunarCalendarInfo();
        info.setYear(2024);
        info.setMonth(month(1, false));
        info.setDay(1);
        assertEquals("龙", info.getAnimalSign());
        assertEquals("甲辰年正月初一", info.getLunarCalendarFormatWithYear());
    }

    /** Days between two dates count calendar days, also across the spring change to summer time. */
    @Test
    public void daysAcrossTheChangeToSummerTime() {
        // The old default is kept and put back in finally so later tests see it. Berlin moves its
        // clocks forward on 31 March 2024, so 30 March to 1 April spans 47 hours, and the expected
        // 2 means countDays counts calendar days, taking the later date first.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            // Both instances take the new default zone and the current time of day, which set
            // leaves unchanged.
            Calendar before = Calendar.getInstance(), after = Calendar.getInstance();
            before.set(2024, Calendar.MARCH, 30);
            after.set(2024, Calendar.APRIL, 1);
            assertEquals(2, CalendarHelper.countDays(after, before));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void leapMonths() {
        // The reverse of the leap-month text check: day 1 of the leap second month of 2023
        // converts back to 22 March 2023.
        DateInfo solar = CalendarHelper.LunarStr2New(2023, month(2, true), 1);
        assertArrayEquals(new int[] {2023, 3, 22}, new int[] {solar.year, solar.month, solar.day});
        // 2020 has a leap fourth month, so there are 13 names: the regular fourth month at index
        // 3, its leap copy at index 4.
        String[] months2020 = CalendarHelper.getLunarMonthArray(2020);
        assertEquals(13, months2020.length);
        assertEquals("闰" + ConstantDefine.LUNAR_MONTH_ARRAY[3], months2020[4]);
        assertEquals(12, CalendarHelper.getLunarMonthArray(2024).length);
        // The leap second month of 2023 has 29 days and the regular second month of 2024 has 30.
        assertEquals(29, CalendarHelper.getLunarDayArray(2023, month(2, true)).length);
        assertEquals(30, CalendarHelper.getLunarDayArray(2024, month(2, false)).length);
    }

    @Test
    public void festivalsOnSolarTermsAndLunarDates() throws Exception {
        // Qingming, Dongzhi and Lichun follow the solar terms. The eve for lunar year 2024 falls
        // on 28 January 2025, so the year argument names the lunar year, not the year of the
        // result.
        assertArrayEquals(new int[] {2024, 4, 4}, ymd(festival("getChingMingFestival", 2024)));
        assertArrayEquals(new int[] {2024, 12, 21}, ymd(festival("getDongzhi", 2024)));
        assertArrayEquals(new int[] {2024, 2, 4}, ymd(festival("getLichun", 2024)));
        assertArrayEquals(new int[] {2025, 1, 28}, ymd(festival("getLunarNewYearEve", 2024)));
        assertArrayEquals(new int[] {2024, 2, 10}, ymd(festival("getLunarNewYear", 2024)));
        assertArrayEquals(new int[] {2023, 1, 22}, ymd(festival("getLunarNewYear", 2023)));
    }
}
