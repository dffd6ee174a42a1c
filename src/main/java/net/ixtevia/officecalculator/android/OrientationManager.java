/*
 * Applies a configured screen orientation to a set of registered activities and reads which
 * orientation the current layout resources declare. initOrientation does all three steps for the
 * calculator's activity: register it, apply the preference, then read the resource. resOrientation
 * stays null until refreshOrientation has run.
 */
package net.ixtevia.officecalculator.android;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;

import java.util.HashSet;
import java.util.Set;

public class OrientationManager {

	public enum OrientationConfiguration {
		DYNAMIC,
		FIXED_LANDSCAPE,
		FIXED_PORTRAIT,
	}

	public enum SimpleOrientation {
		LANDSCAPE,
		PORTRAIT,
	}

	/**
	 * Null before the first refreshOrientation, so isLandscapeMode returns false until then.
	 */
	private SimpleOrientation resOrientation;

	/**
	 * A set, so registering the same activity twice keeps one entry; activities stay referenced
	 * until removeOrientationAwareActivity is called.
	 */
	private final Set<Activity> orientationAwareActivites = new HashSet<Activity>();

	private void defineOrientation4Activiy(final Activity activity, int orientation) {
		// Skips the call when the activity already requests this value.
		if (activity.getRequestedOrientation() != orientation) {
			activity.setRequestedOrientation(orientation);
		}
	}

	private void readOrientationResource(final Activity activity) {
		final Resources resources = activity.getResources();
		final String orientationStringRes = resources.getString(R.string.orientation);
		// The resource must be exactly "portrait" or "landscape"; the match is case-sensitive, so
		// "Portrait" throws InternalError.
		if (orientationStringRes == null) {
			throw new InternalError("R.string.orientation not set.");
		} else if (orientationStringRes.equals("portrait")) {
			resOrientation = SimpleOrientation.PORTRAIT;
		} else if (orientationStringRes.equals("landscape")) {
			resOrientation = SimpleOrientation.LANDSCAPE;
		} else {
			throw new InternalError("R.string.orientation contains illegal value: " + orientationStringRes);
		}
	}

	public void addOrientationAwareActivity(final Activity activity) {
		orientationAwareActivites.add(activity);
	}

	public void defineOrientation(OrientationConfiguration orientationConfiguration) {
		int androidOrientation;
		switch (orientationConfiguration) {
		case FIXED_PORTRAIT:
			androidOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			break;
		case FIXED_LANDSCAPE:
			androidOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			break;
		case DYNAMIC:
		// DYNAMIC and any value not listed above both map to sensor-driven orientation.
		default:
			androidOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
			break;
		}
		// Only activities registered before this call are updated; one added later keeps its own
		// orientation until defineOrientation runs again.
		for (Activity activity : orientationAwareActivites) {
			defineOrientation4Activiy(activity, androidOrientation);
		}
	}

	/**
	 * Holt die Ausrichtung, die für dieses Layout vorgesehen ist.
	 */
	public SimpleOrientation getResOrientation() {
		return resOrientation;
	}

	/**
	 * Registriert die Activity, setzt die konfigurierte Ausrichtung und liest die Ausrichtung des Layouts.
	 */
	public void initOrientation(CalculatorBlueprint calculatorBlueprint) {
		final BaseCalculatorHolder calculatorHolder = calculatorBlueprint.getCalculatorHolder();
		// Registering first makes the next line include this activity.
		addOrientationAwareActivity(calculatorBlueprint.getActivity());
		defineOrientation(calculatorHolder.getPreferences().getOrientationConfiguration());
		refreshOrientation(calculatorBlueprint.getActivity());
	}

	public boolean isLandscapeMode() {
		return resOrientation == SimpleOrientation.LANDSCAPE;
	}

	public void refreshOrientation(final Activity activity) {
		readOrientationResource(activity);
	}

	public void removeOrientationAwareActivity(final Activity activity) {
		orientationAwareActivites.remove(activity);
	}
}
