/*
 * Maps each character to the lowercase first letter of its pinyin by finding its GB2312 row-cell
 * code among the CODES ranges; ASCII and any character outside those ranges pass through
 * unchanged.
 */
package com.example.diyiproject.ui;

import java.io.UnsupportedEncodingException;

/**
 * 汉字转拼音首字母：GB2312一级汉字按拼音排序，由区位码所在区间得到首字母。
 * 其他字符(字母、数字、二级汉字等)原样保留
 */
public class CharacterParser {
    // 各首字母在GB2312中第一个汉字的区位码，最后一项为一级汉字的结尾
    private static final int[] CODES = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787,
            3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    /**
     * One entry shorter than CODES: letter i covers codes from CODES[i] up to but not including
     * CODES[i + 1].
     */
    private static final char[] LETTERS = {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l',
            'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z'};

    private static CharacterParser instance = new CharacterParser();

    public static CharacterParser getInstance() {
        return instance;
    }

    /**
     * 将字符串中的汉字转为拼音首字母，如 "张三" → "zs"
     */
    public String toPinyin(String text) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            builder.append(toLetter(text.charAt(i)));
        }
        return builder.toString();
    }

    private char toLetter(char c) {
        // ASCII has no two-byte GB2312 form, so it is returned without encoding.
        if (c < 128) {
            return c;
        }
        try {
            byte[] bytes = String.valueOf(c).getBytes("GB2312");
            if (bytes.length == 2) {
                // Row and cell are each byte minus 160, joined as row times 100 plus cell; bytes
                // 0xB0 0xA1 give 16 * 100 + 1 = 1601, the start of the 'a' range.
                int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
                for (int i = 0; i < LETTERS.length; i++) {
                    if (code >= CODES[i] && code < CODES[i + 1]) {
                        return LETTERS[i];
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return c;
    }
}
