/*
 * Validates mobile numbers by a full-string regex match; null returns false.
 */
package com.zalrador.market.ui.common.util;

/**
 * 格式校验
 */
public class PatternUtil {

    /**
     * 手机号：11位数字，1开头，第二位3-9
     */
    public static boolean isValidMobilePhone(String phone) {
        return phone != null && phone.matches("1[3-9][0-9]{9}");
    }
}
