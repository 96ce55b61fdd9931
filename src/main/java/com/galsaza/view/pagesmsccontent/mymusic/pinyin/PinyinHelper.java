package com.galsaza.view.pagesmsccontent.mymusic.pinyin;

import com.galsaza.storage2.PinyinDao;
import com.galsaza.utils.crypto.CipherUtil;

/**
 * The pinyin of a name, for the index letters of the music lists. Conversions are kept in the
 * database (tb_pinyin), so each name is converted once.
 */
public class PinyinHelper {

    private static final PinyinHelper instance = new PinyinHelper();

    private PinyinHelper() {
    }

    public static PinyinHelper getInstance() {
        return instance;
    }

    public String toPinyin(String text) {
        if (text == null || text.length() == 0)
            return "";
        String pinyin = PinyinDao.getPinyin(text);
        if (pinyin == null) {
            pinyin = CipherUtil.toPinyin(text);
            if (pinyin.length() > 0)
                PinyinDao.savePinyin(text, pinyin);
        }
        return pinyin;
    }
}
