package com.galsaza.utils.crypto;

/**
 * Orders names as the lists sort them: by their pinyin (CipherUtil turns Chinese characters into
 * pinyin and leaves other text as it is), ignoring case.
 */
public class PinyinComparator {

    public static int compare(String first, String second) {
        String a = CipherUtil.toPinyin(first == null ? "" : first);
        String b = CipherUtil.toPinyin(second == null ? "" : second);
        return a.compareToIgnoreCase(b);
    }
}
