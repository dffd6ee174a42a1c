/*
 * Decides at construction whether the app may be used: the free variant needs no license, an
 * install from the store package counts as valid, and any other install starts a check. For that
 * check, a checker class is loaded by name through reflection and handed this object as its
 * LStateHolder, so results can come back through setLState. The fields lState, policyReason,
 * errorCode and checkDate are shared between check, getLChecker and setLState. Once LICENSE_VALID
 * is reached it stays fixed, and destroy passes on to the checker only if one was created.
 */
package net.ixtevia.officecalculator.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;

/**
 * Strongly depends on the LCheckerInterface implementation used
 */
public class LManager implements LStateHolder {

	public String getInstallerPackageName() {
		return installerPackageName;
	}

	/**
	 * Asks the PackageManager which package installed this app; the result can be null when the
	 * installer is not known, and check treats that like any non-store installer.
	 */
	public static String getInstallerPackageName(Context context) {
		final Context appContext = context.getApplicationContext();
		final String packageName = appContext.getPackageName();
		final PackageManager packageManager = context.getPackageManager();
		return packageManager.getInstallerPackageName(packageName);

	}

	/**
	 * Holds "n/a" only until the constructor runs check, which replaces it with the lookup result,
	 * possibly null.
	 */
	private String installerPackageName = "n/a";

	private static final String L_CHECKER_CLASS = "net.ixtevia.officecalculator.android.pro.LChecker";

	private final CalculatorBlueprint calculatorBlueprint;

	private int errorCode;
	private LState lState;
	private Date checkDate;
	private int policyReason;
	private LCheckerInterface lChecker;

	LManager(CalculatorBlueprint calculatorBlueprint) {
		this.calculatorBlueprint = calculatorBlueprint;
		// Running check here means lState is set before any getter can be called.
		check();
	}

	public static interface LCheckerInterface {

		void check(LStateHolder lStateHolder);

		void destroy();

	}

	/**
	 * Needs a public constructor that takes a single Activity; each reflection failure caught
	 * below ends in null, which getLChecker turns into LICENSE_ERROR.
	 */
	private LCheckerInterface createLCheckerDynamical(Activity activity) {
		try {
			final Constructor<?> constructor;
			final Class<LCheckerInterface> lCheckerInterface = loadLCheckerClass();
			if (lCheckerInterface == null) {
				return null;
			}
			constructor = lCheckerInterface.getConstructor(Activity.class);
			Object o = constructor.newInstance(activity);
		    return (LCheckerInterface)o;
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
		} catch (InstantiationException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
		return null;
	}

	/**
	 * Returns null when the class cannot be found; the cast is unchecked, so the class is not
	 * verified here to implement LCheckerInterface.
	 */
	public static Class<LCheckerInterface> loadLCheckerClass() {
		final Class<LCheckerInterface> lCheckerInterface;
		try {
			lCheckerInterface = (Class<LCheckerInterface>)Class.forName(L_CHECKER_CLASS);
		} catch (ClassNotFoundException e) {
			return null;
		}
		return lCheckerInterface;
	}

	/**
	 * To decide whether to check the license.
	 */
	void check() {
		final Activity activity = calculatorBlueprint.getActivity();
		installerPackageName = getInstallerPackageName(activity);
		if (calculatorBlueprint.isFreeVariant()) {
			lState = LState.NO_LICENSE_NEEDED;
		} else {
			// A null installer fails this test and goes to the checker path.
			if (installerPackageName != null && installerPackageName.equals("com.android.vending")) {
				// Über Google Play installiert, die Lizenz gilt als gültig.
				lState = LState.LICENSE_VALID;
			} else {
				// Set before getLChecker, because a failed creation overwrites it with
				// LICENSE_ERROR; the reverse order would hide that error.
				lState = LState.CHECK_LICENSE_IN_PROGRESS;
				final LCheckerInterface lChecker = getLChecker();
				if (lChecker != null) {
					lChecker.check(this);
				}
			}
		}
	}

	public void destroy() {
		if (lChecker != null) {
			lChecker.destroy();
		}
	}

	@Override
	public Date getCheckDate() {
		return checkDate;
	}

	@Override
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 *
	 * @return the LCheckerInterface or null, if it could not be created.
	 */
	public LCheckerInterface getLChecker() {
		// Created lazily and cached on success; after a failure nothing is cached, so each later
		// call tries again and sets LICENSE_ERROR again.
		if (lChecker == null) {
			lChecker = createLCheckerDynamical(calculatorBlueprint.getActivity());
			if (lChecker == null) {
				Log.e("LicenseCheckerCallback", "Could not be created!");
				lState = LState.LICENSE_ERROR;
				return null;
			}
		}
		return lChecker;
	}

	@Override
	public LState getLState() {
		return lState;
	}

	@Override
	public int getPolicyReason() {
		return policyReason;
	}

	@Override
	public void setLState(LState lState, int policyReason, int errorCode, Date checkDate) {
		// Any later result, even LICENSE_NOT_VALID, is dropped, and policyReason, errorCode and
		// checkDate keep their old values.
		if (this.lState == LState.LICENSE_VALID) {
			// Sobald einmal der Status LICENSE_VALID erreicht wurde, kann er sich nicht mehr ändern.
			return;
		}
		this.lState = lState;
		this.policyReason = policyReason;
		this.errorCode = errorCode;
		this.checkDate = checkDate;
	}

	public static enum LState {
		NO_LICENSE_NEEDED,
		CHECK_LICENSE_IN_PROGRESS,
		CHECK_LICENSE_IN_PROGRESS_RETRY,
		CHECK_LICENSE_IN_PROGRESS_APPLICATION_ERROR,
		LICENSE_VALID,
		LICENSE_NOT_VALID,
		LICENSE_ERROR,
	}

}
