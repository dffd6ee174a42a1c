package com.google.android.gms.ads;

import android.app.Activity;

/**
 * Stand-in for the mobile ads SDK's entry point: there is no ad service to start.
 */
public class MobileAds {

	/** Starts the ads SDK. */
	public static void a(Activity activity) {
	}
}
