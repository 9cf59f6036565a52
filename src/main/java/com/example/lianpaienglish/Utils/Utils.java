/*
 * Validates a phone number against a precompiled pattern; a null string gives false rather than an
 * exception.
 */
package com.example.lianpaienglish.Utils;

import java.util.regex.Pattern;

public class Utils {
    //中国大陆手机号：1 开头，第二位 3-9，共 11 位
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }
}
