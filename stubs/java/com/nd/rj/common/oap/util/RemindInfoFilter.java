// Stand-in for the vendor's list filter: matches reminders by title, full pinyin and pinyin initials.
package com.nd.rj.common.oap.util;

import com.nd.birthday.reminder.lib.structure.RemindInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An item matches when its title contains the text (case-insensitive), when the text is the
 * initials of consecutive characters (any reading), or, with quanpin, when the full pinyin of
 * consecutive characters starts with the text (any reading, the last syllable may be partial).
 * Fuzzy pinyin treats zh/z, ch/c, sh/s, ang/an, eng/en, ing/in alike.
 */
public class RemindInfoFilter {
    private static List<RemindInfo> sList = new ArrayList<RemindInfo>();
    private static boolean sQuanpin = true;
    private static boolean sFuzzy = false;

    public static void setToBeFilteredContactInfosList(List<RemindInfo> list) {
        sList = list;
    }

    public static void setQuanpinSupported(boolean supported) {
        sQuanpin = supported;
    }

    public static void setFuzzyPinYinSupported(boolean supported) {
        sFuzzy = supported;
    }

    public static List<RemindInfo> doFilter(String text) {
        List<RemindInfo> ret = new ArrayList<RemindInfo>();
        String q = text.toLowerCase(Locale.ROOT);
        for (RemindInfo info : sList) {
            String title = info.getTitle();
            String[][] py = info.getPinYin();
            if ((title != null && title.toLowerCase(Locale.ROOT).contains(q))
                    || (py != null && matchPinyin(py, q))) {
                ret.add(info);
            }
        }
        return ret;
    }

    private static boolean matchPinyin(String[][] py, String q) {
        String fq = fuzzy(q);
        for (int i = 0; i < py.length; i++) {
            if (initials(py, i, q) || (sQuanpin && full(py, i, fq, 0))) {
                return true;
            }
        }
        return false;
    }

    private static boolean initials(String[][] py, int start, String q) {
        if (start + q.length() > py.length) {
            return false;
        }
        for (int j = 0; j < q.length(); j++) {
            boolean found = false;
            for (String r : py[start + j]) {
                found |= r.length() > 0 && r.charAt(0) == q.charAt(j);
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /** q[pos..] 是否为从第 i 个字起的全拼前缀 */
    private static boolean full(String[][] py, int i, String q, int pos) {
        if (pos == q.length()) {
            return true;
        }
        if (i >= py.length) {
            return false;
        }
        for (String r : py[i]) {
            r = fuzzy(r);
            int n = Math.min(r.length(), q.length() - pos);
            if (q.regionMatches(pos, r, 0, n) && full(py, i + 1, q, pos + n)) {
                return true;
            }
        }
        return false;
    }

    private static String fuzzy(String s) {
        if (!sFuzzy) {
            return s;
        }
        return s.replace("zh", "z").replace("ch", "c").replace("sh", "s")
                .replace("ang", "an").replace("eng", "en").replace("ing", "in");
    }
}
