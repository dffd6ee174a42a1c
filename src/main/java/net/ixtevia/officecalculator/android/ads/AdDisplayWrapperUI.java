/*
 * Decides what the calculator's ad area shows, based on the license state from LManager and the EU
 * GDPR consent flags from PrivacyUtil: ads, a license error text, nothing (view removed) or a
 * hidden view. The constructor and the Observer callback both run updateAds, which acts only when
 * one of the three inputs has changed since its last run. The ad object is built by reflection and
 * kept until consent is withdrawn; pause, resume and destroy pass through to it whenever it
 * exists.
 */
package net.ixtevia.officecalculator.android.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Observable;
import java.util.Observer;

import net.ixtevia.officecalculator.android.AdDisplayUI;
import net.ixtevia.officecalculator.android.CalculatorBlueprint;
import net.ixtevia.officecalculator.android.LManager;
import net.ixtevia.officecalculator.android.R;
import net.ixtevia.officecalculator.android.privacy.PrivacyUtil;

public class AdDisplayWrapperUI implements Observer {

	public interface AdDisplayInterface {
		public void pause();

		public void resume();

		public void destroy();
	}

	public static final String ADDISPLAY_UI_CLASS = "net.ixtevia.officecalculator.android.AdDisplayUI";

	private final CalculatorBlueprint calculatorBlueprint;

	private final Activity activity;

	private final PrivacyUtil privacyUtil;

	/**
	 * Null until showAds builds it, and set back to null when consent is withdrawn.
	 */
	private AdDisplayInterface adDisplayUI;

	private LManager.LState currentLState;

	private boolean currentNeedsEuGdprConsent;

	private boolean currentEuGdprConsent;

	public AdDisplayWrapperUI(CalculatorBlueprint calculatorBlueprint) {
		this.calculatorBlueprint = calculatorBlueprint;
		this.activity = calculatorBlueprint.getActivity();
		privacyUtil = calculatorBlueprint.getPrivacyUtil();
		updateAds();
	}

	/**
	 * Needs a public constructor that takes an Activity; every reflection failure, including an
	 * exception thrown inside that constructor, ends in null, so the ad area simply gets no ad
	 * object.
	 */
	private AdDisplayInterface createAdDisplayUIDynamical(Activity activity) {
		Class<AdDisplayInterface> adDisplayUIClass = loadAdViewClass();
		if (adDisplayUIClass == null) {
			return null;
		}
		AdDisplayInterface adDisplayUI = null;
		try {
			Constructor<AdDisplayInterface> constructor = adDisplayUIClass.getConstructor(Activity.class);
			adDisplayUI = constructor.newInstance(activity);
		}
		catch (SecurityException e) {
			adDisplayUI = null;
		}
		catch (NoSuchMethodException e) {
			adDisplayUI = null;
		}
		catch (IllegalArgumentException e) {
			adDisplayUI = null;
		}
		catch (InstantiationException e) {
			adDisplayUI = null;
		}
		catch (IllegalAccessException e) {
			adDisplayUI = null;
		}
		catch (InvocationTargetException e) {
			adDisplayUI = null;
		}

		return adDisplayUI;
	}

	private static String createLString() {
		String s = "Your License is Not Valid!" + "\n:-(";
		return s;
	}

	public static boolean hasAds() {
		return (loadAdViewClass() != null);
	}

	private void hideAds() {
		ViewGroup adView = (ViewGroup) activity.findViewById(R.id.ads_layout);
		if (adView == null) {
			return;
		}

		adView.setVisibility(ViewGroup.GONE);
	}

	@SuppressWarnings("unchecked")
	private static Class<AdDisplayInterface> loadAdViewClass() {
		// The cast through Class<?> is needed because a class literal is typed by its own class,
		// not by the interface.
		return (Class<AdDisplayInterface>) (Class<?>) AdDisplayUI.class;
	}

	private void removeAds() {
		ViewGroup adView = (ViewGroup) activity.findViewById(R.id.ads_layout);
		if (adView == null) {
			return;
		}

		// removeView takes the ads layout out of the hierarchy, so later lookups of
		// R.id.ads_layout find nothing.
		ViewGroup parent = (ViewGroup) adView.getParent();
		parent.removeView(adView);
	}

	private void showAds() {
		// Builds at most one instance, so repeated updates with ads allowed do not stack ad
		// objects.
		if (adDisplayUI == null) {
			adDisplayUI = createAdDisplayUIDynamical(activity);
		}
	}

	private void showLErrorView() {
		ViewGroup adView = (ViewGroup) activity.findViewById(R.id.ads_layout);
		adView.setVisibility(ViewGroup.VISIBLE);

		TextView adsTextView = (TextView) activity.findViewById(R.id.ads_text);
		if (adsTextView != null) {
			// The ads text is detached so the license message at R.id.li is the only text left in
			// the ads area.
			ViewGroup parent = (ViewGroup) adsTextView.getParent();
			if (parent != null) {
				parent.removeView(adsTextView);
			}
		}

		TextView lErrorTextView = (TextView) activity.findViewById(R.id.li);
		String text = createLString();
		lErrorTextView.setText(text);
		lErrorTextView.setVisibility(View.VISIBLE);
	}

	public void destroy() {
		if (adDisplayUI != null) {
			adDisplayUI.destroy();
		}
		// Also ends the license manager, so call this only once the whole screen goes away.
		calculatorBlueprint.getLManager().destroy();
	}

	public void pause() {
		if (adDisplayUI != null) {
			adDisplayUI.pause();
		}
	}

	public void resume() {
		if (adDisplayUI != null) {
			adDisplayUI.resume();
		}
	}

	@Override
	public void update(Observable o, Object data) {
		updateAds();
	}

	public void updateAds() {
		LManager lManager = calculatorBlueprint.getLManager();
		LManager.LState lState = lManager.getLState();

		// The cached fields start as null and false, so the first run goes past this check when
		// the manager reports any state. Example: state unchanged while consent goes from false to
		// true fails the check, and the switch runs again.
		if (lState == currentLState && currentNeedsEuGdprConsent == privacyUtil.getNeedsEuGdprConsent()
			&& currentEuGdprConsent == privacyUtil.getEuGdprConsent()) {
			return;
		}

		currentLState = lState;
		currentNeedsEuGdprConsent = privacyUtil.getNeedsEuGdprConsent();
		currentEuGdprConsent = privacyUtil.getEuGdprConsent();

		switch (lState) {
			case LICENSE_ERROR:
			case LICENSE_NOT_VALID:
				showLErrorView();
				break;
			case NO_LICENSE_NEEDED:
				// Ads are allowed when consent is not required, or when it is required and has
				// been given.
				if (!privacyUtil.getNeedsEuGdprConsent() || privacyUtil.getEuGdprConsent()) {
					showAds();
				} else if (adDisplayUI != null) { // the consent was withdrawn
					adDisplayUI.destroy();
					// Clearing the field lets showAds build a fresh instance if consent is given
					// again.
					adDisplayUI = null;
				}
				break;
			case LICENSE_VALID:
				removeAds();
				break;
			default:
				// Unlike removeAds, this keeps the layout in place so it can be made visible
				// again.
				hideAds();
				break;
		}
	}

}
