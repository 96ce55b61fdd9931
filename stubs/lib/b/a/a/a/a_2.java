// Stand-in for pinyin4j's HanyuPinyinCaseType under its obfuscated name: hands on to pinyin4j, only what the app calls.
package b.a.a.a;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;

public class a_2 {
    /** LOWERCASE */
    public static final a_2 b = new a_2(HanyuPinyinCaseType.LOWERCASE);

    final HanyuPinyinCaseType caseType;

    private a_2(HanyuPinyinCaseType caseType) {
        this.caseType = caseType;
    }
}
