/*
 * Reports whether the app is built debuggable by testing FLAG_DEBUGGABLE in its ApplicationInfo
 * flags.
 */
package com.dalredex.lib.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class DebugUtil {
	public static boolean isDebuggable(Context applicationContext) {
		return ((applicationContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
	}
}
