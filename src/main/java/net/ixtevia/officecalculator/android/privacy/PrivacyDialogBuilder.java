/*
 * Builds the privacy dialog: raw HTML privacy texts are read and joined, shown in a link-enabled
 * TextView with the about-dialog colors and text size, and placed inside an inflated layout.
 * createPrivacyDialog is the entry point. It first loads the resources and stores the PrivacyUtil
 * into fields that the button listeners read later. When the free variant needs EU GDPR consent,
 * the dialog cannot be cancelled and instead reveals layout buttons to switch to pro, change
 * privacy settings or accept ads. Otherwise it gets a plain continue button.
 */
package net.ixtevia.officecalculator.android.privacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import net.ixtevia.javautil.IOUtil;
import net.ixtevia.officecalculator.android.ActivityWithAds;
import net.ixtevia.officecalculator.android.CalculatorBlueprint;
import net.ixtevia.officecalculator.android.R;

public class PrivacyDialogBuilder {
	/**
	 * Opened by the switch-to-pro button through an ACTION_VIEW intent.
	 */
	public static final String PRO_VARIANT_URL = "https://play.google.com/store/apps/details?id=net.ixtevia.officecalculator.android.pro";

	/**
	 * Set on each createPrivacyDialog call and read later by the click listeners, so they act on
	 * the PrivacyUtil of the most recent build.
	 */
	private PrivacyUtil privacyUtil;

	private int aboutBackgroundColor;
	private int aboutTextColor;
	private float aboutTextSizeDip;

	/**
	 * Always starts with the pro privacy text; for the free variant a paragraph tag and the free
	 * text follow. One more paragraph tag closes the string before it is parsed into Spanned text
	 * whose links the TextView can follow.
	 */
	private Spanned createHtml(CalculatorBlueprint calculatorBlueprint, 
			Activity activity) {

		// Build HTML from the raw privacy texts
		//
		StringBuilder sb = new StringBuilder();

		sb.append(readRawAsString(activity, R.raw.privacy_pro));
		
		if (calculatorBlueprint.isFreeVariant()) {
			sb.append("<p/>");
			sb.append(readRawAsString(activity, R.raw.privacy_free));
		}

		sb.append("<p/>");

		return Html.fromHtml(sb.toString());
	}

	/**
	 * Returns the whole raw resource as a string, or an empty string when reading throws
	 * IOException, so a failed read leaves that section out of the dialog text.
	 */
	private String readRawAsString(Activity activity, int rawId) {
		InputStream inputStream = activity.getResources().openRawResource(rawId);
		if (inputStream != null) {
			try {
				return IOUtil.inputStream2String(inputStream);
			}
			catch (IOException e) {
			}
		}

		return "";
	}

	private void readResources(Activity activity, CalculatorBlueprint calculatorBlueprint) {
		aboutBackgroundColor = activity.getResources().getColor(R.color.AboutDialogBackground);
		aboutTextColor = activity.getResources().getColor(R.color.AboutDialogText);
		// getDimension returns pixels already scaled for the screen; converting them back to a
		// density-independent value keeps setTextSize, which scales its argument itself, from
		// applying the scaling twice.
		int aboutTextSizePixel = (int) activity.getResources().getDimension(R.dimen.AboutDialogTextSize);

		aboutTextSizeDip = calculatorBlueprint.getWindowSizeHelper().convertPx2Dip(aboutTextSizePixel);
	}
	
	/**
	 * Returns a new dialog that is not yet shown; PrivacyManager.showPrivacyDialog calls show on
	 * it.
	 */
	public AlertDialog createPrivacyDialog(final CalculatorBlueprint calculatorBlueprint) {
		final Activity activity = calculatorBlueprint.getActivity();
		privacyUtil = calculatorBlueprint.getPrivacyUtil();

		readResources(activity, calculatorBlueprint);
		Spanned html = createHtml(calculatorBlueprint, activity);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		TextView textView = new TextView(activity);

		textView.setMovementMethod(LinkMovementMethod.getInstance());
		textView.setLinksClickable(true);

		textView.setText(html);

		textView.setBackgroundColor(aboutBackgroundColor);
		textView.setTextColor(aboutTextColor);
		textView.setTextSize(aboutTextSizeDip);

		View layout = View.inflate(activity, R.layout.privacydialog, null); 
		LinearLayout linearLayout = (LinearLayout)layout.findViewById(R.id.privacy_dialog);
		// If the layout lacks the privacy_dialog container, the text is not added and the dialog
		// shows only the layout's own views.
		if (linearLayout != null) {
			linearLayout.addView(textView);
		}

		builder.setTitle(R.string.privacy)
			   .setView(layout);
		
		// Show the continue button only if EU GDPR consent is not needed.
		//
		if (calculatorBlueprint.isFreeVariant() && privacyUtil.getNeedsEuGdprConsent()) {
			// Back presses and outside taps cannot skip the consent choice; the accept and
			// change-settings buttons below are what dismiss it.
			builder.setCancelable(false);
		} else {
			builder.setCancelable(true)
			.setNeutralButton(R.string.about_dialog_continue, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		}
		
		// Created before the consent buttons are wired, because their listeners need this instance
		// to dismiss it.
		final AlertDialog dialog = builder.create();

		// Show the switch to pro, change privacy settings and accept ads buttons only if EU GDPR consent is needed.
		//
		if (calculatorBlueprint.isFreeVariant() && privacyUtil.getNeedsEuGdprConsent()) {
			int acceptButtonTextId;
			
			// When consent was already granted the button shows the continue text; otherwise it
			// shows the accept text.
			if (privacyUtil.getEuGdprConsent()) {
				// Consent already granted
				//
				acceptButtonTextId = R.string.privacy_ads_continue;
			} else {
				acceptButtonTextId = R.string.privacy_ads_accepted;
			}
			
			Button switchToProButton = (Button) layout.findViewById(R.id.switchToPro);
			if (switchToProButton != null) {
				switchToProButton.setVisibility(View.VISIBLE);
				switchToProButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// Revokes consent and refreshes ads before opening the store page, leaving
						// the dialog open; the cast requires the activity to be an
						// ActivityWithAds, otherwise the click throws ClassCastException.
						privacyUtil.revokeEuGdprConsent();
						((ActivityWithAds)activity).updateAds();
						
						Intent switchToProIntent = new Intent(Intent.ACTION_VIEW, 
								Uri.parse(PRO_VARIANT_URL));
						
						activity.startActivity(switchToProIntent);
					}
				});
			}


			Button changePrivacySettingsButton = (Button) layout.findViewById(R.id.changePrivacySettings);
			if (changePrivacySettingsButton != null) {
				// Offered only when consent is already granted and PrivacyUtil allows changing the
				// settings.
				if (privacyUtil.getEuGdprConsent() &&
						privacyUtil.getCanChangePrivacySettings()) {

					changePrivacySettingsButton.setVisibility(View.VISIBLE);
					changePrivacySettingsButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							// Closes this dialog before handing over to the privacy settings
							// screen.
							dialog.dismiss();
							privacyUtil.showChangePrivacySettings(calculatorBlueprint);
						}
					});
				}
			}
			
			Button acceptAdsButton = (Button) layout.findViewById(R.id.acceptAds);
			if (acceptAdsButton != null) {
				acceptAdsButton.setVisibility(View.VISIBLE);
				acceptAdsButton.setText(acceptButtonTextId);
				acceptAdsButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Grants consent and refreshes ads first, then closes the dialog and opens
						// the user consent form.
						privacyUtil.grantEuGdprConsent();
						((ActivityWithAds)activity).updateAds();
						
						dialog.dismiss();

						// show the user consent form
						//
						privacyUtil.showUserConsentForm();
					}
				});
			}
		}

		return dialog;
	}
}
