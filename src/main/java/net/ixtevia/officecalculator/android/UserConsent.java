/*
 * Adapts PrivacyUtil.UserConsentInterface to the blueprint's activity, fetching consentInformation
 * once from f_2.a and reusing it in every method. requestUserConsent passes parameters to
 * consentInformation.a, and its success callback shows the app's own privacy dialog when c() is
 * false. The form methods hand the activity to f_2.c or f_2.b and log any returned error as a
 * warning.
 */
package net.ixtevia.officecalculator.android;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;

import g2.c_2;
import g2.d_2;
import g2.f_2;

import net.ixtevia.officecalculator.android.privacy.PrivacyUtil;

public class UserConsent implements PrivacyUtil.UserConsentInterface {
    private final Activity activity;
    private final CalculatorBlueprint calculatorBlueprint;
    private final c_2 consentInformation;

    public UserConsent(CalculatorBlueprint calculatorBlueprint) {
        this.calculatorBlueprint = calculatorBlueprint;
        this.activity = calculatorBlueprint.getActivity();
        this.consentInformation = f_2.a(activity);
    }

    @Override
    public boolean getCanChangePrivacySettings() {
        // True only when the status from b() equals c_2.c_3.REQUIRED; any other status hides the
        // privacy-settings option.
        return consentInformation.b() == c_2.c_3.REQUIRED;
    }

    @Override
    public boolean getCanRequestAds() {
        return consentInformation.c();
    }

    @Override
    public void requestUserConsent() {
        d_2 params = new d_2.a_2()
                .b(false)
                .a();
        consentInformation.a(
                activity,
                params,
                () -> {
                    // Runs once the update succeeds; if c() still reports false, a privacy dialog
                    // is built fresh from the blueprint on each call.
                    if (!consentInformation.c()) {
                        calculatorBlueprint.getPrivacyDialogBuilder().createPrivacyDialog(calculatorBlueprint).show();
                    }
                },
                formError -> {
                    // Handle the error
                    Log.w("UserConsent", String.format("Consent gathering failed %s: %s",
                            formError.a(), formError.b()));
                });
    }

    @Override
    public void showChangePrivacySettings(final CalculatorBlueprint calculatorBlueprint) {
        // Show change privacy options
        f_2.c(
                activity,
                formError -> {
                    // A null formError means no failure, so nothing is logged.
                    if (formError != null) {
                        Log.w("UserConsent", String.format("Showing privacy settings failed %s: %s",
                                formError.a(), formError.b()));
                    }
                });
    }

    @Override
    public void showUserConsentForm() {
        f_2.b(
                activity,
                formError -> {
                    if (formError != null) {
                        Log.w("UserConsent", String.format("Showing consent form failed %s: %s",
                                formError.a(), formError.b()));
                    }
                });
        // Called right after f_2.b returns, without waiting for its callback, so it runs even if
        // the form fails.
        MobileAds.a(activity);
    }
}
