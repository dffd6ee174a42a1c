package net.ixtevia.officecalculator.android.apifacade;

import android.os.Build;

public class AndroidUtil {
	public static boolean isEclairOrHigher() {
		return Build.VERSION.SDK_INT >= 5;
	}
	public static boolean isGingerbreadOrHigher() {
		return Build.VERSION.SDK_INT >= 9;
	}
	public static boolean isHoneycombOrHigher() {
		return Build.VERSION.SDK_INT >= 11;
	}
}
