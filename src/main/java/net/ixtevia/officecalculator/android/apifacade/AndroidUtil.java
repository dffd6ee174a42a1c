/*
 * Compares the running API level in Build.VERSION.SDK_INT against the Eclair, Gingerbread and
 * Honeycomb codes so callers can gate calls to newer APIs.
 */
package net.ixtevia.officecalculator.android.apifacade;

import android.os.Build;

public class AndroidUtil {
	public static boolean isEclairOrHigher() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
	}
	public static boolean isGingerbreadOrHigher() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}
	public static boolean isHoneycombOrHigher() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
