/*
 * Gives the uppercase letter used to group a string. An ASCII first letter is returned uppercased.
 * A first character with a two-byte GB2312 form is looked up by its area-position code in the
 * letter ranges. Anything else, including null or empty input, gives #.
 */
package com.zalrador.market.ui.common.util;

import java.io.UnsupportedEncodingException;

public class StringUtils {

    // GB2312 一级汉字按拼音排序，各字母第一个汉字的区位码（最后一项为一级汉字之后）
    private static final int[] SEC_POS_VALUE = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
            3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    private static final String[] FIRST_LETTER = {"A", "B", "C", "D", "E", "F", "G", "H", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "W", "X", "Y", "Z"};

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 首字的大写拼音首字母（英文字母原样大写），其他返回 "#"
     */
    public static String getStrFirstLetter(String str) {
        if (isEmpty(str)) {
            return "#";
        }
        char c = str.charAt(0);
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return String.valueOf(Character.toUpperCase(c));
        }
        try {
            byte[] bytes = String.valueOf(c).getBytes("GB2312");
            // Characters without a two-byte GB2312 form, such as digits and symbols, skip the
            // lookup and give #.
            if (bytes.length == 2) {
                // Each byte minus 160 gives area and position, e.g. bytes 0xB0 and 0xA1 give
                // (176-160)*100 + (161-160) = 1601.
                int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
                for (int i = 0; i < FIRST_LETTER.length; i++) {
                    // FIRST_LETTER has one entry fewer than SEC_POS_VALUE, so SEC_POS_VALUE[i + 1]
                    // stays in range. A code outside every range falls through to #.
                    if (code >= SEC_POS_VALUE[i] && code < SEC_POS_VALUE[i + 1]) {
                        return FIRST_LETTER[i];
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "#";
    }
}
