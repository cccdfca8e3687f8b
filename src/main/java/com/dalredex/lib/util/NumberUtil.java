/*
 * Parses numbers without throwing: null or unparsable text yields the caller's default, e.g.
 * parseInt("12a", 5) returns 5.
 */
package com.dalredex.lib.util;

public class NumberUtil {

	public static int parseInt(String intStr, int defaultVal) {
		int ret = defaultVal;
		try {
			if (intStr != null) {
				ret = Integer.parseInt(intStr);
			}
		} catch (NumberFormatException ex) {
			// Do nothing
		}
		return ret;
	}

	public static double parseDouble(String doubleStr, double defaultVal) {
		double ret = defaultVal;
		try {
			if (doubleStr != null) {
				// Double.parseDouble trims whitespace but Integer.parseInt does not, so " 1.5"
				// parses while " 1" falls back.
				ret = Double.parseDouble(doubleStr);
			}
		} catch (NumberFormatException ex) {
			// Do nothing
		}
		return ret;
	}

}
