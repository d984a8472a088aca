/*
 * Computes the next date, today or later, of each festival in the FESTIVAL enum and wraps it as a
 * RemindInfo that carries a fixed guid, a Chinese title and a reminder hour and minute.
 * getRemindInfoHelper picks the guid, the title and a lunar flag for a type, then derives a
 * starting year from today: the lunar year for lunar-flagged types, the Gregorian year otherwise.
 * It passes that year to getNextFestival, which calls one per-festival date method and moves on a
 * year at a time until the date is not in the past. The date methods build midnight Calendars from
 * fixed Gregorian dates, an nth-weekday rule, an Easter formula, lunar dates converted by
 * CalendarConvert, or solar-term day counts, and getNextFestivalHelper turns the chosen date into
 * a Gregorian or lunar BaseCalendarInfo. getFestivalList and getFestivalQueue run this for the
 * whole set, while the title- and guid-keyed lookups map back to drawable ids, string ids or enum
 * constants.
 */
package com.nd.birthday.reminder.lib.toolkit;

import com.nd.birthday.reminder.lib.R;
import com.nd.birthday.reminder.lib.structure.BaseCalendarInfo;
import com.nd.birthday.reminder.lib.structure.FestivalInfo;
import com.nd.birthday.reminder.lib.structure.LunarCalendarInfo;
import com.nd.birthday.reminder.lib.structure.MonthInfo;
import com.nd.birthday.reminder.lib.structure.NewCalendarInfo;
import com.nd.birthday.reminder.lib.structure.RemindInfo;
import com.nd.birthday.reminder.lib.structure.RemindMode;
import com.nd.calendar.convert.CalendarConvert;
import com.nd.calendar.convert.structure.DateInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * 节日管理帮助类
 */
public final class FestivalHelper {
	/** 节日 */
	public static enum FESTIVAL {
		/**
		 * Declaration order is significant: getNextYearRemindInfo(int, int, int) indexes
		 * FESTIVAL.values() by position, and getFestivalList adds its entries in this same order.
		 * Inserting or reordering constants therefore changes which festival an integer type
		 * selects.
		 */
		FATHER_DAY, // 父亲节
		MOTHER_DAY, // 母亲节
		THANKSGIVING_DAY, // 感恩节
		EASTER_DAY, // 复活节
		CHRISTMAS_DAY,// 圣诞节
		VALENTINE_DAY, // 情人节
		HALLOWEEN, // 万圣节
		NEW_YEAR, // 元旦
		MAY_DAY, // 劳动节
		WOMEN_DAY, // 妇女节
		CHILDREN_DAY, // 儿童节
		NATIONAL_DAY, // 国庆节
		LUNAR_NEW_YEAR_EVE, // 除夕
		LUNAR_NEW_YEAR, // 春节
		LANTERN_FESTIVAL,// 元宵节
		DRAGON_BOAT_FESTIVAL, // 端午节
		MID_AUTUMN_FESTIVAL, // 中秋节
		TANABATA,// 七夕
		CHUNG_YEUNG_FESTIVAL,// 重阳节
		KITCHEN_GOD_FESTIVAL, // 灶神节
		LABA_FESTIVAL, // 腊八节
		LICHUN,// 立春
		DONGZHI, // 冬至
		GUANYIN_BIRTHDAY, // 观音圣诞
		BUDDHA_AUSPICIOUS_DAY,// 佛吉祥日
		HUNGRY_GHOST_FESTIVAL,// 中元节
		MATSU_BIRTHDAY,// 妈祖生日
		MATSU_MEMORIAL_DAY,// 妈祖祭日
		GUANGONG_BIRTHDAY, // 关公圣诞
		ZHANGTIANSHI_BIRTHDAY,// 张天师圣诞
		WANGMU_BIRTHDAY,// 王母圣诞
		TUDIGONG_BIRTHDAY,// 土地公生日
		TAISHANGLAOJUN_BIRTHDAY,// 太上老君圣诞
		FORTUNA_FESTIVAL, // 财神节
		TEACHER_DAY, // 教师节
		CHING_MING_FESTIVAL, // 清明节
		YOUTH_DAY, // 青年节
		FOOL_DAY, // 愚人节
		ARBOR_DAY, // 植树节
		ARMY_DAY, // 建军节
		LESSER_COLD, // 小寒
		GREATER_COLD, // 大寒
		RAIN_WATER, // 雨水
		THE_WAKING_OF_INSECTS, // 惊蛰
		THE_SPRING_EQUINOX, // 春分
		GRAIN_RAIN, // 谷雨
		THE_BEGINNING_OF_SUMMER, // 立夏
		LESSER_FULLNESS_OF_GRAIN,// 小满
		GRAIN_IN_BEARD, // 芒种
		THE_SUMMER_SOLSTICE, // 夏至
		LESSER_HEAT,// 小暑
		GREATER_HEAT,// 大暑
		THE_BEGINNING_OF_AUTUMN,// 立秋
		THE_END_OF_HEAT, // 处暑
		WHITE_DEW, // 白露
		THE_AUTUMN_EQUINOX, //秋分
		COLD_DEW, // 寒露
		FROSTS_DESCENT,// 霜降
		THE_BEGINNING_OF_WINTER,//立冬
		XIA_YUAN_FESTIVAL, //下元节
		LESSER_SNOW, //小雪
		GREATER_SNOW, // 大雪
		CHRISTMAS_EVE // 平安夜
	}

	/**
	 * Each festival has a fixed guid that getRemindInfoHelper stores on the FestivalInfo.
	 * Guid2FestivalType maps it back with a case-insensitive comparison, so any change to one of
	 * these strings means an existing guid no longer resolves to its festival and falls back to
	 * LUNAR_NEW_YEAR.
	 */
	static private final String FATHER_DAY_GUID = "FCF6452E-7EE7-4b05-9245-DE655FD8BC91";
	static private final String MOTHER_DAY_GUID = "42298C95-8ADA-4124-8323-E7F3F259538B";
	static private final String THANKSGIVING_DAY_GUID = "29FB911C-613D-4647-B787-E137EBAD4551";
	static private final String EASTER_DAY_GUID = "C44CD753-E14C-4b8e-B15D-854A8DA2696F";
	static private final String CHRISTMAS_DAY_GUID = "913C393C-A72E-4551-AB56-C3792C7CB012";
	static private final String VALENTINE_DAY_GUID = "D97C9740-3885-46b8-8906-7666C4CE41C1";
	static private final String HALLOWEEN_GUID = "57209BBD-4816-4edf-A16F-B3A93D50E214";
	static private final String NEW_YEAR_GUID = "1ECB3584-6725-4f7c-865A-E27BC4277593";
	static private final String MAY_DAY_GUID = "D3583D7F-341C-41b1-9338-1DBD41834D9B";
	static private final String WOMEN_DAY_GUID = "D2C99446-71D4-4258-93AC-CBCD8F4996E8";
	static private final String CHILDREN_DAY_GUID = "C244E3B4-176D-48ed-B89F-FFC520A45D43";
	static private final String NATIONAL_DAY_GUID = "1E5746C7-F99C-4a3b-ABD9-10C23410F983";
	static private final String LUNAR_NEW_YEAR_EVE_GUID = "7DDB096B-E04C-45f1-B1C2-AC636FAAA810";
	static private final String LUNAR_NEW_YEAR_GUID = "B4A22816-66EF-4a07-99BD-C50E3C7891FF";
	static private final String LANTERN_FESTIVAL_GUID = "E13C2FEC-E645-4c08-BA18-F36FBFFD01F0";
	static private final String DRAGON_BOAT_FESTIVAL_GUID = "E362B02D-0C2D-44ad-A64C-A447B571D250";
	static private final String MID_AUTUMN_FESTIVAL_GUID = "C68E3C77-8AFF-4d93-B405-552FD3BF1E30";
	static private final String TANABATA_GUID = "3ADF5167-1E56-4b7f-81C7-E5A8CD485A38";
	static private final String CHUNG_YEUNG_FESTIVAL_GUID = "52771C19-0B59-4624-891C-48AA159BDF7B";
	static private final String KITCHEN_GOD_FESTIVAL_GUID = "D66ABE8E-1BD6-4daa-9F21-FEE72947A896";
	static private final String LABA_FESTIVAL_GUID = "D035FE14-2F8E-450a-BF9E-E909B3E6F402";
	static private final String LICHUN_GUID = "9189C064-3D38-427b-9CB3-4B5606BEAFA0";
	static private final String DONGZHI_GUID = "B89B2F96-900B-496c-8D9D-6266CF60968A";
	static private final String GUANYIN_BIRTHDAY_GUID = "9938DA85-775B-482d-B593-35A5FB7BA96E";
	static private final String BUDDHA_AUSPICIOUS_DAY_GUID = "702D5EE4-5DB8-49aa-88B0-83CEB2549D90";
	static private final String HUNGRY_GHOST_FESTIVAL_GUID = "326D19EA-3241-42a3-A6CF-C9CBE7A8246E";
	static private final String MATSU_BIRTHDAY_GUID = "1CFB7E81-173B-485c-9B24-05012645F9D3";
	static private final String MATSU_MEMORIAL_DAY_GUID = "F107AB23-97AC-418a-AEE9-FA8A9E05CDAE";
	static private final String GUANGONG_BIRTHDAY_GUID = "A98EC86C-8FC3-41dd-A1C5-957F0B90B709";
	static private final String ZHANGTIANSHI_BIRTHDAY_GUID = "BB848174-BD72-4b90-A7E8-AB32873EFB4A";
	static private final String WANGMU_BIRTHDAY_GUID = "F2967396-3496-4298-83F7-CA0A5E97CE15";
	static private final String TUDIGONG_BIRTHDAY_GUID = "D9CEF9D6-5AB2-4666-81CE-351CC628396D";
	static private final String TAISHANGLAOJUN_BIRTHDAY_GUID = "DFC4192E-378B-45ee-BCBB-66ECF600DABD";
	static private final String FORTUNA_FESTIVAL_GUID = "1E7C5E9B-9875-462c-AFB0-F22BE4713ECE";
	static private final String TEACHER_DAY_GUID = "9928CD1E-6583-418e-B8FF-9E2F3677E360";
	static private final String CHING_MING_FESTIVAL_GUID = "83A4399B-7EB5-4d22-8694-DC6B0979AF0A";
	static private final String YOUTH_DAY_GUID = "FA3E8B87-F7FB-4267-8DA9-B807BAF63CE3";
	static private final String FOOL_DAY_GUID = "B58E8B68-DD0C-41ea-8692-47CEA843F26B";
	static private final String ARBOR_DAY_GUID = "0F49C627-3956-49b9-8AE6-351AC1EE0E91";
	static private final String ARMY_DAY_GUID = "82D89167-EE13-407c-A325-09DB8A4E8DE8";
	
	/**
	 * The solar-term guids below follow the same guid-to-type scheme. Guid2FestivalType checks
	 * them after the festival guids above.
	 */
	static private final String LESSER_COLD_GUID = "7BB5C428-A8F5-4b79-ACD2-A1523E261784"; // 小寒
	static private final String GREATER_COLD_GUID = "EAA43F16-292D-4d63-9F70-16AC3749F779"; // 大寒
	static private final String RAIN_WATER_GUID = "C84E1B8D-F4F5-4e6e-8E94-7D3FA559BF5E"; // 雨水
	static private final String THE_WAKING_OF_INSECTS_GUID = "F6BB1C89-1244-49c9-9837-93C3D8FC3846"; // 惊蛰
	static private final String THE_SPRING_EQUINOX_GUID = "10A21C85-C153-496d-9538-56C2F6AB34AE"; // 春分
	static private final String GRAIN_RAIN_GUID = "A92CCC7E-C4B4-4f7c-B16E-FAB97A0ACB68"; // 谷雨
	static private final String THE_BEGINNING_OF_SUMMER_GUID = "61FE68A7-3D07-48e0-B900-D5C7905355A4"; // 立夏
	static private final String LESSER_FULLNESS_OF_GRAIN_GUID = "8415F098-4A5B-49c3-B36B-4EC14BE32F52"; // 小满
	static private final String GRAIN_IN_BEARD_GUID = "CD795F09-D88A-40c0-8C3F-1C64506A3123"; // 芒种
	static private final String THE_SUMMER_SOLSTICE_GUID = "40D9A2ED-707C-4314-AB7C-BBF1B971625B"; // 夏至
	static private final String LESSER_HEAT_GUID = "C471D3DE-98C9-4908-B6FE-7748CDDEB53A"; // 小暑
	static private final String GREATER_HEAT_GUID = "C218C18E-1EE0-4d8c-851C-BEA3815B350F"; // 大暑
	static private final String THE_BEGINNING_OF_AUTUMN_GUID = "46EE33D5-9724-46d4-B635-7EB489C8AF33";// 立秋
	static private final String THE_END_OF_HEAT_GUID = "5B2C6432-FCA2-4a9d-B53E-FA466E3294C0"; // 处暑
	static private final String WHITE_DEW_GUID = "93BBD600-54A2-4c5e-9A15-641132977D5D"; // 白露
	static private final String THE_AUTUMN_EQUINOX_GUID = "7835B1C6-6901-4c16-861F-FB6A508B0933"; // 秋分
	static private final String COLD_DEW_GUID = "27F55C3E-96B5-43fa-834A-B9161EA7035C"; // 寒露
	static private final String FROSTS_DESCENT_GUID = "75CF5CA8-4989-4ccb-94D7-6821D953B373"; // 霜降
	static private final String THE_BEGINNING_OF_WINTER_GUID = "0A0E236A-2516-4002-9136-0EB9FC2892B7"; // 立冬
	static private final String XIA_YUAN_FESTIVAL_GUID = "A117FC47-0D72-48e5-8ECC-FE838AD6795E"; // 下元节
	static private final String LESSER_SNOW_GUID = "6FBF1F40-78C1-4805-AF6F-C83671B8BCA7"; // 小雪
	static private final String GREATER_SNOW_GUID = "EE81F4A3-FDA1-4ac3-BF12-88AE83A1BCDD"; // 大雪
	static private final String CHRISTMAS_EVE_GUID = "A0FA8655-822A-463b-8979-5E6F7DCDC708"; // 平安夜

	/**
	 * The titles are set on each FestivalInfo, and they are also the exact-match keys for
	 * getFestivalResId and getFestivalIntroductionResId. Changing a title here changes both what
	 * is shown and which resources are found.
	 */
	static private final String FATHER_DAY = "父亲节";
	static private final String MOTHER_DAY = "母亲节";
	static private final String THANKSGIVING_DAY = "感恩节";
	static private final String EASTER_DAY = "复活节";
	static private final String CHRISTMAS_DAY = "圣诞节";
	static private final String VALENTINE_DAY = "情人节";
	static private final String HALLOWEEN = "万圣节";
	static private final String NEW_YEAR = "元旦";
	static private final String MAY_DAY = "劳动节";
	static private final String WOMEN_DAY = "妇女节";
	static private final String CHILDREN_DAY = "儿童节";
	static private final String NATIONAL_DAY = "国庆节";
	static private final String LUNAR_NEW_YEAR_EVE = "除夕";
	static private final String LUNAR_NEW_YEAR = "春节";
	static private final String LANTERN_FESTIVAL = "元宵节";
	static private final String DRAGON_BOAT_FESTIVAL = "端午节";
	static private final String MID_AUTUMN_FESTIVAL = "中秋节";
	static private final String TANABATA = "七夕";
	static private final String CHUNG_YEUNG_FESTIVAL = "重阳节";
	static private final String KITCHEN_GOD_FESTIVAL = "灶神节";
	static private final String LABA_FESTIVAL = "腊八节";
	static private final String LICHUN = "立春";
	static private final String DONGZHI = "冬至";
	static private final String GUANYIN_BIRTHDAY = "观音圣诞";
	static private final String BUDDHA_AUSPICIOUS_DAY = "佛吉祥日";
	static private final String HUNGRY_GHOST_FESTIVAL = "中元节";
	static private final String MATSU_BIRTHDAY = "妈祖生日";
	static private final String MATSU_MEMORIAL_DAY = "妈祖祭日";
	static private final String GUANGONG_BIRTHDAY = "关公圣诞";
	static private final String ZHANGTIANSHI_BIRTHDAY = "张天师圣诞";
	static private final String WANGMU_BIRTHDAY = "王母圣诞";
	static private final String TUDIGONG_BIRTHDAY = "土地公生日";
	static private final String TAISHANGLAOJUN_BIRTHDAY = "太上老君圣诞";
	static private final String FORTUNA_FESTIVAL = "财神节";
	static private final String TEACHER_DAY = "教师节";
	static private final String CHING_MING_FESTIVAL = "清明节";
	static private final String YOUTH_DAY = "青年节";
	static private final String FOOL_DAY = "愚人节";
	static private final String ARBOR_DAY = "植树节";
	static private final String ARMY_DAY = "建军节";
	
	/**
	 * Solar-term titles work the same way as the festival titles above. Each is both a display
	 * title and a lookup key, compared case-sensitively with equals.
	 */
	static private final String LESSER_COLD = "小寒";
	static private final String GREATER_COLD = "大寒";
	static private final String RAIN_WATER = "雨水";
	static private final String THE_WAKING_OF_INSECTS = "惊蛰";
	static private final String THE_SPRING_EQUINOX = "春分";
	static private final String GRAIN_RAIN = "谷雨";
	static private final String THE_BEGINNING_OF_SUMMER = "立夏";
	static private final String LESSER_FULLNESS_OF_GRAIN = "小满";
	static private final String GRAIN_IN_BEARD = "芒种";
	static private final String THE_SUMMER_SOLSTICE = "夏至";
	static private final String LESSER_HEAT = "小暑";
	static private final String GREATER_HEAT = "大暑";
	static private final String THE_BEGINNING_OF_AUTUMN = "立秋";
	static private final String THE_END_OF_HEAT = "处暑";
	static private final String WHITE_DEW = "白露";
	static private final String THE_AUTUMN_EQUINOX = "秋分";
	static private final String COLD_DEW = "寒露";
	static private final String FROSTS_DESCENT = "霜降";
	static private final String THE_BEGINNING_OF_WINTER = "立冬";
	static private final String XIA_YUAN_FESTIVAL = "下元节";
	static private final String LESSER_SNOW = "小雪";
	static private final String GREATER_SNOW = "大雪";
	static private final String CHRISTMAS_EVE = "平安夜";
	
	/** 一周的天数 */
	static private final int DAYS_OF_WEEK = 7; 
	/**
	 * The resource lookups return this value when the title matches none of the known titles.
	 * Callers must test for it before using the result as a resource id.
	 */
	public static final int ERROR_RES_ID = -1;

	/**
	 * 获取从指定年开始、不早于今天的最近一次节日。
	 *               
	 * @param startYear 起始年
	 * @param type 节日类型
	 * @param isLunar 是否返回农历信息
	 * @return 第一个满足条件的节日信息
	 */
	private static BaseCalendarInfo getNextFestival(int startYear,FESTIVAL type,boolean isLunar)
	{
		// Selects the per-festival date method for the type and calls it with startYear. For
		// lunar-flagged types that year is a lunar year, because getRemindInfoHelper derived it
		// with New2Lunar. A type with no branch, including null, leaves the Calendar null.
		Calendar theFestivalCalendar;
		if (type == FESTIVAL.FATHER_DAY)
		{
			theFestivalCalendar =  getFatherDay(startYear);
		}
		else if (type == FESTIVAL.MOTHER_DAY)
		{
			theFestivalCalendar  = getMotherDay(startYear);
		}
		else if (type == FESTIVAL.THANKSGIVING_DAY)
		{
			theFestivalCalendar  = getThanksgivingDay(startYear);
		}
		else if (type == FESTIVAL.EASTER_DAY)
		{
			theFestivalCalendar  = getEasterDay(startYear);
		}
		else if (type == FESTIVAL.CHRISTMAS_DAY)
		{
			theFestivalCalendar  = getChristmasDay(startYear);
		}
		else if (type == FESTIVAL.VALENTINE_DAY)
		{
			theFestivalCalendar  = getValentineDay(startYear);
		}
		else if (type == FESTIVAL.HALLOWEEN)
		{
			theFestivalCalendar  = getHalloween(startYear);
		}
		else if (type == FESTIVAL.NEW_YEAR)
		{
			theFestivalCalendar  = getNewYear(startYear);
		}
		
		else if (type == FESTIVAL.MAY_DAY)
		{
			theFestivalCalendar  = getMayDay(startYear);
		}
		else if (type == FESTIVAL.WOMEN_DAY)
		{
			theFestivalCalendar  = getWomenDay(startYear);
		}
		else if (type == FESTIVAL.CHILDREN_DAY)
		{
			theFestivalCalendar  = getChildrenDay(startYear);
		}
		else if (type == FESTIVAL.NATIONAL_DAY)
		{
			theFestivalCalendar  = getNationalDay(startYear);
		}
		else if (type == FESTIVAL.LUNAR_NEW_YEAR_EVE)
		{
			theFestivalCalendar  = getLunarNewYearEve(startYear);
		}
		else if (type == FESTIVAL.LUNAR_NEW_YEAR)
		{
			theFestivalCalendar  = getLunarNewYear(startYear);
		}
		else if (type == FESTIVAL.LANTERN_FESTIVAL)
		{
			theFestivalCalendar  = getLanternFestival(startYear);
		}
		else if (type == FESTIVAL.DRAGON_BOAT_FESTIVAL)
		{
			theFestivalCalendar  = getDragonBoatFestival(startYear);
		}
		else if (type == FESTIVAL.MID_AUTUMN_FESTIVAL)
		{
			theFestivalCalendar  = getMidAutumnFestival(startYear);
		}
		else if (type == FESTIVAL.TANABATA)
		{
			theFestivalCalendar  = getTanabata(startYear);
		}
		else if (type == FESTIVAL.CHUNG_YEUNG_FESTIVAL)
		{
			theFestivalCalendar  = getChungYeungFestival(startYear);
		}
		else if (type == FESTIVAL.KITCHEN_GOD_FESTIVAL)
		{
			theFestivalCalendar  = getKitchenGodFestival(startYear);
		}
		else if (type == FESTIVAL.LABA_FESTIVAL)
		{
			theFestivalCalendar  = getLabaFestival(startYear);
		}
		else if (type == FESTIVAL.LICHUN)
		{
			theFestivalCalendar  = getLichun(startYear);
		}
		else if (type == FESTIVAL.DONGZHI)
		{
			theFestivalCalendar  = getDongzhi(startYear);
		}
		else if (type == FESTIVAL.GUANYIN_BIRTHDAY)
		{
			theFestivalCalendar  = getGuanyinBirthday(startYear);
		}
		else if (type == FESTIVAL.BUDDHA_AUSPICIOUS_DAY)
		{
			theFestivalCalendar  = getBuddhaAuspiciousDay(startYear);
		}
		else if (type == FESTIVAL.HUNGRY_GHOST_FESTIVAL)


		{
			theFestivalCalendar  = getHungryGhostFestival(startYear);
		}
		else if (type == FESTIVAL.MATSU_BIRTHDAY)
		{
			theFestivalCalendar  = getMatsuBirthday(startYear);
		}
		else if (type == FESTIVAL.MATSU_MEMORIAL_DAY)
		{
			theFestivalCalendar  = getMatsuMemorialDay(startYear);
		}
		else if (type == FESTIVAL.GUANGONG_BIRTHDAY)
		{
			theFestivalCalendar  = getGuangongBirthday(startYear);
		}
		else if (type == FESTIVAL.ZHANGTIANSHI_BIRTHDAY)
		{
			theFestivalCalendar  = getZhangtianshiBirthday(startYear);
		}
		else if (type == FESTIVAL.WANGMU_BIRTHDAY)
		{
			theFestivalCalendar  = getWangmuBirthday(startYear);
		}
		else if (type == FESTIVAL.TUDIGONG_BIRTHDAY)
		{
			theFestivalCalendar  = getTudigongBirthday(startYear);
		}
		else if (type == FESTIVAL.TAISHANGLAOJUN_BIRTHDAY)
		{
			theFestivalCalendar  = getTaishanglaojunBirthday(startYear);
		}
		else if (type == FESTIVAL.FORTUNA_FESTIVAL)
		{
			theFestivalCalendar  = getFortunaFestival(startYear);
		}
		else if (type == FESTIVAL.TEACHER_DAY)
		{
			theFestivalCalendar  = getTeacherDay(startYear);
		}
		else if (type == FESTIVAL.CHING_MING_FESTIVAL)
		{
			theFestivalCalendar  = getChingMingFestival(startYear);
		}
		else if (type == FESTIVAL.YOUTH_DAY)
		{
			theFestivalCalendar  = getYouthDay(startYear);
		}
		else if (type == FESTIVAL.FOOL_DAY)
		{
			theFestivalCalendar  = getFoolDay(startYear);
		}
		else if (type == FESTIVAL.ARBOR_DAY)
		{
			theFestivalCalendar  = getArborDay(startYear);
		}
		else if (type == FESTIVAL.ARMY_DAY)
		{
			theFestivalCalendar  = getArmyDay(startYear);
		}
		else if (type == FESTIVAL.LESSER_COLD)
		{
			theFestivalCalendar  = getLesserCold(startYear);
		}
		else if (type == FESTIVAL.GREATER_COLD)
		{
			theFestivalCalendar  = getGreaterCold(startYear);
		}
		else if (type == FESTIVAL.RAIN_WATER)
		{
			theFestivalCalendar  = getRainWater(startYear);
		}
		else if (type == FESTIVAL.THE_WAKING_OF_INSECTS)
		{
			theFestivalCalendar  = getTheWakingOfInsects(startYear);
		}
		else if (type == FESTIVAL.THE_SPRING_EQUINOX)
		{
			theFestivalCalendar  = getTheSpringEquinox(startYear);
		}
		else if (type == FESTIVAL.GRAIN_RAIN)
		{
			theFestivalCalendar  = getGrainRain(startYear);
		}
		else if (type == FESTIVAL.THE_BEGINNING_OF_SUMMER)
		{
			theFestivalCalendar  = getTheBeginningOfSummer(startYear);
		}
		else if (type == FESTIVAL.LESSER_FULLNESS_OF_GRAIN)
		{
			theFestivalCalendar  = getLesserFullnessOfGrain(startYear);
		}
		else if (type == FESTIVAL.GRAIN_IN_BEARD)
		{
			theFestivalCalendar  = getGrainInBeard(startYear);
		}
		else if (type == FESTIVAL.THE_SUMMER_SOLSTICE)
		{
			theFestivalCalendar  = getTheSummerSolstice(startYear);
		}
		else if (type == FESTIVAL.LESSER_HEAT)
		{
			theFestivalCalendar  = getLesserHeat(startYear);
		}
		else if (type == FESTIVAL.GREATER_HEAT)
		{
			theFestivalCalendar  = getGreaterHeat(startYear);
		}
		else if (type == FESTIVAL.THE_BEGINNING_OF_AUTUMN)
		{
			theFestivalCalendar  = getTheBeginningOfAutumn(startYear);
		}
		else if (type == FESTIVAL.THE_END_OF_HEAT)
		{
			theFestivalCalendar  = getTheEndOfHeat(startYear);
		}
		else if (type == FESTIVAL.WHITE_DEW)
		{
			theFestivalCalendar  = getWhiteDew(startYear);
		}
		else if (type == FESTIVAL.THE_AUTUMN_EQUINOX)
		{
			theFestivalCalendar  = getTheAutumnEquinox(startYear);
		}
		else if (type == FESTIVAL.COLD_DEW)
		{
			theFestivalCalendar  = getColdDew(startYear);
		}
		else if (type == FESTIVAL.FROSTS_DESCENT)
		{
			theFestivalCalendar  = getFrostsDescent(startYear);
		}
		else if (type == FESTIVAL.THE_BEGINNING_OF_WINTER)
		{
			theFestivalCalendar  = getTheBeginningOfWinter(startYear);
		}
		else if (type == FESTIVAL.XIA_YUAN_FESTIVAL)
		{
			theFestivalCalendar  = getXiaYuanFestival(startYear);
		}
		else if (type == FESTIVAL.LESSER_SNOW)
		{
			theFestivalCalendar  = getLesserSnow(startYear);
		}
		else if (type == FESTIVAL.GREATER_SNOW)
		{
			theFestivalCalendar  = getGreaterSnow(startYear);
		}
		else if (type == FESTIVAL.CHRISTMAS_EVE)
		{
			theFestivalCalendar  = getChristmasEve(startYear);
		}
		else
		{
			// No date method exists for this type, so the null result below makes the whole call
			// return null.
			theFestivalCalendar = null;
		}
		
		// The result stays null when no Calendar was produced. getRemindInfoHelper then returns a
		// null RemindInfo.
		BaseCalendarInfo ret = null;
		if (theFestivalCalendar == null)
		{
			ret = null;
		}
		else
		{
			// 与当前日期做比较，如果小于当前的日期，则递归调用

			Calendar thisDate = Calendar.getInstance();
			// Today's date is rebuilt at midnight so that the comparison below ignores the time of
			// day. The date methods also start from cleared Calendars, so both sides are at 00:00.
			int thisYear = thisDate.get(Calendar.YEAR);
			int thisMonth = thisDate.get(Calendar.MONTH);
			int thisDay = thisDate.get(Calendar.DAY_OF_MONTH);
			// clear() drops hour, minute, second and millisecond before the date fields are set
			// again. Without it a festival falling today would compare as earlier than now and be
			// skipped to the next year.
			thisDate.clear();
			thisDate.set(thisYear, thisMonth, thisDay);
			
			// before() is strict, so a festival that falls today is kept rather than pushed a year
			// ahead. For example, on 25 December a Christmas Calendar at midnight equals thisDate
			// and is not before it.
			if(theFestivalCalendar.before(thisDate))
			{
				// If this year's date has passed, the method repeats with the next year. Recursion
				// ends once a year's date is not before today, so its depth grows by one for each
				// year the starting year lags behind.
				ret = getNextFestival(startYear + 1, type,isLunar);
			}
			else
			{
				// The date is on or after today, so it is converted into the calendar form chosen
				// by isLunar.
				ret = getNextFestivalHelper(theFestivalCalendar,isLunar);
			}
		}
		
		return ret;
	}

	
	/**
	 * 
	 * @param hour 提醒小时
	 * @param min 提醒分钟
	 * @return
	 */
	public static List<RemindInfo>getFestivalList(int hour,int min)
	{
		// Builds one reminder per FESTIVAL constant, in the enum's declaration order, so the list
		// position equals the ordinal. An entry can be null wherever getRemindInfo produces no
		// reminder for that type.
		List<RemindInfo> infoList = new ArrayList<RemindInfo>();
		infoList.add(getRemindInfo(FESTIVAL.FATHER_DAY, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.MOTHER_DAY, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.THANKSGIVING_DAY, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.EASTER_DAY, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.CHRISTMAS_DAY, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.VALENTINE_DAY, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.HALLOWEEN, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.NEW_YEAR, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.MAY_DAY, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.WOMEN_DAY, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.CHILDREN_DAY, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.NATIONAL_DAY, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.LUNAR_NEW_YEAR_EVE, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.LUNAR_NEW_YEAR, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.LANTERN_FESTIVAL, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.DRAGON_BOAT_FESTIVAL, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.MID_AUTUMN_FESTIVAL, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.TANABATA, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.CHUNG_YEUNG_FESTIVAL, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.KITCHEN_GOD_FESTIVAL, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.LABA_FESTIVAL, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.LICHUN, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.DONGZHI, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.GUANYIN_BIRTHDAY, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.BUDDHA_AUSPICIOUS_DAY, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.HUNGRY_GHOST_FESTIVAL, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.MATSU_BIRTHDAY, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.MATSU_MEMORIAL_DAY, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.GUANGONG_BIRTHDAY, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.ZHANGTIANSHI_BIRTHDAY, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.WANGMU_BIRTHDAY, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.TUDIGONG_BIRTHDAY, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.TAISHANGLAOJUN_BIRTHDAY, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.FORTUNA_FESTIVAL, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.TEACHER_DAY, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.CHING_MING_FESTIVAL, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.YOUTH_DAY, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.FOOL_DAY, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.ARBOR_DAY, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.ARMY_DAY, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.LESSER_COLD, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.GREATER_COLD, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.RAIN_WATER, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.THE_WAKING_OF_INSECTS, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.THE_SPRING_EQUINOX, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.GRAIN_RAIN, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.THE_BEGINNING_OF_SUMMER, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.LESSER_FULLNESS_OF_GRAIN, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.GRAIN_IN_BEARD, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.THE_SUMMER_SOLSTICE, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.LESSER_HEAT, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.GREATER_HEAT, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.THE_BEGINNING_OF_AUTUMN, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.THE_END_OF_HEAT, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.WHITE_DEW, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.THE_AUTUMN_EQUINOX, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.COLD_DEW, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.FROSTS_DESCENT, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.THE_BEGINNING_OF_WINTER, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.XIA_YUAN_FESTIVAL, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.LESSER_SNOW, hour, min));
		infoList.add(getRemindInfo(FESTIVAL.GREATER_SNOW, hour, min));
		// Each getRemindInfo call reads the current date on its own. The list is therefore
		// relative to the moment each entry was computed.
		infoList.add(getRemindInfo(FESTIVAL.CHRISTMAS_EVE, hour, min));
		return infoList;
	}
	
	
	/**
	 * 用于新建提醒的节日队列。
	 * @param hour 提醒小时
	 * @param minute 提醒分钟
	 * @return 节日队列
	 */
	public static PriorityBlockingQueue<RemindInfo> getFestivalQueue(int hour, int minute) {
		// The queue is filled from the full festival list. Its head is whichever reminder
		// Utils.sRemindInfoCmp orders first.
		List<RemindInfo> list = getFestivalList(hour, minute);
		// The list size serves only as the initial capacity, since a PriorityBlockingQueue grows
		// without bound.
		PriorityBlockingQueue<RemindInfo> queue = new  PriorityBlockingQueue<RemindInfo> 
		(list.size(), Utils.sRemindInfoCmp);
		
		// PriorityBlockingQueue rejects null elements. If getFestivalList yields a null entry, add
		// throws NullPointerException.
		for (RemindInfo info : list){
			queue.add(info);
		}
		
		return queue;
	}

	
	/**
	 * 获取节日信息
	 * @param type
	 * @param hour
	 * @param minute
	 * @return
	 */
	public static RemindInfo getRemindInfo(FESTIVAL type,int hour,int minute) {
		// Finds the next occurrence from the current year, or lunar year, onward.
		return getRemindInfoHelper(false, type, hour, minute);
	}
	
	/**
	 * 获取下一年的节日信息
	 * @param type
	 * @param hour
	 * @param minute
	 * @return
	 */
	public static RemindInfo getNextYearRemindInfo(FESTIVAL type, int hour, int minute) {
		// Starts the search one year later than getRemindInfo does. getNextFestival can still move
		// further forward if that date is already past.
		return getRemindInfoHelper(true, type, hour, minute);
	}
	
	/**
	 * 获取节日信息
	 * @param isNextYear
	 * @param type
	 * @param hour
	 * @param minute
	 * @return
	 */
	private static RemindInfo getRemindInfoHelper(boolean isNextYear, FESTIVAL type, int hour, int minute) {
		// guid and title stay null if no branch matches the type. The null title then suppresses
		// creating the result.
		String guid = null;
		String title = null;
		
		// 是否为农历。
		boolean isLunar = true;
		// isLunar affects two things: the kind of year used as the starting point below, and
		// whether getNextFestivalHelper returns a LunarCalendarInfo or a NewCalendarInfo. The
		// Gregorian-flagged festivals here set it to false, while the lunar festivals and the
		// solar terms keep true.
		if (type == FESTIVAL.FATHER_DAY)
		{
			guid = FATHER_DAY_GUID;
			title = FATHER_DAY;
			isLunar = false;
		}
		else if (type == FESTIVAL.MOTHER_DAY)
		{
			guid = MOTHER_DAY_GUID;
			title = MOTHER_DAY;
			isLunar = false;
		}
		else if (type == FESTIVAL.THANKSGIVING_DAY)
		{
			guid = THANKSGIVING_DAY_GUID;
			title = THANKSGIVING_DAY;
			isLunar = false;
		}
		else if (type == FESTIVAL.EASTER_DAY)
		{
			guid = EASTER_DAY_GUID;
			title = EASTER_DAY;
			isLunar = false;
		}
		else if (type == FESTIVAL.CHRISTMAS_DAY)
		{
			guid = CHRISTMAS_DAY_GUID;
			title = CHRISTMAS_DAY;
			isLunar = false;
		}
		else if (type == FESTIVAL.VALENTINE_DAY)
		{
			guid = VALENTINE_DAY_GUID;
			title = VALENTINE_DAY;
			isLunar = false;
		}
		else if (type == FESTIVAL.HALLOWEEN)
		{
			guid = HALLOWEEN_GUID;
			title = HALLOWEEN;
			isLunar = false;
		}
		else if (type == FESTIVAL.NEW_YEAR)
		{
			guid = NEW_YEAR_GUID;
			title = NEW_YEAR;
			isLunar = false;
		}
		
		else if (type == FESTIVAL.MAY_DAY)
		{
			guid = MAY_DAY_GUID;
			title = MAY_DAY;
			isLunar = false;
		}
		else if (type == FESTIVAL.WOMEN_DAY)
		{
			guid = WOMEN_DAY_GUID;
			title = WOMEN_DAY;
			isLunar = false;
		}
		else if (type == FESTIVAL.CHILDREN_DAY)
		{
			guid = CHILDREN_DAY_GUID;
			title = CHILDREN_DAY;
			isLunar = false;
		}
		else if (type == FESTIVAL.NATIONAL_DAY)
		{
			guid = NATIONAL_DAY_GUID;
			title = NATIONAL_DAY;
			isLunar = false;
		}
		else if (type == FESTIVAL.LUNAR_NEW_YEAR_EVE)
		{
			guid = LUNAR_NEW_YEAR_EVE_GUID;
			title = LUNAR_NEW_YEAR_EVE;
			isLunar = true;
		}
		else if (type == FESTIVAL.LUNAR_NEW_YEAR)
		{
			guid = LUNAR_NEW_YEAR_GUID;
			title = LUNAR_NEW_YEAR;
			isLunar = true;
		}
		else if (type == FESTIVAL.LANTERN_FESTIVAL)
		{
			guid = LANTERN_FESTIVAL_GUID;
			title = LANTERN_FESTIVAL;
			isLunar = true;
		}
		else if (type == FESTIVAL.DRAGON_BOAT_FESTIVAL)
		{
			guid = DRAGON_BOAT_FESTIVAL_GUID;
			title = DRAGON_BOAT_FESTIVAL;
			isLunar = true;
		}
		else if (type == FESTIVAL.MID_AUTUMN_FESTIVAL)
		{
			guid = MID_AUTUMN_FESTIVAL_GUID;
			title = MID_AUTUMN_FESTIVAL;
			isLunar = true;
		}
		else if (type == FESTIVAL.TANABATA)
		{
			guid = TANABATA_GUID;
			title = TANABATA;
			isLunar = true;
		}
		else if (type == FESTIVAL.CHUNG_YEUNG_FESTIVAL)
		{
			guid = CHUNG_YEUNG_FESTIVAL_GUID;
			title = CHUNG_YEUNG_FESTIVAL;
			isLunar = true;
		}
		else if (type == FESTIVAL.KITCHEN_GOD_FESTIVAL)
		{
			guid = KITCHEN_GOD_FESTIVAL_GUID;
			title = KITCHEN_GOD_FESTIVAL;
			isLunar = true;
		}
		else if (type == FESTIVAL.LABA_FESTIVAL)
		{
			guid = LABA_FESTIVAL_GUID;
			title = LABA_FESTIVAL;
			isLunar = true;
		}
		else if (type == FESTIVAL.LICHUN)
		{
			guid = LICHUN_GUID;
			title = LICHUN;
			isLunar = true;
		}
		else if (type == FESTIVAL.DONGZHI)
		{
			guid = DONGZHI_GUID;
			title = DONGZHI;
			isLunar = true;
		}
		else if (type == FESTIVAL.GUANYIN_BIRTHDAY)
		{
			guid = GUANYIN_BIRTHDAY_GUID;
			title = GUANYIN_BIRTHDAY;
			isLunar = true;
		}
		else if (type == FESTIVAL.BUDDHA_AUSPICIOUS_DAY)
		{
			guid = BUDDHA_AUSPICIOUS_DAY_GUID;
			title = BUDDHA_AUSPICIOUS_DAY;
			isLunar = true;
		}
		else if (type == FESTIVAL.HUNGRY_GHOST_FESTIVAL)


		{
			guid = HUNGRY_GHOST_FESTIVAL_GUID;
			title = HUNGRY_GHOST_FESTIVAL;
			isLunar = true;
		}
		else if (type == FESTIVAL.MATSU_BIRTHDAY)
		{
			guid = MATSU_BIRTHDAY_GUID;
			title = MATSU_BIRTHDAY;
			isLunar = true;
		}
		else if (type == FESTIVAL.MATSU_MEMORIAL_DAY)
		{
			guid = MATSU_MEMORIAL_DAY_GUID;
			title = MATSU_MEMORIAL_DAY;
			isLunar = true;
		}
		else if (type == FESTIVAL.GUANGONG_BIRTHDAY)
		{
			guid = GUANGONG_BIRTHDAY_GUID;
			title = GUANGONG_BIRTHDAY;
			isLunar = true;
		}
		else if (type == FESTIVAL.ZHANGTIANSHI_BIRTHDAY)
		{
			guid = ZHANGTIANSHI_BIRTHDAY_GUID;
			title = ZHANGTIANSHI_BIRTHDAY;
			isLunar = true;
		}
		else if (type == FESTIVAL.WANGMU_BIRTHDAY)
		{
			guid = WANGMU_BIRTHDAY_GUID;
			title = WANGMU_BIRTHDAY;
			isLunar = true;
		}
		else if (type == FESTIVAL.TUDIGONG_BIRTHDAY)
		{
			guid = TUDIGONG_BIRTHDAY_GUID;
			title = TUDIGONG_BIRTHDAY;
			isLunar = true;
		}
		else if (type == FESTIVAL.TAISHANGLAOJUN_BIRTHDAY)
		{
			guid = TAISHANGLAOJUN_BIRTHDAY_GUID;
			title = TAISHANGLAOJUN_BIRTHDAY;
			isLunar = true;
		}
		else if (type == FESTIVAL.FORTUNA_FESTIVAL)
		{
			guid = FORTUNA_FESTIVAL_GUID;
			title = FORTUNA_FESTIVAL;
			isLunar = true;
		}
		else if (type == FESTIVAL.TEACHER_DAY)
		{
			// Teacher's Day uses a fixed Gregorian date, 10 September in getTeacherDay, so it is
			// flagged Gregorian.
			guid = TEACHER_DAY_GUID;
			title = TEACHER_DAY;
			isLunar = false;
		}
		else if (type == FESTIVAL.CHING_MING_FESTIVAL)
		{
			// Ching Ming is computed as solar term 7 by getChingMingFestival but is flagged lunar
			// here. Its starting year and its result form follow the lunar path.
			guid = CHING_MING_FESTIVAL_GUID;
			title = CHING_MING_FESTIVAL;
			isLunar = true;
		}
		else if (type == FESTIVAL.YOUTH_DAY)
		{
			guid = YOUTH_DAY_GUID;
			title = YOUTH_DAY;
			isLunar = false;
		}
		else if (type == FESTIVAL.FOOL_DAY)
		{
			guid = FOOL_DAY_GUID;
			title = FOOL_DAY;
			isLunar = false;
		}
		else if (type == FESTIVAL.ARBOR_DAY)
		{
			guid = ARBOR_DAY_GUID;
			title = ARBOR_DAY;
			isLunar = false;
		}
		else if (type == FESTIVAL.ARMY_DAY)
		{
			guid = ARMY_DAY_GUID;
			title = ARMY_DAY;
			isLunar = false;
		}
		else if (type == FESTIVAL.LESSER_COLD)
		{
			guid = LESSER_COLD_GUID;
			title = LESSER_COLD;
			isLunar = true;
		}
		else if (type == FESTIVAL.GREATER_COLD)
		{
			guid = GREATER_COLD_GUID;
			title = GREATER_COLD;
			isLunar = true;
		}
		else if (type == FESTIVAL.RAIN_WATER)
		{
			guid = RAIN_WATER_GUID;
			title = RAIN_WATER;
			isLunar = true;
		}
		else if (type == FESTIVAL.THE_WAKING_OF_INSECTS)
		{
			guid = THE_WAKING_OF_INSECTS_GUID;
			title = THE_WAKING_OF_INSECTS;
			isLunar = true;
		}
		else if (type == FESTIVAL.THE_SPRING_EQUINOX)
		{
			guid = THE_SPRING_EQUINOX_GUID;
			title = THE_SPRING_EQUINOX;
			isLunar = true;
		}
		else if (type == FESTIVAL.GRAIN_RAIN)
		{
			guid = GRAIN_RAIN_GUID;
			title = GRAIN_RAIN;
			isLunar = true;
		}
		else if (type == FESTIVAL.THE_BEGINNING_OF_SUMMER)
		{
			guid = THE_BEGINNING_OF_SUMMER_GUID;
			title = THE_BEGINNING_OF_SUMMER;
			isLunar = true;
		}
		else if (type == FESTIVAL.LESSER_FULLNESS_OF_GRAIN)
		{
			guid = LESSER_FULLNESS_OF_GRAIN_GUID;
			title = LESSER_FULLNESS_OF_GRAIN;
			isLunar = true;
		}
		else if (type == FESTIVAL.GRAIN_IN_BEARD)
		{
			guid = GRAIN_IN_BEARD_GUID;
			title = GRAIN_IN_BEARD;
			isLunar = true;
		}
		else if (type == FESTIVAL.THE_SUMMER_SOLSTICE)
		{
			guid = THE_SUMMER_SOLSTICE_GUID;
			title = THE_SUMMER_SOLSTICE;
			isLunar = true;
		}
		else if (type == FESTIVAL.LESSER_HEAT)
		{
			guid = LESSER_HEAT_GUID;
			title = LESSER_HEAT;
			isLunar = true;
		}
		else if (type == FESTIVAL.GREATER_HEAT)
		{
			guid = GREATER_HEAT_GUID;
			title = GREATER_HEAT;
			isLunar = true;
		}
		else if (type == FESTIVAL.THE_BEGINNING_OF_AUTUMN)
		{
			guid = THE_BEGINNING_OF_AUTUMN_GUID;
			title = THE_BEGINNING_OF_AUTUMN;
			isLunar = true;
		}
		else if (type == FESTIVAL.THE_END_OF_HEAT)
		{
			guid = THE_END_OF_HEAT_GUID;
			title = THE_END_OF_HEAT;
			isLunar = true;
		}
		else if (type == FESTIVAL.WHITE_DEW)
		{
			guid = WHITE_DEW_GUID;
			title = WHITE_DEW;
			isLunar = true;
		}
		else if (type == FESTIVAL.THE_AUTUMN_EQUINOX)
		{
			guid = THE_AUTUMN_EQUINOX_GUID;
			title = THE_AUTUMN_EQUINOX;
			isLunar = true;
		}
		else if (type == FESTIVAL.COLD_DEW)
		{
			guid = COLD_DEW_GUID;
			title = COLD_DEW;
			isLunar = true;
		}
		else if (type == FESTIVAL.FROSTS_DESCENT)
		{
			guid = FROSTS_DESCENT_GUID;
			title = FROSTS_DESCENT;
			isLunar = true;
		}
		else if (type == FESTIVAL.THE_BEGINNING_OF_WINTER)
		{
			guid = THE_BEGINNING_OF_WINTER_GUID;
			title = THE_BEGINNING_OF_WINTER;
			isLunar = true;
		}
		else if (type == FESTIVAL.XIA_YUAN_FESTIVAL)
		{
			guid = XIA_YUAN_FESTIVAL_GUID;
			title = XIA_YUAN_FESTIVAL;
			isLunar = true;
		}
		else if (type == FESTIVAL.LESSER_SNOW)
		{
			guid = LESSER_SNOW_GUID;
			title = LESSER_SNOW;
			isLunar = true;
		}
		else if (type == FESTIVAL.GREATER_SNOW)
		{
			guid = GREATER_SNOW_GUID;
			title = GREATER_SNOW;
			isLunar = true;
		}
		else if (type == FESTIVAL.CHRISTMAS_EVE)
		{
			// Christmas Eve is a fixed Gregorian date, 24 December, and is flagged Gregorian like
			// Christmas Day.
			guid = CHRISTMAS_EVE_GUID;
			title = CHRISTMAS_EVE;
			isLunar = false;
		}
		
		int currentYear;
		// For lunar-flagged types, the starting year is the lunar year that contains today.
		// Today's Gregorian date is converted with New2Lunar and its year is kept. On a January
		// day before the lunar new year, this gives the previous year's number. That year value
		// reaches every date method for the type, the getJieqiHelper-based ones included.
		if (isLunar) {
				Calendar thisCalendar = Calendar.getInstance();
				
				DateInfo gregorian = new DateInfo();
				gregorian.year = thisCalendar.get(Calendar.YEAR);
				// Calendar.MONTH is zero-based, while DateInfo months are one-based here. The +1
				// turns January, which is 0, into 1 before the conversion.
				gregorian.month = thisCalendar.get(Calendar.MONTH)+1;
				gregorian.day = thisCalendar.get(Calendar.DAY_OF_MONTH);
				
				
				DateInfo lunar = CalendarConvert.New2Lunar(gregorian);
				currentYear = lunar.year;
		} else {
			Calendar thisCalendar = Calendar.getInstance();
			// Gregorian-flagged types simply start from the current Gregorian year.
			currentYear = thisCalendar.get(Calendar.YEAR);
		}
		
		// The increment only shifts the starting year. getNextFestival still skips forward if that
		// year's date is already before today.
		if (isNextYear)
			++currentYear;
		
		// Returns null when getNextFestival has no date method for the type.
		BaseCalendarInfo c = getNextFestival(currentYear, type, isLunar);
		
		RemindInfo info = null;
		// A reminder is built only when the type was recognised, which gives a non-null title, and
		// a date was found. Otherwise the caller receives null.
		if (title != null && c != null) {
			FestivalInfo fInfo = new FestivalInfo();
			fInfo.setGuid(guid);
			fInfo.setTitle(title);
			// The same hour and minute are passed both with the date and with a fresh RemindMode.
			// Both parts of the FestivalInfo therefore use the requested reminder time.
			fInfo.setBaseCalendarInfo(c,hour,minute);
			fInfo.setRemindMode(new RemindMode(),hour,minute);
			info = fInfo;
		}
		
		return info;
	}
	
	/**
	 * 获取下一年的节日信息
	 * @param type 节日的值 
	 * @param hour
	 * @param minute
	 * @return
	 */
	public static RemindInfo getNextYearRemindInfo(int type,int hour,int minute)
	{
		// The int is treated as an ordinal of FESTIVAL: 0 is FATHER_DAY and 1 is MOTHER_DAY. A
		// value outside 0 to values().length-1 throws ArrayIndexOutOfBoundsException.
		return getNextYearRemindInfo(
				FESTIVAL.values()[type], hour, minute);
	}
	
	/**
	 * @param cd 节日对应的日历对象
	 * @param isLunar 是否显示为农历					
	 * @return
	 */
	private static BaseCalendarInfo getNextFestivalHelper(Calendar cd,boolean isLunar)
	{
		// Converts a Gregorian Calendar into the BaseCalendarInfo form. For isLunar it is a
		// LunarCalendarInfo holding the lunar date and leap-month flag; otherwise it is a
		// NewCalendarInfo holding the Gregorian date with the flag false.
		BaseCalendarInfo calendarInfo;
		
		int year,month,day;
		// These three fields start as the Gregorian date. They are kept as they are for the
		// Gregorian form and replaced by the lunar conversion otherwise.
		year = cd.get(Calendar.YEAR);
		month = cd.get(Calendar.MONTH);
		++month;// 增1。
		day = cd.get(Calendar.DAY_OF_MONTH);
		
		boolean isRunYue;
		// For the lunar form, the Gregorian date is converted back to a lunar date. The stored
		// year, month and day are therefore lunar values, not the Gregorian ones read above.
		if (isLunar) {
			calendarInfo = new LunarCalendarInfo();
			DateInfo dateInfo = new DateInfo();
			dateInfo.year = year;
			dateInfo.month = month;
			dateInfo.day = day;
			dateInfo = CalendarConvert.New2Lunar(dateInfo);
				
			 // isRunYue marks a date in a leap lunar month. It is copied into MonthInfo's leap
			 // flag, so a festival in a leap month keeps that distinction.
			 isRunYue = dateInfo.isRunYue;
			 year = dateInfo.year;
			 month = dateInfo.month;
			 day = dateInfo.day;
		} else {
			calendarInfo = new NewCalendarInfo();
			// Gregorian dates have no leap months, so the leap flag is always false on this
			// branch.
			isRunYue = false;
		}
		
		// Every festival date is marked as carrying date information before its fields are filled.
		calendarInfo.setHasBirthdayInfoFlag(true);
		calendarInfo.setYear(year);

		// The month, whether Gregorian or lunar, is one-based at this point and travels in a
		// MonthInfo together with its leap flag.
		MonthInfo monthInfo = new MonthInfo();
		monthInfo.setMonth(month);
		monthInfo.setLeapFlag(isRunYue);
		
		calendarInfo.setMonth(monthInfo);
		calendarInfo.setDay(day);
		
		return calendarInfo;
	}

	/**
	 * Returns a Calendar for the default time zone and locale with every field cleared. Setting
	 * only year, month and day afterwards yields midnight of that date, which getNextFestival
	 * relies on for its date-only comparison.
	 */
	private static Calendar getEmptyCalendar() {
		Calendar c = Calendar.getInstance();
		c.clear();
		return c;
	}
	
	/**
	 * 获得父亲节（公历年）
	 * @return
	 */
	private static Calendar getFatherDay(int year) {
		// June, third Sunday in the month.
		return getDayHelper(year,6,Calendar.SUNDAY,3);
	}	
	
	/**
	 * 以月历式查看，找到某月中第offsetWeek个指定星期几的日期。
	 * @param year 查找的年
	 * @param month 查找的月
	 * @param specialDay 星期几（Calendar.DAY_OF_WEEK 的值，1表示星期日）
	 * @param offsetWeek 该月中的第几个（如，6月的第三个星期日为3）
	 * @return
	 */
	private static Calendar getDayHelper(int year,int month, int specialDay, int offsetWeek) {
		// 该月1日。
		Calendar c = getEmptyCalendar();
		// The month parameter is one-based, so month - 1 converts it to Calendar's zero-based
		// index. For month 6, that is index 5, which is June.
		c.set(year, month - 1, 1);
		
		// Gives the distance in days, 0 to 6, from the 1st of the month to the first specialDay on
		// or after it.
		int daysToNextSpecialDay = daysToNextSpecialDay(c
				.get(Calendar.DAY_OF_WEEK),specialDay);
		
		// 最后，加入(offsetWeek-1)*7天。
		daysToNextSpecialDay += (offsetWeek-1)*DAYS_OF_WEEK;
		
		// The Calendar is lenient by default, so a day past the month's end would roll into the
		// next month. The callers here use offsetWeek of 4 or less, so the largest day reached is
		// 1 + 6 + 21 = 28. For Father's Day in June 2024: June 1 is a Saturday (7), the offset to
		// Sunday (1) is 1, 14 days are added for the third Sunday, and the result is June 16.
		c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) + daysToNextSpecialDay);
		
		return c;
	}

	/**
	 * Both arguments use Calendar.DAY_OF_WEEK values, 1 for Sunday through 7 for Saturday. The
	 * result ranges from 0, when the day already matches, to 6.
	 */
	private static int daysToNextSpecialDay(int dayOfWeek, int specialDay) {
		int daysToNextSpecialDay;
		if (dayOfWeek == specialDay) {
			daysToNextSpecialDay = 0;
		} else {
			// 计算从这个星期几到下一个specialDay的天数
			int daysToDayOfWeek = specialDay - dayOfWeek;
			// A negative difference means the target weekday has already passed in the current
			// week, so adding 7 moves it into the next week. From Wednesday (4) to Sunday (1), -3
			// becomes 4. The difference is never 0 on this branch.
			if (daysToDayOfWeek <= 0)
				daysToDayOfWeek += DAYS_OF_WEEK;
			daysToNextSpecialDay = daysToDayOfWeek;
		}
		return daysToNextSpecialDay;
	}

	/**
	 * 获得母亲节（公历年）
	 * @return
	 */
	private static Calendar getMotherDay(int year) {
		// This is the second Sunday of May. For May 2024, May 1 is a Wednesday (4), so the offset
		// to Sunday is 4 plus 7, which gives May 12.
		return getDayHelper(year,5,Calendar.SUNDAY,2);
	}
	
	/**
	 * 获得感恩节（公历年）
	 * @return
	 */
	private static Calendar getThanksgivingDay(int year) {
		// November, fourth Thursday. The offset of at most 27 days stays
		// within November.
		return getDayHelper(year,11,Calendar.THURSDAY,4);
	}
	
	/**
	 * 获得圣诞节
	 * @return
	 */
	private static Calendar getChristmasDay(int year) {
		Calendar c = getEmptyCalendar();
		// Calendar months are zero-based, so 11 means December. These fixed-date methods all use
		// zero-based months, while the later ones write them as month - 1.
		c.set(year,11,25);
		return c;
	}
	
	/**
	 * 获得情人节
	 * @return
	 */
	private static Calendar getValentineDay(int year) {
		Calendar c = getEmptyCalendar();
		// Month index 1 is February, giving 14 February.
		c.set(year,1,14);
		return c;
	}
	
	/**
	 * 获得元旦
	 * @return
	 */
	private static Calendar getNewYear(int year) {
		Calendar c = getEmptyCalendar();
		// Month index 0 with day 1 gives 1 January. getJieqiHelper also uses this as the base for
		// adding solar-term day counts.
		c.set(year,0,1);
		return c;
	}
	
	/**
	 * 获得劳动节
	 * @return
	 */
	private static Calendar getMayDay(int year) {
		Calendar c = getEmptyCalendar();
		// Month index 4 is May, giving 1 May.
		c.set(year,4,1);
		return c;
	}
	
	/**
	 * 获得妇女节
	 * @return
	 */
	private static Calendar getWomenDay(int year) {
		Calendar c = getEmptyCalendar();
		// Month index 2 is March, giving 8 March.
		c.set(year,2,8);
		return c;
	}
	
	/**
	 * 获得儿童节
	 * @return
	 */
	private static Calendar getChildrenDay(int year) {
		Calendar c = getEmptyCalendar();
		// Month index 5 is June, giving 1 June.
		c.set(year,5,1);
		return c;
	}
	
	/**
	 * 获得国庆节
	 * @return
	 */
	private static Calendar getNationalDay(int year) {
		Calendar c = getEmptyCalendar();
		// Month index 9 is October, giving 1 October.
		c.set(year,9,1);
		return c;
	}
	
	/**
	 * 获得除夕
	 * @return 除夕(农历年)
	 * @param lunarYear 农历年
	 */
	private static Calendar getLunarNewYearEve(int lunarYear) {
		// The eve is taken as the last day of lunar month 12 in lunarYear. It therefore comes
		// right before the lunar new year of lunarYear + 1, not that of lunarYear.
		int lunarMonth = 12;
		// The length of lunar month 12 differs from year to year, so the day number comes from
		// CalendarConvert rather than being fixed.
		int daysOfmonth = CalendarConvert.getDaysOfLunarMonth(lunarYear,lunarMonth);
		// The lunar date is converted to a midnight Gregorian Calendar, which is the form
		// getNextFestival compares against today.
		return LunarToNewCalendar(lunarYear,lunarMonth,daysOfmonth);
	}
		
	/**
	 * 农历日期转换为公历的日期
	 * @param lunarYear 农历年
	 * @param lunarMonth 农历月
	 * @param lunarDay 农历日
	 */
	private static Calendar LunarToNewCalendar(int lunarYear,int lunarMonth,int lunarDay){
		// The lunar month and day are one-based. The DateInfo's leap-month flag is not set here
		// before the conversion.
		DateInfo lunarDateInfo = new DateInfo();
		lunarDateInfo.year = lunarYear;
		lunarDateInfo.month = lunarMonth;
		lunarDateInfo.day = lunarDay;
		
		// Lunar2New returns a Gregorian DateInfo whose month is one-based.
		DateInfo dateInfo = CalendarConvert.Lunar2New(lunarDateInfo);
		Calendar c = getEmptyCalendar();
		// Subtracting 1 converts the one-based month to Calendar's index. Using the cleared
		// Calendar keeps the time at midnight.
		c.set(dateInfo.year, dateInfo.month-1, dateInfo.day);
		return c;
	}
	
	/**
	 * 获得春节
	 * @param lunarYear 农历年
	 * 
	 * @return 春节的Calendar
	 */
	private static Calendar getLunarNewYear(int lunarYear) {
		// Lunar 1st month, day 1 of lunarYear, converted to its Gregorian date.
		return LunarToNewCalendar(lunarYear,1,1);
	
	}
	/**
	 * 获得元宵节
	 * @param lunarYear
	 * @return
	 */
	private static Calendar getLanternFestival(int lunarYear) {
		// The 15th day of lunar month 1, which falls 14 days after getLunarNewYear's date in the
		// same lunar year.
		return LunarToNewCalendar(lunarYear,1,15);
	}
	
	/**
	 * 获得端午节
	 * @return
	 */
	private static Calendar getDragonBoatFestival(int lunarYear) {
		// Lunar month 5, day 5.
		return LunarToNewCalendar(lunarYear,5,5);
	}
	
	/**
	 * 获得中秋节
	 * @return
	 */
	private static Calendar getMidAutumnFestival(int lunarYear) {
		// Lunar month 8, day 15.
		return LunarToNewCalendar(lunarYear,8,15);
	}
	
	/**
	 * 获得七夕
	 * @return
	 */
	private static Calendar getTanabata(int lunarYear) {
		// Lunar month 7, day 7.
		return LunarToNewCalendar(lunarYear,7,7);
	}
	
	/**
	 * 获得重阳节
	 * @return
	 */
	private static Calendar getChungYeungFestival(int lunarYear) {
		// Lunar month 9, day 9. getMatsuMemorialDay uses the same lunar date, so both produce the
		// same Gregorian date for a given year.
		return LunarToNewCalendar(lunarYear,9,9);
	}
	
	/**
	 * 获得灶神节
	 * @return
	 */
	private static Calendar getKitchenGodFestival(int lunarYear) {
		// Lunar month 12, day 23. Like the eve, it lies in the final month of lunarYear.
		return LunarToNewCalendar(lunarYear,12,23);
	}
	
	/**
	 * 获得腊八节
	 * @return
	 */
	private static Calendar getLabaFestival(int lunarYear) {
		// Lunar month 12, day 8.
		return LunarToNewCalendar(lunarYear,12,8);
	}
	
	/**
	 * 获得观音生日
	 * @return
	 */
	private static Calendar getGuanyinBirthday(int lunarYear) {
		return LunarToNewCalendar(lunarYear,2,19);
	}
	
	/**
	 * 获得佛吉祥日
	 * @return
	 */
	private static Calendar getBuddhaAuspiciousDay(int lunarYear) {
		return LunarToNewCalendar(lunarYear,4,15);
	}
	
	/**
	 * 获得中元节
	 * @return
	 */
	private static Calendar getHungryGhostFestival(int lunarYear) {
		return LunarToNewCalendar(lunarYear,7,15);
	}
	
	/**
	 * 获得妈祖生日
	 * @return
	 */
	private static Calendar getMatsuBirthday(int lunarYear) {
		return LunarToNewCalendar(lunarYear,3,23);
	}
	
	/**
	 * 获得妈祖祭日
	 * @return
	 */
	private static Calendar getMatsuMemorialDay(int lunarYear) {
		// Same lunar month and day as getChungYeungFestival, 9/9.
		return LunarToNewCalendar(lunarYear,9,9);
	}
	
	/**
	 * 获得关公生日
	 * @return
	 */
	private static Calendar getGuangongBirthday(int lunarYear) {
		return LunarToNewCalendar(lunarYear,5,13);
	}
	
	/**
	 * 获得张天师生日
	 * @return
	 */
	private static Calendar getZhangtianshiBirthday(int lunarYear) {
		return LunarToNewCalendar(lunarYear,5,18);
	}
	
	/**
	 * 获得王母生日 
	 * @return
	 */
	private static Calendar getWangmuBirthday(int lunarYear) {
		return LunarToNewCalendar(lunarYear,7,18);
	}
	
	/**
	 * 获得土地公生日
	 * @return
	 */
	private static Calendar getTudigongBirthday(int lunarYear) {
		return LunarToNewCalendar(lunarYear,3,29);
	}
	
	/**
	 * 获得太上老君生日
	 * @return
	 */
	private static Calendar getTaishanglaojunBirthday(int lunarYear) {
		return LunarToNewCalendar(lunarYear,2,15);
	}
	/**
	 * 获得财神节
	 * @return
	 */
	private static Calendar getFortunaFestival(int lunarYear) {
		// Lunar month 7, day 22.
		return LunarToNewCalendar(lunarYear,7,22);
	}
	
	/**
	 * 获得立春
	 * @param year
	 * @return
	 */
	private static Calendar getLichun(int year) {
		// Solar-term index 3. The indexes used in this class run from 1 (小寒) to 24 (冬至) in the
		// order the terms occur within a Gregorian year.
		return getJieqiHelper(year, 3);
	}
	
	/**
	 * Dates the jieqiIndex-th solar term of the year by adding CalendarConvert's day count to 1
	 * January of that year. The year is used as a Gregorian year for the base date.
	 */
	private static Calendar getJieqiHelper(int year,int jieqiIndex) {
		// 返回的是从一年中的第一天开始算起来的天数，所以这里要减1。
		int daysTobeAdded = (int)CalendarConvert.getDaysOfJieQiFromBeginningOfTheYear(year,jieqiIndex);
		// The count treats 1 January as day 1, while the additions start from 1 January itself. If
		// the count were 35, 34 days would be added, landing on 4 February.
		daysTobeAdded--;
			
		Calendar c = getNewYear(year);
		// add() carries the extra days into the following months, so adding to DAY_OF_YEAR moves
		// through the year rather than wrapping within January.
		c.add(Calendar.DAY_OF_YEAR, daysTobeAdded);

		return c;
	}
	
	/**
	 * 获取冬至
	 * @param year
	 * @return
	 */
	private static Calendar getDongzhi(int year) {
		// Index 24 is the last term of the Gregorian year, so it lands in December of the same
		// year.
		return getJieqiHelper(year, 24);
	}
	
	/**
	 * 获得清明节，由于该日期是跟着节气走也一样，按二十四节气算。
	 * @param year
	 * @return
	 */
	private static Calendar getChingMingFestival(int year) {
		// Index 7, the term that falls after 春分 (6) and before 谷雨 (8).
		return getJieqiHelper(year, 7);
	}
	
	/**
	 * 获取复活节  
	 */
	private static Calendar getEasterDay(int year) {
		// Computes Gregorian Easter from years counted since 1900 with integer arithmetic. For
		// 2024: y = 124, y1 = 10, y2 = 31, y3 = 71/19 = 3, y4 = 111 % 29 = 24, y5 = 162 % 7 = 1,
		// and y6 = 25 - 24 - 1 = 0, which the zero branch turns into 31 March.
		int y = year-1900;
		// y1 is the year's position in a 19-year cycle, from 0 to 18. It feeds both y3 and y4.
		int y1 = y%19;
		
		// 求Ka
		int y2 = y/4;
		
		// 求Km
		int y3 = (y1*7+1)/19;
		
		// 求M0
		int y4 = (y1*11+4-y3)%29;
		
		// 求w0
		int y5 = (y+y2+31-y4)%7;
		
		// 为正时是4月的日期，否则为3月31日往前推的天数。
		int y6 = 25-y4-y5;
		
		int month;
		int day; 
		// A positive y6 is used directly as an April day. For example, y6 = 20 gives 20 April.
		if (y6 > 0)
		{
			month = 4;
			day = y6;
		}
		else if (y6 < 0)
		{
			// A negative y6 counts back from 31 March. For y6 = -3, the day is 31 + (-3) = 28
			// March.
			month = 3;
			day = 31+y6;
		}
		else
		{
			// A zero y6 would otherwise mean April 0, so it is mapped to 31 March directly.
			month = 3;
			day = 31;
		}
		
		Calendar c = getEmptyCalendar();
		// The month here is one-based, hence month - 1 for Calendar. The result is at midnight
		// like the other date methods.
		c.set(year,month-1,day);
		return c;
	}
	
	/**
	 * 获得万圣节
	 * @return
	 */
	private static Calendar getHalloween(int year) {
		Calendar c = getEmptyCalendar();
		// 11 - 1 is Calendar's index 10, November, so the date set is 1 November.
		c.set(year,11-1,1);
		return c;
	}
	
	/**
	 * 获得教师节
	 * @return
	 */
	private static Calendar getTeacherDay(int year) {
		Calendar c = getEmptyCalendar();
		// Index 8 is September, giving 10 September.
		c.set(year,9-1,10);
		return c;
	}
	
	/**
	 * 获得青年节
	 * @return
	 */
	private static Calendar getYouthDay(int year) {
		Calendar c = getEmptyCalendar();
		// Index 4 is May, giving 4 May.
		c.set(year,5-1,4);
		return c;
	}
	
	/**
	 * 获得愚人节
	 * @return
	 */
	private static Calendar getFoolDay(int year) {
		Calendar c = getEmptyCalendar();
		// Index 3 is April, giving 1 April.
		c.set(year,4-1,1);
		return c;
	}
	
	/**
	 * 获得植树节
	 * @return
	 */
	private static Calendar getArborDay(int year) {
		Calendar c = getEmptyCalendar();
		// Index 2 is March, giving 12 March.
		c.set(year,3-1,12);
		return c;
	}
	
	/**
	 * 获得建军节
	 * @return
	 */
	private static Calendar getArmyDay(int year) {
		Calendar c = getEmptyCalendar();
		// Index 7 is August, giving 1 August.
		c.set(year,8-1,1);
		return c;
	}
	
	/**
	 * 小寒
	 */
	private static Calendar getLesserCold(int year) {
		// Index 1 is the first term of the Gregorian year, so it lands in January.
		return getJieqiHelper(year, 1);
	}
	/**
	 *			大寒
	 */
	private static Calendar getGreaterCold(int year) {
		// Index 2, the term that directly follows 小寒.
		return getJieqiHelper(year, 2);
	}
	/**
	 *			雨水
	 */
	private static Calendar getRainWater(int year) {
		return getJieqiHelper(year, 4);
	}
	/**
	 *			惊蛰
	 */
	private static Calendar getTheWakingOfInsects(int year) {
		return getJieqiHelper(year, 5);
	}
	/**
	 *			春分
	 */
	private static Calendar getTheSpringEquinox(int year) {
		return getJieqiHelper(year, 6);
	}
	/**
	 *			谷雨
	 */
	private static Calendar getGrainRain(int year) {
		return getJieqiHelper(year, 8);
	}
	/**
	 *			立夏
	 */
	private static Calendar getTheBeginningOfSummer(int year) {
		return getJieqiHelper(year, 9);
	}
	/**
	 *			小满
	 */
	private static Calendar getLesserFullnessOfGrain(int year) {
		return getJieqiHelper(year, 10);
	}
	/**
	 *			芒种
	 */
	private static Calendar getGrainInBeard(int year) {
		return getJieqiHelper(year, 11);
	}
	/**
	 *			夏至
	 */
	private static Calendar getTheSummerSolstice(int year) {
		// Index 12, halfway through the 24 terms.
		return getJieqiHelper(year, 12);
	}
	/**
	 *			小暑
	 */
	private static Calendar getLesserHeat(int year) {
		return getJieqiHelper(year, 13);
	}
	/**
	 *			大暑
	 */
	private static Calendar getGreaterHeat(int year) {
		return getJieqiHelper(year, 14);
	}
	/**
	 *			立秋
	 */
	private static Calendar getTheBeginningOfAutumn(int year) {
		return getJieqiHelper(year, 15);
	}
	/**
	 *			处暑
	 */
	private static Calendar getTheEndOfHeat(int year) {
		return getJieqiHelper(year, 16);
	}
	/**
	 *			白露
	 */
	private static Calendar getWhiteDew(int year) {
		return getJieqiHelper(year, 17);
	}
	/**
	 *			秋分
	 */
	private static Calendar getTheAutumnEquinox(int year) {
		return getJieqiHelper(year, 18);
	}
	/**
	 *			寒露
	 */
	private static Calendar getColdDew(int year) {
		return getJieqiHelper(year, 19);
	}
	/**
	 *			霜降
	 */
	private static Calendar getFrostsDescent(int year) {
		return getJieqiHelper(year, 20);
	}
	/**
	 *			立冬
	 */
	private static Calendar getTheBeginningOfWinter(int year) {
		// Index 21, the fourth-to-last term, before 小雪 (22), 大雪 (23) and 冬至 (24).
		return getJieqiHelper(year, 21);
	}
	/**
	 *			下元节
	 */
	private static Calendar getXiaYuanFestival(int lunarYear) {
		// Unlike its neighbours, this is a lunar date, month 10 day 15, not a solar term.
		return LunarToNewCalendar(lunarYear,10,15);
	}
	/**
	 *			小雪
	 */
	private static Calendar getLesserSnow(int year) {
		return getJieqiHelper(year, 22);
	}
	/**
	 *			大雪
	 */
	private static Calendar getGreaterSnow(int year) {
		return getJieqiHelper(year, 23);
	}
	/**
	 *			平安夜
	 */
	private static Calendar getChristmasEve(int year) {
		Calendar c = getEmptyCalendar();
		// Month index 11 with day 24 gives 24 December, the day before getChristmasDay's date.
		c.set(year,11,24);
		return c;
	}
	
	/**
	 * 获取节日图像的资源id。
	 * @return -1表示查询的res id错误或不存在。其它表示资源id。
	 */
	public static int getFestivalResId(String title) {
		// The title is compared with equals. A null title throws
		// NullPointerException, and an unmatched title returns ERROR_RES_ID.
		return title.equals(FATHER_DAY)?R.drawable.father_day:
			title.equals(MOTHER_DAY)?R.drawable.mother_day:
				title.equals(THANKSGIVING_DAY)?R.drawable.thanksgiving_day:
					title.equals(EASTER_DAY)?R.drawable.easter_day:
						title.equals(CHRISTMAS_DAY)?R.drawable.christmas_day:
							title.equals(VALENTINE_DAY)?R.drawable.valentine_day:
								title.equals(HALLOWEEN)?R.drawable.halloween:
									title.equals(NEW_YEAR)?R.drawable.new_year:
										title.equals(MAY_DAY)?R.drawable.may_day:
											title.equals(WOMEN_DAY)?R.drawable.women_day:
												title.equals(CHILDREN_DAY)?R.drawable.children_day:
													title.equals(NATIONAL_DAY)?R.drawable.national_day:
														title.equals(LUNAR_NEW_YEAR_EVE)?R.drawable.lunar_new_year_eve:
															title.equals(LUNAR_NEW_YEAR)?R.drawable.lunar_new_year:
																title.equals(LANTERN_FESTIVAL)?R.drawable.lantern_festival:
																	title.equals(DRAGON_BOAT_FESTIVAL)?R.drawable.dragon_boat_festival:
																		title.equals(MID_AUTUMN_FESTIVAL)?R.drawable.mid_autumn_festival:
																			title.equals(TANABATA)?R.drawable.tanabata:
																				title.equals(CHUNG_YEUNG_FESTIVAL)?R.drawable.chung_yeung_festival:
																					title.equals(KITCHEN_GOD_FESTIVAL)?R.drawable.kitchen_god_festival:
																						title.equals(LABA_FESTIVAL)?R.drawable.laba_festival:
																							title.equals(LICHUN)?R.drawable.lichun:
																								title.equals(DONGZHI)?R.drawable.dongzhi:
																									title.equals(GUANYIN_BIRTHDAY)?R.drawable.guanyin_birthday:
																										title.equals(BUDDHA_AUSPICIOUS_DAY)?R.drawable.buddha_auspicious_day:
																											title.equals(HUNGRY_GHOST_FESTIVAL)?R.drawable.hungry_ghost_festival:
																												title.equals(MATSU_BIRTHDAY)?R.drawable.matsu_birthday:
																													title.equals(MATSU_MEMORIAL_DAY)?R.drawable.matsu_memorial_day:
																														title.equals(GUANGONG_BIRTHDAY)?R.drawable.guangong_birthday:
																															title.equals(ZHANGTIANSHI_BIRTHDAY)?R.drawable.zhangtianshi_birthday:
																																title.equals(WANGMU_BIRTHDAY)?R.drawable.wangmu_birthday:
																																	title.equals(TUDIGONG_BIRTHDAY)?R.drawable.tudigong_birthday:
																																		title.equals(TAISHANGLAOJUN_BIRTHDAY)?R.drawable.taishanglaojun_birthday:
																																			title.equals(FORTUNA_FESTIVAL)?R.drawable.fortuna_festival:
																																				title.equals(TEACHER_DAY)?R.drawable.teacher_day:
																																					title.equals(CHING_MING_FESTIVAL)?R.drawable.ching_ming_festival:
																																						title.equals(YOUTH_DAY)?R.drawable.youth_day:
																																							title.equals(FOOL_DAY)?R.drawable.fool_day:
																																								title.equals(ARBOR_DAY)?R.drawable.arbor_day:
																																									title.equals(ARMY_DAY)?R.drawable.army_day:
																																										title.equals(LESSER_COLD)?R.drawable.lesser_cold:
																																											title.equals(GREATER_COLD)?R.drawable.greater_cold:
																																												title.equals(RAIN_WATER)?R.drawable.rain_water:
																																													title.equals(THE_WAKING_OF_INSECTS)?R.drawable.the_waking_of_insects:
																																														title.equals(THE_SPRING_EQUINOX)?R.drawable.the_spring_equinox:
																																															title.equals(GRAIN_RAIN)?R.drawable.grain_rain:
																																																title.equals(THE_BEGINNING_OF_SUMMER)?R.drawable.the_beginning_of_summer:
																																																	title.equals(LESSER_FULLNESS_OF_GRAIN)?R.drawable.lesser_fullness_of_grain:
																																																		title.equals(GRAIN_IN_BEARD)?R.drawable.grain_in_beard:
																																																			title.equals(THE_SUMMER_SOLSTICE)?R.drawable.the_summer_solstice:
																																																				title.equals(LESSER_HEAT)?R.drawable.lesser_heat:
																																																					title.equals(GREATER_HEAT)?R.drawable.greater_heat:
																																																						title.equals(THE_BEGINNING_OF_AUTUMN)?R.drawable.the_beginning_of_autumn:
																																																							title.equals(THE_END_OF_HEAT)?R.drawable.the_end_of_heat:
																																																								title.equals(WHITE_DEW)?R.drawable.white_dew:
																																																									title.equals(THE_AUTUMN_EQUINOX)?R.drawable.the_autumn_equinox:
																																																										title.equals(COLD_DEW)?R.drawable.cold_dew:
																																																											title.equals(FROSTS_DESCENT)?R.drawable.frosts_descent:
																																																												title.equals(THE_BEGINNING_OF_WINTER)?R.drawable.the_beginning_of_winter:
																																																													title.equals(XIA_YUAN_FESTIVAL)?R.drawable.xia_yuan_festival:
																																																														title.equals(LESSER_SNOW)?R.drawable.lesser_snow:
																																																															title.equals(GREATER_SNOW)?R.drawable.greater_snow:
																																																																title.equals(CHRISTMAS_EVE)?R.drawable.christmas_eve:ERROR_RES_ID
																																																																;

	}

	/**
	 * 把节日的guid转换成为FESTIVAL的类型常量，
	 * guid采用忽略大小写比较，未匹配时返回春节。
	 * 
	 * @param guid 节日的guid
	 * @return FESTIVAL的类型常量
	 */
	public static FESTIVAL Guid2FestivalType(String guid) {
		// Matches the guid against each festival's guid constant in turn, ignoring case. The guids
		// that getRemindInfoHelper stores on a FestivalInfo map back to the type they came from. A
		// null guid throws NullPointerException, because equalsIgnoreCase is called on it.
		return guid.equalsIgnoreCase(FATHER_DAY_GUID)?FESTIVAL.FATHER_DAY:
    		guid.equalsIgnoreCase(MOTHER_DAY_GUID)?FESTIVAL.MOTHER_DAY:
    			guid.equalsIgnoreCase(THANKSGIVING_DAY_GUID)?FESTIVAL.THANKSGIVING_DAY:
    				guid.equalsIgnoreCase(EASTER_DAY_GUID)?FESTIVAL.EASTER_DAY:
    					guid.equalsIgnoreCase(CHRISTMAS_DAY_GUID)?FESTIVAL.CHRISTMAS_DAY:
    						guid.equalsIgnoreCase(VALENTINE_DAY_GUID)?FESTIVAL.VALENTINE_DAY:
    							guid.equalsIgnoreCase(HALLOWEEN_GUID)?FESTIVAL.HALLOWEEN:
    								guid.equalsIgnoreCase(NEW_YEAR_GUID)?FESTIVAL.NEW_YEAR:
    									guid.equalsIgnoreCase(MAY_DAY_GUID)?FESTIVAL.MAY_DAY:
    										guid.equalsIgnoreCase(WOMEN_DAY_GUID)?FESTIVAL.WOMEN_DAY:
    											guid.equalsIgnoreCase(CHILDREN_DAY_GUID)?FESTIVAL.CHILDREN_DAY:
    												guid.equalsIgnoreCase(NATIONAL_DAY_GUID)?FESTIVAL.NATIONAL_DAY:
    													guid.equalsIgnoreCase(LUNAR_NEW_YEAR_EVE_GUID)?FESTIVAL.LUNAR_NEW_YEAR_EVE:
    														guid.equalsIgnoreCase(LUNAR_NEW_YEAR_GUID)?FESTIVAL.LUNAR_NEW_YEAR:
    															guid.equalsIgnoreCase(LANTERN_FESTIVAL_GUID)? FESTIVAL.LANTERN_FESTIVAL:
    																guid.equalsIgnoreCase(DRAGON_BOAT_FESTIVAL_GUID)?FESTIVAL.DRAGON_BOAT_FESTIVAL:
    																	guid.equalsIgnoreCase(MID_AUTUMN_FESTIVAL_GUID)?FESTIVAL.MID_AUTUMN_FESTIVAL:
    																		guid.equalsIgnoreCase(TANABATA_GUID)?FESTIVAL.TANABATA:
    																			guid.equalsIgnoreCase(CHUNG_YEUNG_FESTIVAL_GUID)?FESTIVAL.CHUNG_YEUNG_FESTIVAL:
    																				guid.equalsIgnoreCase(KITCHEN_GOD_FESTIVAL_GUID)?FESTIVAL.KITCHEN_GOD_FESTIVAL:
    																					guid.equalsIgnoreCase(LABA_FESTIVAL_GUID)?FESTIVAL.LABA_FESTIVAL:
    																						guid.equalsIgnoreCase(LICHUN_GUID)?FESTIVAL.LICHUN:
    																							guid.equalsIgnoreCase(DONGZHI_GUID)?FESTIVAL.DONGZHI:
    																								guid.equalsIgnoreCase(GUANYIN_BIRTHDAY_GUID)?FESTIVAL.GUANYIN_BIRTHDAY:
    																									guid.equalsIgnoreCase(BUDDHA_AUSPICIOUS_DAY_GUID)?FESTIVAL.BUDDHA_AUSPICIOUS_DAY:
    																										guid.equalsIgnoreCase(HUNGRY_GHOST_FESTIVAL_GUID)?FESTIVAL.HUNGRY_GHOST_FESTIVAL:
    																											guid.equalsIgnoreCase(MATSU_BIRTHDAY_GUID)?FESTIVAL.MATSU_BIRTHDAY:
    																												guid.equalsIgnoreCase(MATSU_MEMORIAL_DAY_GUID)?FESTIVAL.MATSU_MEMORIAL_DAY:
    																													guid.equalsIgnoreCase(GUANGONG_BIRTHDAY_GUID)?FESTIVAL.GUANGONG_BIRTHDAY:
    																														guid.equalsIgnoreCase(ZHANGTIANSHI_BIRTHDAY_GUID)?FESTIVAL.ZHANGTIANSHI_BIRTHDAY:
    																															guid.equalsIgnoreCase(WANGMU_BIRTHDAY_GUID)?FESTIVAL.WANGMU_BIRTHDAY:
    																																guid.equalsIgnoreCase(TUDIGONG_BIRTHDAY_GUID)?FESTIVAL.TUDIGONG_BIRTHDAY:
    																																	guid.equalsIgnoreCase(TAISHANGLAOJUN_BIRTHDAY_GUID)?FESTIVAL.TAISHANGLAOJUN_BIRTHDAY:
    																																		guid.equalsIgnoreCase(FORTUNA_FESTIVAL_GUID)?FESTIVAL.FORTUNA_FESTIVAL:
    																																			guid.equalsIgnoreCase(TEACHER_DAY_GUID)?FESTIVAL.TEACHER_DAY:
    																																				guid.equalsIgnoreCase(CHING_MING_FESTIVAL_GUID)?FESTIVAL.CHING_MING_FESTIVAL:
    																																					guid.equalsIgnoreCase(YOUTH_DAY_GUID)?FESTIVAL.YOUTH_DAY:
    																																						guid.equalsIgnoreCase(FOOL_DAY_GUID)?FESTIVAL.FOOL_DAY:
    																																							guid.equalsIgnoreCase(ARBOR_DAY_GUID)?FESTIVAL.ARBOR_DAY:
    																																								guid.equalsIgnoreCase(ARMY_DAY_GUID)?FESTIVAL.ARMY_DAY:
    		guid.equalsIgnoreCase(LESSER_COLD_GUID)?FESTIVAL.LESSER_COLD:
    			guid.equalsIgnoreCase(GREATER_COLD_GUID)?FESTIVAL.GREATER_COLD:
    				guid.equalsIgnoreCase(RAIN_WATER_GUID)?FESTIVAL.RAIN_WATER:
    					guid.equalsIgnoreCase(THE_WAKING_OF_INSECTS_GUID)?FESTIVAL.THE_WAKING_OF_INSECTS:
    						guid.equalsIgnoreCase(THE_SPRING_EQUINOX_GUID)?FESTIVAL.THE_SPRING_EQUINOX:
    							guid.equalsIgnoreCase(GRAIN_RAIN_GUID)?FESTIVAL.GRAIN_RAIN:
    								guid.equalsIgnoreCase(THE_BEGINNING_OF_SUMMER_GUID)?FESTIVAL.THE_BEGINNING_OF_SUMMER:
    									guid.equalsIgnoreCase(LESSER_FULLNESS_OF_GRAIN_GUID)?FESTIVAL.LESSER_FULLNESS_OF_GRAIN:
    										guid.equalsIgnoreCase(GRAIN_IN_BEARD_GUID)?FESTIVAL.GRAIN_IN_BEARD:
    											guid.equalsIgnoreCase(THE_SUMMER_SOLSTICE_GUID)?FESTIVAL.THE_SUMMER_SOLSTICE:
    												guid.equalsIgnoreCase(LESSER_HEAT_GUID)?FESTIVAL.LESSER_HEAT:
    													guid.equalsIgnoreCase(GREATER_HEAT_GUID)?FESTIVAL.GREATER_HEAT:
    														guid.equalsIgnoreCase(THE_BEGINNING_OF_AUTUMN_GUID)?FESTIVAL.THE_BEGINNING_OF_AUTUMN:
    															guid.equalsIgnoreCase(THE_END_OF_HEAT_GUID)?FESTIVAL.THE_END_OF_HEAT:
    																guid.equalsIgnoreCase(WHITE_DEW_GUID)?FESTIVAL.WHITE_DEW:
    																	guid.equalsIgnoreCase(THE_AUTUMN_EQUINOX_GUID)?FESTIVAL.THE_AUTUMN_EQUINOX:
    																		guid.equalsIgnoreCase(COLD_DEW_GUID)?FESTIVAL.COLD_DEW:
    																			guid.equalsIgnoreCase(FROSTS_DESCENT_GUID)?FESTIVAL.FROSTS_DESCENT:
    																				guid.equalsIgnoreCase(THE_BEGINNING_OF_WINTER_GUID)?FESTIVAL.THE_BEGINNING_OF_WINTER:
    																					guid.equalsIgnoreCase(XIA_YUAN_FESTIVAL_GUID)?FESTIVAL.XIA_YUAN_FESTIVAL:
    																						guid.equalsIgnoreCase(LESSER_SNOW_GUID)?FESTIVAL.LESSER_SNOW:
    																							guid.equalsIgnoreCase(GREATER_SNOW_GUID)?FESTIVAL.GREATER_SNOW:
    																								guid.equalsIgnoreCase(CHRISTMAS_EVE_GUID)?FESTIVAL.CHRISTMAS_EVE:
    																									FESTIVAL.LUNAR_NEW_YEAR;
	}

	/**
	 * 获取节日介绍文字的资源id。
	 * @return -1表示查询的res id错误或不存在。其它表示资源id。
	 */
	public static int getFestivalIntroductionResId(String title) {
		// Works like getFestivalResId but returns string resource ids for introduction text. The
		// title must equal one of the title constants exactly, or ERROR_RES_ID is returned, and a
		// null title throws NullPointerException.
		return title.equals(FATHER_DAY)?R.string.father_day:
			title.equals(MOTHER_DAY)?R.string.mother_day:
				title.equals(THANKSGIVING_DAY)?R.string.thanksgiving_day:
					title.equals(EASTER_DAY)?R.string.easter_day:
						title.equals(CHRISTMAS_DAY)?R.string.christmas_day:
							title.equals(VALENTINE_DAY)?R.string.valentine_day:
								title.equals(HALLOWEEN)?R.string.halloween:
									title.equals(NEW_YEAR)?R.string.new_year:
										title.equals(MAY_DAY)?R.string.may_day:
											title.equals(WOMEN_DAY)?R.string.women_day:
												title.equals(CHILDREN_DAY)?R.string.children_day:
													title.equals(NATIONAL_DAY)?R.string.national_day:
														title.equals(LUNAR_NEW_YEAR_EVE)?R.string.lunar_new_year_eve:
															title.equals(LUNAR_NEW_YEAR)?R.string.lunar_new_year:
																title.equals(LANTERN_FESTIVAL)?R.string.lantern_festival:
																	title.equals(DRAGON_BOAT_FESTIVAL)?R.string.dragon_boat_festival:
																		title.equals(MID_AUTUMN_FESTIVAL)?R.string.mid_autumn_festival:
																			title.equals(TANABATA)?R.string.tanabata:
																				title.equals(CHUNG_YEUNG_FESTIVAL)?R.string.chung_yeung_festival:
																					title.equals(KITCHEN_GOD_FESTIVAL)?R.string.kitchen_god_festival:
																						title.equals(LABA_FESTIVAL)?R.string.laba_festival:
																							title.equals(LICHUN)?R.string.lichun:
																								title.equals(DONGZHI)?R.string.dongzhi:
																									title.equals(GUANYIN_BIRTHDAY)?R.string.guanyin_birthday:
																										title.equals(BUDDHA_AUSPICIOUS_DAY)?R.string.buddha_auspicious_day:
																											title.equals(HUNGRY_GHOST_FESTIVAL)?R.string.hungry_ghost_festival:
																												title.equals(MATSU_BIRTHDAY)?R.string.matsu_birthday:
																													title.equals(MATSU_MEMORIAL_DAY)?R.string.matsu_memorial_day:
																														title.equals(GUANGONG_BIRTHDAY)?R.string.guangong_birthday:
																															title.equals(ZHANGTIANSHI_BIRTHDAY)?R.string.zhangtianshi_birthday:
																																title.equals(WANGMU_BIRTHDAY)?R.string.wangmu_birthday:
																																	title.equals(TUDIGONG_BIRTHDAY)?R.string.tudigong_birthday:
																																		title.equals(TAISHANGLAOJUN_BIRTHDAY)?R.string.taishanglaojun_birthday:
																																			title.equals(FORTUNA_FESTIVAL)?R.string.fortuna_festival:
																																				title.equals(TEACHER_DAY)?R.string.teacher_day:
																																					title.equals(CHING_MING_FESTIVAL)?R.string.ching_ming_festival:
																																						title.equals(YOUTH_DAY)?R.string.youth_day:
																																							title.equals(FOOL_DAY)?R.string.fool_day:
																																								title.equals(ARBOR_DAY)?R.string.arbor_day:
																																									title.equals(ARMY_DAY)?R.string.army_day:
																																										title.equals(LESSER_COLD)?R.string.lesser_cold:
																																											title.equals(GREATER_COLD)?R.string.greater_cold:
																																												title.equals(RAIN_WATER)?R.string.rain_water:
																																													title.equals(THE_WAKING_OF_INSECTS)?R.string.the_waking_of_insects:
																																														title.equals(THE_SPRING_EQUINOX)?R.string.the_spring_equinox:
																																															title.equals(GRAIN_RAIN)?R.string.grain_rain:
																																																title.equals(THE_BEGINNING_OF_SUMMER)?R.string.the_beginning_of_summer:
																																																	title.equals(LESSER_FULLNESS_OF_GRAIN)?R.string.lesser_fullness_of_grain:
																																																		title.equals(GRAIN_IN_BEARD)?R.string.grain_in_beard:
																																																			title.equals(THE_SUMMER_SOLSTICE)?R.string.the_summer_solstice:
																																																				title.equals(LESSER_HEAT)?R.string.lesser_heat:
																																																					title.equals(GREATER_HEAT)?R.string.greater_heat:
																																																						title.equals(THE_BEGINNING_OF_AUTUMN)?R.string.the_beginning_of_autumn:
																																																							title.equals(THE_END_OF_HEAT)?R.string.the_end_of_heat:
																																																								title.equals(WHITE_DEW)?R.string.white_dew:
																																																									title.equals(THE_AUTUMN_EQUINOX)?R.string.the_autumn_equinox:
																																																										title.equals(COLD_DEW)?R.string.cold_dew:
																																																											title.equals(FROSTS_DESCENT)?R.string.frosts_descent:
																																																												title.equals(THE_BEGINNING_OF_WINTER)?R.string.the_beginning_of_winter:
																																																													title.equals(XIA_YUAN_FESTIVAL)?R.string.xia_yuan_festival:
																																																														title.equals(LESSER_SNOW)?R.string.lesser_snow:
																																																															title.equals(GREATER_SNOW)?R.string.greater_snow:
																																																																title.equals(CHRISTMAS_EVE)?R.string.christmas_eve:ERROR_RES_ID
																																																																;

	}

		
}
