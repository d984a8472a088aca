/*
 * Holds constant strings used with Flurry: an API key and Chinese labels for import and manual-add
 * actions.
 */
package com.nd.birthday.reminder.lib.toolkit;

/**
 * 描述：  Flurry有关常量。
 */

public final class FlurryConst {

    // Flurry的APIKEY
    public static final String API_KEY = "YOUR_FLURRY_API_KEY";


    public static final String IMPORT_RENREN = "导入人人网好友";

    public static final String ADD_BIRTHDAY = "手动添加生日";

    public static final String ADD_MEMORIAL_DAY = "手动添加纪念日";

    public static final String IMPORT_FESTIVAL = "导入节假日";

    public static final String IMPORT_ADDRESS_BOOK = "导入通讯录";
}
