/*
 * Converts Chinese characters to lowercase pinyin without tone marks using pinyin4j, joining the
 * syllables with a caller-chosen separator.
 */
package com.galsaza.utils.crypto;

import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

public class CipherUtil {
    public static String toPinyin(String input) {
        // An empty separator runs the syllables together.
        return toPinyin(input, "");
    }

    public static String toPinyin(String input, String separator) {
        net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat config = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
        config.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.LOWERCASE);
        config.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        try {
            // The final true keeps characters that have no pinyin; an invalid format combination
            // is logged and yields an empty string.
            return net.sourceforge.pinyin4j.PinyinHelper.toHanYuPinyinString(input, config, separator, true);
        } catch (net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
            return "";
        }
    }
}
