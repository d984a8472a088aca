/*
 * Works out a Western zodiac sign from a month and day, and maps the sign's Chinese name to a
 * drawable resource id. Query returns one of twelve private name constants or an empty string.
 * getAstroResId accepts those same constants, so Query's output can be passed straight to it, and
 * the empty string there yields ERROR_RES_ID.
 */
package com.nd.birthday.reminder.lib.toolkit;

import com.nd.birthday.reminder.lib.R;

/**
 * 描述：  星座相关。
 */

public final class Astro {

    private static final String CAPRICORN = "魔羯";
    private static final String AQUARIUS = "水瓶";
    private static final String ARIES = "白羊";
    private static final String TAURUS = "金牛";
    private static final String GEMINI = "双子";
    private static final String CANCER = "巨蟹";
    private static final String LEO = "狮子";
    private static final String VIRGO = "处女";
    private static final String LIBRA = "天秤";
    private static final String SCORPIO = "天蝎";
    private static final String SAGITTARIUS = "射手";
    private static final String PISCES = "双鱼";

    /**
     * Returned by getAstroResId when the name matches none of the twelve signs, including the
     * empty string that Query can return.
     */
    public final static int ERROR_RES_ID = -1;

    /**
     * 描述： 根据月、日返回星座名。
     * 日期不在当月范围内时，继续按后续月份的范围判断。
     */
    public static String Query(int month, int day) {
        // Each case first tests the days before that month's cutoff, then the rest of the month.
        // For example, month 1, day 20 fails day < 20 but passes day > 19, giving the Aquarius
        // constant, and month 2, day 29 passes 18 < 29 < 30, giving the Pisces constant.
        switch (month) {
            case 1:
                if (day > 0 && day < 20)
                    return CAPRICORN;
                else if (day > 19 && day < 32)
                    return AQUARIUS;
            case 2:
                if (day > 0 && day < 19)
                    return AQUARIUS;
                else if (day > 18 && day < 30)
                    return PISCES;
            case 3:
                if (day > 0 && day < 21)
                    return PISCES;
                else if (day > 20 && day < 32)
                    return ARIES;
            case 4:
                if (day > 0 && day < 20)
                    return ARIES;
                else if (day > 19 && day < 31)
                    return TAURUS;
            case 5:
                if (day > 0 && day < 21)
                    return TAURUS;
                else if (day > 20 && day < 32)
                    return GEMINI;
            case 6:
                if (day > 0 && day < 22)
                    return GEMINI;
                else if (day > 21 && day < 31)
                    return CANCER;
            case 7:
                if (day > 0 && day < 23)
                    return CANCER;
                else if (day > 22 && day < 32)
                    return LEO;
            case 8:
                if (day > 0 && day < 23)
                    return LEO;
                else if (day > 22 && day < 32)
                    return VIRGO;
            case 9:
                if (day > 0 && day < 23)
                    return VIRGO;
                else if (day > 22 && day < 31)
                    return LIBRA;
            case 10:
                if (day > 0 && day < 24)
                    return LIBRA;
                else if (day > 23 && day < 32)
                    return SCORPIO;
            case 11:
                if (day > 0 && day < 23)
                    return SCORPIO;
                else if (day > 22 && day < 31)
                    return SAGITTARIUS;
            case 12:
                if (day > 0 && day < 23)
                    return SAGITTARIUS;
                else if (day > 22 && day < 32)
                    return CAPRICORN;
        }
        // Reached when month is outside 1 to 12, or when day fails every range from its own month
        // onward, such as month 12 with day 0 or day 32; callers get an empty string, never null.
        return "";
    }


    /**
     * Uses exact String.equals comparisons against the same constants Query returns; a null name
     * throws NullPointerException because equals is called on it.
     */
    public static int getAstroResId(String astroName) {

        if (astroName.equals(AQUARIUS)) {
            return R.drawable.astro_aquarius;
        } else if (astroName.equals(ARIES)) {
            return R.drawable.astro_aries;
        } else if (astroName.equals(CANCER)) {
            return R.drawable.astro_cancer;
        } else if (astroName.equals(CAPRICORN)) {
            return R.drawable.astro_capricorn;
        } else if (astroName.equals(GEMINI)) {
            return R.drawable.astro_gemini;
        } else if (astroName.equals(LEO)) {
            return R.drawable.astro_leo;
        } else if (astroName.equals(LIBRA)) {
            return R.drawable.astro_libra;
        } else if (astroName.equals(PISCES)) {
            return R.drawable.astro_pisces;
        } else if (astroName.equals(SAGITTARIUS)) {
            return R.drawable.astro_sagittarius;
        } else if (astroName.equals(SCORPIO)) {
            return R.drawable.astro_scorpio;
        } else if (astroName.equals(TAURUS)) {
            return R.drawable.astro_taurus;
        } else if (astroName.equals(VIRGO)) {
            return R.drawable.astro_virgo;
        } else {
            // Any unmatched name, including Query's empty result, ends here with the sentinel.
            return  ERROR_RES_ID;
        }

    }
}
