package net.ixtevia.officecalculator.android.about;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.ixtevia.javautil.IOUtil;
import net.ixtevia.officecalculator.android.CalculatorBlueprint;
import net.ixtevia.officecalculator.android.CalculatorHolder;
import net.ixtevia.officecalculator.android.KeypadSizeManager;
import net.ixtevia.officecalculator.android.LManager;
import net.ixtevia.officecalculator.android.R;
import net.ixtevia.officecalculator.android.SizeHelper;
import net.ixtevia.officecalculator.android.helper.WindowSizeHelper;
import net.ixtevia.officecalculator.android.preference.BasicCalculatorPreferences;
import net.ixtevia.officecalculator.android.privacy.PrivacyUtil;

/**
 * Supplier for the About Dialog.
 */
public class AboutDialogBuilder {
	/** The background color for the about dialog. */
	private int aboutBackgroundColor;
	/** The text color for the about dialog. */
	private int aboutTextColor;
	/** The text size for the about dialog. */
	private float aboutTextSizeDip;
	/** The label &quot;Current Version&quot;. */
	private String currentVersionLabel;
	/**
	 * The label for the EU GDPR consent string.
	 */
	private String euGdprConsentLabel;
	/**
	 * The screen density string from the resources.
	 */
	private String screenDensity;
	/**
	 * The screen size string from the resources.
	 */
	private String screenSize;
	/**
	 * The label in front of the screen size and screen density.
	 */
	private String screenSizeLabel;
	/** The label &quot;Upgraded from&quot;. */
	private String upgradedFromLabel;

	/**
	 * Builds "L1: name/code (L2: oldName/oldCode)", where L1 and L2 are the current-version and
	 * upgraded-from labels, e.g. "L1: 2.1/45 (L2: 2.0/40)". It returns an empty string when no
	 * current version name is stored. The upgrade part is added only when a current name exists
	 * and the migrated-from name is not null; the codes are printed whatever their value.
	 */
	private String createCurrentVersionString(final CalculatorHolder calculatorHolder) {
		BasicCalculatorPreferences preferences = calculatorHolder.getPreferences();
		String result = "";
		String versionName = preferences.getCurrentVersionName();
		int versionCode = preferences.getCurrentVersionCode();
		String migratedFromVersionName = preferences.getMigratedFromVersionName();
		int migratedFromVersionCode = preferences.getMigratedFromVersionCode();
		StringBuilder sb = new StringBuilder();
		if (versionName != null) {
			sb.append(currentVersionLabel);
			sb.append(": ");
			sb.append(versionName);
			sb.append('/');
			sb.append(versionCode);
			if (migratedFromVersionName != null) {
				sb.append(" (");
				sb.append(upgradedFromLabel);
				sb.append(": ");
				sb.append(migratedFromVersionName);
				sb.append('/');
				sb.append(migratedFromVersionCode);
				sb.append(')');
			}
		}
		result = sb.toString();
		return result;
	}

	/**
	 * Reports the default keypad height in px, dip, inch and cm, plus the default portrait
	 * percentage. Every value except px is rounded to two decimals.
	 */
	private String createDefaultKeypadSizeInfo(KeypadSizeManager keypadSizeManager, SizeHelper sizeHelper) {
		int defaultKeypadHeightPx = keypadSizeManager.getDefaultKeypadHeightPx();
		double keypadHeightDip = round2(sizeHelper.convertPx2Dip(defaultKeypadHeightPx));
		float keypadHeightInch = sizeHelper.convertPx2InchHeight(defaultKeypadHeightPx);
		// The unrounded inch value is converted to cm, so the inch rounding does not carry over
		// into the cm figure; inch itself is rounded only when printed.
		double keypadHeightCm = round2(sizeHelper.convertInch2Cm(keypadHeightInch));
		double defaultKeypadSizePortraitPercentage = round2(keypadSizeManager.getDefaultKeypadSizePortraitPercentage());
		String result = "Default Keypad Height: " + defaultKeypadHeightPx + " px, " + keypadHeightDip + " dip, " + round2(keypadHeightInch) + " inch, " + keypadHeightCm + " cm, " + defaultKeypadSizePortraitPercentage + " %";
		return result;
	}
	/**
	 * Creates a label with the EU GDPR consent info.
	 */
	private String createEuGdprConsentString(CalculatorBlueprint calculatorBlueprint) {
		// Produces "label: needsConsent/consent/canRequestAds", then " - " and the consent date
		// via Date.toString() if a date is set.
		PrivacyUtil privacyUtil = calculatorBlueprint.getPrivacyUtil();
		StringBuilder result = new StringBuilder();
		result.append(euGdprConsentLabel);
		result.append(": ");
		result.append(privacyUtil.getNeedsEuGdprConsent());
		result.append('/');
		result.append(privacyUtil.getEuGdprConsent());
		result.append('/');
		result.append(privacyUtil.getCanRequestAds());
		if (privacyUtil.getEuGdprConsentDate() != null) {
			result.append(" - ");
			result.append(privacyUtil.getEuGdprConsentDate().toString());
		}
		return result.toString();
	}
	/**
	 * Creates the html for the about dialog.
	 * @param calculatorHolder the holder of the model
	 * @param calculatorBlueprint the blueprint of the calculator
	 * @return the html for the about dialog
	 */
	private Spanned createHtml(CalculatorHolder calculatorHolder, CalculatorBlueprint calculatorBlueprint) {
		StringBuilder sb = new StringBuilder();
		// For the dev variant the system info comes first. Otherwise it is appended at the end, so
		// exactly one of the two createSystemInfo calls runs.
		if (calculatorBlueprint.isDevVariant()) {
			createSystemInfo(calculatorHolder, calculatorBlueprint, sb);
		}
		// readRawAsString yields "" on read failure, so a failed resource adds nothing but the
		// surrounding paragraph breaks still appear.
		sb.append(readRawAsString(calculatorBlueprint.getActivity(), R.raw.about));
		sb.append("<p/>");
		sb.append(readRawAsString(calculatorBlueprint.getActivity(), R.raw.copyright));
		if (calculatorBlueprint.isFreeVariant()) {
			sb.append("<p/>");
			sb.append(readRawAsString(calculatorBlueprint.getActivity(), R.raw.note_free_variant));
		}
		List<String> v = readVersionInfos(calculatorBlueprint.getActivity());
		// readVersionInfos keeps array order, so after reversing, the last entry of the versions
		// array is shown first, each in its own paragraph.
		Collections.reverse(v);
		for (String s : v) {
			sb.append("<p/>");
			sb.append(s);
		}
		sb.append("<p/>");
		if (!calculatorBlueprint.isDevVariant()) {
			createSystemInfo(calculatorHolder, calculatorBlueprint, sb);
		}

		// Html.fromHtml turns the collected markup into styled text, so the <p/> and <br/> tags
		// become paragraph and line breaks.
		Spanned result = Html.fromHtml(sb.toString());
		return result;
	}
	/**
	 * Produces "Licence: " followed by a fallback text when there is no licence manager. Otherwise
	 * it appends "state reason/errorCode date (installer)". A null state or check date leaves its
	 * slot empty, but the separators are still appended.
	 */
	private String createLicenceString(CalculatorBlueprint calculatorBlueprint) {
		StringBuilder result = new StringBuilder();
		result.append("Licence: ");
		LManager lManager = calculatorBlueprint.getLManager();
		if (lManager == null) {
			result.append("No Licence manger");
		}
		else {
			LManager.LState lState = lManager.getLState();
			if (lState != null) {
				result.append(lState.toString());
			}
			result.append(' ');
			result.append(lManager.getPolicyReason());
			result.append('/');
			result.append(lManager.getErrorCode());
			result.append(' ');
			Date checkDate = lManager.getCheckDate();
			if (checkDate != null) {
				result.append(checkDate.toString());
			}
			result.append(" (");
			result.append(lManager.getInstallerPackageName());
			result.append(')');
		}
		return result.toString();
	}
	/**
	 * The label is added only when at least one of size and density is set, and " - " only when
	 * both are, e.g. size A and density B give "label: A - B", and only B gives "label: B".
	 */
	private String createScreenSizeString() {
		StringBuilder sb = new StringBuilder();
		if (screenSize != null || screenDensity != null) {
			sb.append(screenSizeLabel);
			sb.append(": ");
		}
		if (screenSize != null) {
			sb.append(screenSize);
		}
		if (screenDensity != null) {
			if (screenSize != null) {
				sb.append(" - ");
			}
			sb.append(screenDensity);
		}
		return sb.toString();
	}
	/**
	 * The lines are joined with <br/> because the text ends up in the HTML passed to
	 * Html.fromHtml. Dip, inch and cm are rounded to two decimals; px, dpi and relative density
	 * are printed unchanged.
	 */
	private String createSizeInfo(WindowSizeHelper windowSizeHelper) {
		final String NL = "<br/>";
		String result = "Relative Density: " + windowSizeHelper.getRelativeDensity() + NL
		              + "Display metrics" + NL
		              + "Height: " + windowSizeHelper.getDisplayHeightPx() + " px, " + round2(windowSizeHelper.getDisplayHeightDip()) + " dip, " + round2(windowSizeHelper.getDisplayHeightInch()) + " inch, " + round2(windowSizeHelper.getDisplayHeightCm()) + " cm" + NL
	              + "Pixel/inch (Y): " + windowSizeHelper.getYdpi() + NL
		          + "Width: " + windowSizeHelper.getDisplayWidthPx() + " px, " + round2(windowSizeHelper.getDisplayWidthDip()) + " dip, " + round2(windowSizeHelper.getDisplayWidthInch()) + " inch, " + round2(windowSizeHelper.getDisplayWidthCm()) + " cm" + NL
		          + "Pixel/inch (X): " + windowSizeHelper.getXdpi() + NL
		          + "Window size" + NL
		          + "Height: " + windowSizeHelper.getWindowHeightPx() + " px, " + round2(windowSizeHelper.getWindowHeightDip()) + " dip, " + round2(windowSizeHelper.getWindowHeightInch()) + " inch, " + round2(windowSizeHelper.getWindowHeightCm()) + " cm" + NL
		          + "Width: " + windowSizeHelper.getWindowWidthPx() + " px, " + round2(windowSizeHelper.getWindowWidthDip()) + " dip, " + round2(windowSizeHelper.getWindowWidthInch()) + " inch, " + round2(windowSizeHelper.getWindowWidthCm()) + " cm";
		return result;
	}
	/**
	 * Adds the system info to the stringBuilder.
	 * @param calculatorHolder the holder of the model
	 * @param calculatorBlueprint the blueprint of the calculator
	 * @param sb  the StringBuilder to add to 
	 */
	private void createSystemInfo(CalculatorHolder calculatorHolder, CalculatorBlueprint calculatorBlueprint, StringBuilder sb) {
		// Writes a bold heading, then one line each for version, consent, screen size, display and
		// window sizes, keypad size and licence.
		sb.append("<b>");			
		sb.append("System Info:");
		sb.append("</b>");
		sb.append("<br/>");
		sb.append(createCurrentVersionString(calculatorHolder));
		sb.append("<br/>");
		sb.append(createEuGdprConsentString(calculatorBlueprint));
		sb.append("<br/>");
		sb.append(createScreenSizeString());
		sb.append("<br/>");
		sb.append(createSizeInfo(calculatorBlueprint.getWindowSizeHelper()));
		sb.append("<br/>");
		// The same WindowSizeHelper serves as the SizeHelper for the keypad conversions.
		sb.append(createDefaultKeypadSizeInfo(calculatorBlueprint.getKeypadSizeManager(), calculatorBlueprint.getWindowSizeHelper()));
		sb.append("<br/>");
		sb.append(createLicenceString(calculatorBlueprint));
		// Ends with a paragraph break so the text that follows starts a new paragraph.
		sb.append("<p/>");
	}

	/**
	 * Reads a raw resource from the activity as a string.
	 * @param activity contains resources
	 * @param resId resource Id
	 * @return the resource as a string, if reading has failed &quot;&quot; (never <tt>null</tt>)
	 */
	private String readRawAsString(Activity activity, int resId) {
		// An IOException while reading is swallowed and "" is returned, so callers never need a
		// null check.
		InputStream inputStream = activity.getResources().openRawResource(resId);
		if (inputStream != null) {
			try {
				return IOUtil.inputStream2String(inputStream);
			} catch (IOException e) {
				// nothing, in any case there will be a string returned
			}
		}
		return "";
	}
	/**
	 * Reads the resources.
	 * @param activity activity for resources
	 * @param calculatorBlueprint calculator blueprint
	 */
	private void readResources(final Activity activity, CalculatorBlueprint calculatorBlueprint) {
		// Colors and sizes are stored in fields for createAboutDialog, and the labels for the
		// system-info helpers.
		aboutBackgroundColor = activity.getResources().getColor(R.color.AboutDialogBackground);
		aboutTextColor = activity.getResources().getColor(R.color.AboutDialogText);
		// getDimension returns pixels and the int cast drops the fraction (e.g. 16.7 becomes 16).
		// The value is then converted to dip because TextView.setTextSize(float) reads its
		// argument in scaled units, not pixels.
		int aboutTextSizePx = (int) activity.getResources().getDimension(R.dimen.AboutDialogTextSize);
		aboutTextSizeDip = calculatorBlueprint.getWindowSizeHelper().convertPx2Dip(aboutTextSizePx);
	
		currentVersionLabel = activity.getResources().getString(R.string.about_dialog_current_version);
		upgradedFromLabel = activity.getResources().getString(R.string.about_dialog_upgraded_from);
		screenSizeLabel = activity.getResources().getString(R.string.about_dialog_screen_size);
		screenSize = activity.getResources().getString(R.string.screen_size);
		screenDensity = activity.getResources().getString(R.string.screen_density);
		euGdprConsentLabel = activity.getResources().getString(R.string.eu_gdpr_consent_label);
	}
	/**
	 * Reads each raw resource listed in the versions array, in array order.
	 */
	private List<String> readVersionInfos(Activity activity) {
		TypedArray ta = activity.getResources().obtainTypedArray(R.array.versions);

		List<String> result = new ArrayList<String>();
		for (int k = 0; k < ta.length(); k++) {
			int resId = ta.getResourceId(k, 0);
			// An entry that is not a resource reference gives id 0 and is skipped; texts that read
			// as empty are skipped too.
			if (resId != 0) {
				String info = readRawAsString(activity, resId);
				if (info != null && info.length() > 0) {
					result.add(info);
				}
			}
		}

		// The TypedArray must be recycled after its last use so it can be reused.
		ta.recycle();

		return result;
	}

	/**
	 * Scales by 100 as a double, rounds to the nearest whole number and scales back, e.g. 3.14159
	 * gives 314.159, then 314, then 3.14.
	 */
	private double round2(float f) {
		return Math.round(f * 100.) / 100.;
	}

	/**
	 * Public entry point that fills the fields, builds the HTML and wraps it in a cancelable
	 * dialog. A new dialog is built on each call.
	 */
	public AlertDialog createAboutDialog(CalculatorBlueprint calculatorBlueprint) {
		Activity activity = calculatorBlueprint.getActivity();
		CalculatorHolder calculatorHolder = calculatorBlueprint.getCalculatorHolder();
		readResources(activity, calculatorBlueprint);

		Spanned html = createHtml(calculatorHolder, calculatorBlueprint);

		AlertDialog.Builder builder = new AlertDialog.Builder(calculatorBlueprint.getActivity());
		TextView contentView = new TextView(calculatorBlueprint.getActivity());
		// LinkMovementMethod lets the anchors from the HTML resources respond to taps.
		contentView.setMovementMethod(LinkMovementMethod.getInstance());
		contentView.setLinksClickable(true);

		contentView.setText(html);
		contentView.setBackgroundColor(aboutBackgroundColor);
		contentView.setTextColor(aboutTextColor);
		contentView.setTextSize(aboutTextSizeDip);

		// The text view is added into the about_dialog container of the inflated layout. If that
		// container is missing, the dialog shows the layout without the text.
		View v = View.inflate(calculatorBlueprint.getActivity(), R.layout.aboutdialog, null);
		LinearLayout dialogContent = (LinearLayout) v.findViewById(R.id.about_dialog);
		if (dialogContent != null) {
			dialogContent.addView(contentView);
		}
		// The title is app_label for the free variant and app_label_pro otherwise. The dialog can
		// be closed with the back key or the neutral button.
		builder
				.setTitle(calculatorBlueprint.isFreeVariant() ? R.string.app_label : R.string.app_label_pro)
				.setView(v)
				.setCancelable(true)
				.setNeutralButton(R.string.about_dialog_continue,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								// cancel() also dismisses the dialog, so the button closes it the
								// same way the back key does.
								dialog.cancel();
							}
						});
		return builder.create();
	}
}
