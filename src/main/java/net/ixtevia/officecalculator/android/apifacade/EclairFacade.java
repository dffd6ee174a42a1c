/*
 * Asks the package manager which package installed this app, looking it up by the package name of
 * the application context.
 */
package net.ixtevia.officecalculator.android.apifacade;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.ECLAIR)
public class EclairFacade {
	public static String getInstallerPackageName(Context context) {
		String packageName = context.getApplicationContext().getPackageName();
		return context.getPackageManager().getInstallerPackageName(packageName);
	}
}
