// Stand-in for pinyin4j's PinyinHelper under its obfuscated name: hands on to pinyin4j, only what the app calls.
package b.a.a;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import b.a.a.a.a.a_2;
import b.a.a.a.b_2;

public class c_2 {
    /** toHanyuPinyinString: Chinese characters become pinyin, every other character stays as it is */
    public static String a(String text, b_2 format, String separator) throws a_2 {
        try {
            return PinyinHelper.toHanYuPinyinString(text, format.format, separator, true);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            throw new a_2(e);
        }
    }
}
