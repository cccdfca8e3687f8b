/*
 * Trims a string, turning null into an empty string so the result is never null.
 */
package com.dalredex.lib.util;

public class StringUtil {

	public static String trimSafe(String str) {
		String ret;
		if (str != null) {
			ret = str.trim();
		} else {
			ret = "";
		}
		return ret;
	}
}
