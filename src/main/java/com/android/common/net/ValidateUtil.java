/*
 * Input checks. isValid rejects null and blank text. isIdCard accepts an 18-character number (17
 * digits, a real birth date and a weighted check character) or a 15-digit number whose two-digit
 * year is read as 19yy. Both lengths share isValidBirthday, which requires a real calendar date
 * from 1900 up to now.
 */
package com.android.common.net;

import java.util.Calendar;

/**
 * 校验工具
 */
public class ValidateUtil {

    // 18位身份证前17位的加权因子
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    // 加权和对11取余后对应的校验码
    private static final String ID_CHECK_CODES = "10X98765432";

    private ValidateUtil() {
    }

    /**
     * 非null且去掉首尾空白后不为空
     */
    public static boolean isValid(String text) {
        return text != null && text.trim().length() > 0;
    }

    /**
     * 校验身份证号:18位(含出生日期与校验码)或15位旧号码
     */
    public static boolean isIdCard(String idCard) {
        if (idCard == null) {
            return false;
        }
        // Upper-casing lets a lowercase x check character match 'X'.
        String id = idCard.trim().toUpperCase();
        if (id.length() == 18) {
            if (!isDigits(id.substring(0, 17))) {
                return false;
            }
            // Zero-based positions 6..13 hold the birth date as yyyyMMdd.
            int year = Integer.parseInt(id.substring(6, 10));
            int month = Integer.parseInt(id.substring(10, 12));
            int day = Integer.parseInt(id.substring(12, 14));
            if (!isValidBirthday(year, month, day)) {
                return false;
            }
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                // Example: a weighted sum of 112 gives 112 % 11 = 2, so the last character must be
                // ID_CHECK_CODES.charAt(2), which is X.
                sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
            }
            return id.charAt(17) == ID_CHECK_CODES.charAt(sum % 11);
        } else if (id.length() == 15) {
            if (!isDigits(id)) {
                return false;
            }
            // 旧号码出生年份为19yy
            int year = 1900 + Integer.parseInt(id.substring(6, 8));
            int month = Integer.parseInt(id.substring(8, 10));
            int day = Integer.parseInt(id.substring(10, 12));
            return isValidBirthday(year, month, day);
        }
        return false;
    }

    private static boolean isDigits(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * 出生日期需真实存在,且不晚于今天、不早于1900年
     */
    private static boolean isValidBirthday(int year, int month, int day) {
        // Checked first so that Calendar's lenient mode cannot roll month 13 or day 0 into a
        // neighbouring date.
        if (year < 1900 || month < 1 || month > 12 || day < 1) {
            return false;
        }
        Calendar birthday = Calendar.getInstance();
        birthday.clear();
        // Day 1 is set first so getActualMaximum reports the month's length, e.g. 28 for February
        // of a non-leap year, which makes day 29 fail.
        birthday.set(year, month - 1, 1);
        if (day > birthday.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return false;
        }
        birthday.set(Calendar.DAY_OF_MONTH, day);
        // A birthday of today passes, because the current time is later than midnight of that day.
        return !birthday.after(Calendar.getInstance());
    }
}
