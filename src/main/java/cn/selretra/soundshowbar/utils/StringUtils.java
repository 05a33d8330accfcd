package cn.selretra.soundshowbar.utils;

public class StringUtils {

	/**
	 * null, blank and the text "null" all count as no value.
	 */
	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
	}

	/**
	 * A mainland mobile number: 11 digits starting with 1.
	 */
	public static boolean isPhoneNum(String str) {
		return str != null && str.matches("1[3-9]\\d{9}");
	}

	/**
	 * The characters in reverse order; applied twice it gives the input back.
	 */
	public static String reversal(String str) {
		return str == null ? null : new StringBuilder(str).reverse().toString();
	}
}
