package net.ixtevia.officecalculator.android.privacy;

import java.util.Date;

import net.ixtevia.officecalculator.android.CalculatorBlueprint;
import net.ixtevia.officecalculator.android.CalculatorHolder;
import net.ixtevia.officecalculator.android.UserConsent;
import net.ixtevia.officecalculator.android.preference.CalculatorPreferences;

/**
 * Privacy state of the app: the EU GDPR consent for ads, kept with its date in the preferences,
 * and the consent requests and forms, which the user consent of the consent SDK handles.
 */
public class PrivacyUtil {

	/**
	 * The user consent as the consent SDK gathers it.
	 */
	public interface UserConsentInterface {
		boolean getCanChangePrivacySettings();

		boolean getCanRequestAds();

		void requestUserConsent();

		void showChangePrivacySettings(CalculatorBlueprint calculatorBlueprint);

		void showUserConsentForm();
	}

	private final CalculatorHolder calculatorHolder;
	private final CalculatorBlueprint calculatorBlueprint;
	private UserConsentInterface userConsent;

	public PrivacyUtil(CalculatorHolder calculatorHolder, CalculatorBlueprint calculatorBlueprint) {
		this.calculatorHolder = calculatorHolder;
		this.calculatorBlueprint = calculatorBlueprint;
	}

	private UserConsentInterface getUserConsent() {
		if (userConsent == null) {
			userConsent = new UserConsent(calculatorBlueprint);
		}
		return userConsent;
	}

	private void setEuGdprConsent(boolean euGdprConsent) {
		CalculatorPreferences preferences = calculatorHolder.getPreferences();
		preferences.setEuGdprConsent(euGdprConsent);
		preferences.setEuGdprConsentDate(new Date());
	}

	/**
	 * The free variant shows ads, so it needs the user's consent.
	 */
	public boolean getNeedsEuGdprConsent() {
		return calculatorBlueprint.isFreeVariant();
	}

	public boolean getEuGdprConsent() {
		return calculatorHolder.getPreferences().getEuGdprConsent();
	}

	/**
	 * @return the date the consent was last granted or revoked, or null
	 */
	public Date getEuGdprConsentDate() {
		return calculatorHolder.getPreferences().getEuGdprConsentDate();
	}

	public void grantEuGdprConsent() {
		setEuGdprConsent(true);
	}

	public void revokeEuGdprConsent() {
		setEuGdprConsent(false);
	}

	public boolean getCanRequestAds() {
		return getUserConsent().getCanRequestAds();
	}

	public boolean getCanChangePrivacySettings() {
		return getUserConsent().getCanChangePrivacySettings();
	}

	public void requestUserConsent() {
		getUserConsent().requestUserConsent();
	}

	public void showUserConsentForm() {
		getUserConsent().showUserConsentForm();
	}

	public void showChangePrivacySettings(CalculatorBlueprint calculatorBlueprint) {
		getUserConsent().showChangePrivacySettings(calculatorBlueprint);
	}
}
