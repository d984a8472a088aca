// Stand-in for the vendor's pinyin helper: Chinese text to pinyin readings, handing on to pinyin4j.
package com.nd.rj.common.oap.util;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * One shared output format, set once in the static block, gives lowercase readings without tone
 * marks and with ü written as v; the result keeps one row per input character.
 */
public class PinyinHelper {
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * 每个字一行读音（小写、无声调、去重）；非汉字一行只有它自己（小写）。null 得到空数组。
     */
    public static String[][] convertChineseToPinyinArray(String text) {
        if (text == null) {
            return new String[0][];
        }
        String[][] ret = new String[text.length()][];
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String[] readings = null;
            try {
                readings = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
            }
            if (readings == null || readings.length == 0) {
                ret[i] = new String[] { String.valueOf(Character.toLowerCase(c)) };
            } else {
                Set<String> unique = new LinkedHashSet<String>();
                for (String r : readings) {
                    unique.add(r);
                }
                ret[i] = unique.toArray(new String[unique.size()]);
            }
        }
        return ret;
    }
}
