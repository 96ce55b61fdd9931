// Stand-in for pinyin4j's HanyuPinyinOutputFormat under its obfuscated name: hands on to pinyin4j, only what the app calls.
package b.a.a.a;

import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;

public class b_2 {
    public final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    /** setCaseType */
    public void a(a_2 caseType) {
        format.setCaseType(caseType.caseType);
    }

    /** setToneType */
    public void a(c_2 toneType) {
        format.setToneType(toneType.toneType);
    }
}
