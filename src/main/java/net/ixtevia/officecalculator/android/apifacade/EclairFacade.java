package net.ixtevia.officecalculator.android.apifacade;

import android.annotation.TargetApi;
import android.content.Context;

@TargetApi(5)
public class EclairFacade {
	public static String getInstallerPackageName(Context context) {
		String packageName = context.getApplicationContext().getPackageName();
		return context.getPackageManager().getInstallerPackageName(packageName);
	}
}
