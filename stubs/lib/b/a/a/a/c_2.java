// Stand-in for pinyin4j's HanyuPinyinToneType under its obfuscated name: hands on to pinyin4j, only what the app calls.
package b.a.a.a;

import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

public class c_2 {
    /** WITHOUT_TONE */
    public static final c_2 b = new c_2(HanyuPinyinToneType.WITHOUT_TONE);

    final HanyuPinyinToneType toneType;

    private c_2(HanyuPinyinToneType toneType) {
        this.toneType = toneType;
    }
}
