/*
 * Static entry points for the privacy UI: at startup only the free variant that needs EU GDPR
 * consent triggers a consent request, and on demand a fresh dialog is built by the blueprint's
 * builder and shown.
 */
package net.ixtevia.officecalculator.android.privacy;

import android.app.AlertDialog;

import net.ixtevia.officecalculator.android.CalculatorBlueprint;

public class PrivacyManager {
	private PrivacyManager() {
	}
	
	public static void conditionallyShowPrivacyDialogOnStartup(CalculatorBlueprint calculatorBlueprint) {
		PrivacyUtil privacyUtil = calculatorBlueprint.getPrivacyUtil();
		
		if (calculatorBlueprint.isFreeVariant() &&
			privacyUtil.getNeedsEuGdprConsent()) {
			
			calculatorBlueprint.getPrivacyUtil().requestUserConsent();
		}
	}
	
	public static void showPrivacyDialog(CalculatorBlueprint calculatorBlueprint) {
		PrivacyDialogBuilder privacyDialogBuilder = calculatorBlueprint.getPrivacyDialogBuilder();
		AlertDialog privacyDialog = privacyDialogBuilder.createPrivacyDialog(calculatorBlueprint);
		privacyDialog.show();
	}
}
