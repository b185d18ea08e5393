/*
 * Null-safe string checks used on form input.
 */
package com.bradavan.jingshuiqiszs.utils;

import java.util.regex.Pattern;

public class StringUtils {

    // 大陆手机号：11位，1开头，第二位3-9
    private static final Pattern MOBILE_PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isEmpty(String str) {
        // A string of spaces counts as not empty.
        return str == null || str.length() == 0;
    }

    public static boolean isMobilePhone(String phone) {
        // Null gives false rather than throwing.
        return phone != null && MOBILE_PHONE.matcher(phone).matches();
    }
}
