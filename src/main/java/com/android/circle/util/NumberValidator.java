/*
 * Tests whether a string is a number of a given kind by matching the entire string against a
 * regular expression; null or all-blank input returns false before any pattern runs.
 */
package com.android.circle.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 数字工具类，提供验证的功能函数
 * 
 */
public class NumberValidator {
	private static boolean matches(String regx, String s) {
		if (s == null || s.trim().equals("")) {
			return false;
		}
		Pattern pat = Pattern.compile(regx);
		Matcher mat = pat.matcher(s);
		return mat.matches();
	}

	public static boolean isPositiveInteger(String s) {
		return matches("^\\+{0,1}[1-9]\\d*", s);
	}

	public static boolean isNegativeInteger(String s) {
		return matches("^-[1-9]\\d*", s);
	}

	public static boolean isInteger(String s) {
		return matches("[+-]{0,1}0", s) || isPositiveInteger(s)
				|| isNegativeInteger(s);
	}

	public static boolean isPositiveDecimal(String s) {
		return matches("\\+{0,1}[0]\\.\\d*[1-9]\\d*|\\+{0,1}[1-9]\\d*\\.\\d*", s);
	}

	public static boolean isNegativeDecimal(String s) {
		return matches("^-[0]\\.\\d*[1-9]\\d*|^-[1-9]\\d*\\.\\d*", s);
	}

	public static boolean isDecimal(String s) {
		// Needs a dot with a digit on at least one side, so "3." and ".5" pass while "3" and "."
		// fail.
		return matches("[-+]{0,1}\\d+\\.\\d*|[-+]{0,1}\\d*\\.\\d+", s);
	}

	public static boolean isNumeric(String s) {
		return isInteger(s) || isDecimal(s);
	}

	public static boolean isNaturalNumber(String s) {
		return matches("^[1-9]\\d*$", s);
	}
	
	public static boolean isMoney(String s) {
		// Digits, a dot, then one or two digits: "10.5" passes, "10" and "10.505" fail.
		return matches("^[0-9]+[\\.][0-9]{1,2}$", s);
	}
}
