package net.ixtevia.officecalculator.android;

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

/**
 * A builder class for creating an about dialog showing a short description about the application.<br>
 * <br>
 * <b>Use:</b><br>
 * Instantiate this builder and use the {@link #createAboutDialog(Activity)} method to create an About dialog.<br>
 */
public class AboutDialogBuilder {

	/**
	 * These fields are filled by readResources on each createAboutDialog call and read by the
	 * string helpers, so readResources must run before createHtml or they still hold zero or null.
	 */
	private int aboutBackgroundColor;
	private int aboutTextColor;
	/**
	 * Kept in dip because TextView.setTextSize(float) takes scaled pixels, so the pixel dimension
	 * read from resources is converted back before use.
	 */
	private float aboutTextSizeDip;
	private String currentVersionLabel;
	private String upgradedFromLabel;
	private String screenSizeLabel;
	/**
	 * Both come from string resources, yet createScreenSizeString still checks each for null and
	 * omits whichever is missing.
	 */
	private String screenSize;
	private String screenDensity;
	
	/**
	 * Returns a String with the current version and, if present, the version it was upgraded from.<br>
	 * 
	 * @return the version string, empty if no current version name is known
	 */
	private String createCurrentVersionString(CalculatorHolder calculatorHolder) {
		CalculatorPreferences calculatorPreferences = calculatorHolder.getPreferences();
		String currentVersionName = calculatorPreferences.getCurrentVersionName();
		int currentVersionCode = calculatorPreferences.getCurrentVersionCode();
		String migratedFromVersionName = calculatorPreferences.getMigratedFromVersionName();
		int migratedFromVersionCode = calculatorPreferences.getMigratedFromVersionCode();
		
		// Empty when no current version name is known, and the upgrade part is added only inside
		// that case, e.g. "<current label>: 2.1/21 (<upgraded label>: 2.0/20)".
		StringBuilder sb = new StringBuilder();
		if ( currentVersionName != null ) {
	    	sb.append(currentVersionLabel);
	    	sb.append(": ");
	    	sb.append(currentVersionName);
	    	sb.append("/");
	    	sb.append(currentVersionCode);
	    	if ( migratedFromVersionName != null ) {
	    		sb.append(" (");
	    		sb.append(upgradedFromLabel);
	    		sb.append(": ");
	    		sb.append(migratedFromVersionName);
	    		sb.append("/");
	    		sb.append(migratedFromVersionCode);
	    		sb.append(")");
	    	}
	    }
		return sb.toString();
	}
	
	/**
	 * Expresses the default keypad height in px, dip, inch and cm, each rounded to two decimals,
	 * plus its share of the portrait height.
	 */
	private String createDefaultKeypadSizeInfo(KeypadSizeManager keypadSizeManager, SizeHelper sizeHelper) {
		int defaultKeypadSizePx = keypadSizeManager.getDefaultKeypadHeightPx();
		double defaultKeypadSizeDip = round2(sizeHelper.convertPx2Dip(defaultKeypadSizePx));
		float defaultKeypadSizeInch = sizeHelper.convertPx2InchHeight(defaultKeypadSizePx);
		// The unrounded inch value feeds the cm conversion, so the cm figure carries no inch
		// rounding error.
		double defaultKeypadSizeCm = round2( sizeHelper.convertInch2Cm(defaultKeypadSizeInch) );
		double defaultKeypadSizeInchRounded = round2(defaultKeypadSizeInch);
		double defaultKeypadSizePortraitPercentage = round2(keypadSizeManager.getDefaultKeypadSizePortraitPercentage());
		
		StringBuilder sb = new StringBuilder();
		sb.append("Default Keypad Height: ");
		sb.append(defaultKeypadSizePx);
		sb.append(" px, ");
		sb.append(defaultKeypadSizeDip);
		sb.append(" dip, ");
		sb.append(defaultKeypadSizeInchRounded);
		sb.append(" inch, ");
		sb.append(defaultKeypadSizeCm);
		sb.append(" cm, ");
		sb.append(defaultKeypadSizePortraitPercentage);
		sb.append(" %");
		return sb.toString();
	}
	
	/**
	 * The order of appends fixes the order of sections in the dialog; each section is separated by
	 * a paragraph tag.
	 */
	private Spanned createHtml(CalculatorHolder calculatorHolder, Activity activity) {
		StringBuilder sb = new StringBuilder();
		if ( calculatorHolder.isDevVariant() ) {
			createSystemInfo(calculatorHolder, sb);
		}
		sb.append(readRawAsString(activity,R.raw.about));
		sb.append("<p/>");
		sb.append(readRawAsString(activity,R.raw.copyright));
		if ( calculatorHolder.isFreeVariant() ) {
			sb.append("<p/>");
			sb.append(readRawAsString(activity,R.raw.note_free_variant));
		}
		
		List<String> versionInfos = readVersionInfos(activity);
		// readVersionInfos returns entries in resource-array order; reversing puts the last array
		// entry first.
		Collections.reverse(versionInfos);
		for(String versionInfo : versionInfos) {
			sb.append("<p/>");
			sb.append(versionInfo);
		}
		sb.append("<p/>");
		
		// Non-dev variants get the system info after the version notes instead of before the about
		// text, so it appears exactly once either way.
		if ( ! calculatorHolder.isDevVariant() ) {
			createSystemInfo(calculatorHolder, sb);
		}
		
		String html = sb.toString();
		Spanned htmlSpanned = Html.fromHtml(html);
		return htmlSpanned;
	}

	/**
	 * Without a licence manager a fixed text is used; otherwise a null state or check date is
	 * simply left out while its separators stay.
	 */
	private String createLicenceString(CalculatorHolder calculatorHolder) {
		StringBuilder sb = new StringBuilder();
		sb.append("Licence: ");
		LManager lManager = calculatorHolder.getLManager();
		if ( lManager == null ) {
			sb.append("No Licence manger");
		} else {
			LManager.LState lState = lManager.getLState();
			if ( lState != null ) {
				sb.append(lState.toString());
			}
			sb.append(' ');
			sb.append(lManager.getPolicyReason());
			sb.append('/');
			sb.append(lManager.getErrorCode());
			sb.append(' ');
			Date checkDate = lManager.getCheckDate();
			if ( checkDate != null ) {
				sb.append(checkDate.toString());
			}
			sb.append(" (");
			sb.append(lManager.getInstallerPackageName());
			sb.append(')');
		}
		return sb.toString();
	}
	
	/**
	 * With size "large" and no density this gives "<label>: large"; with both it gives "<label>:
	 * large - <density>"; with neither it gives an empty string.
	 */
	private String createScreenSizeString() {
		StringBuilder sb = new StringBuilder();
		if ( screenSize != null || screenDensity != null ) {
			sb.append(screenSizeLabel);
			sb.append(": ");
		}
		if ( screenSize != null ) {
			sb.append(screenSize);
		}
		if ( screenDensity != null ) {
			if ( screenSize != null ) {
				sb.append(" - ");
			}
			sb.append(screenDensity);
		}
		return sb.toString();
	}
	
	private String createSizeInfo(WindowSizeHelper windowSizeHelper) {
		StringBuilder sb = new StringBuilder();
		sb.append("Relative Density: ");
		sb.append(windowSizeHelper.getRelativeDensity());
		sb.append("<br/>");
		sb.append("Display metrics<br/>Height: ");
		sb.append(windowSizeHelper.getDisplayHeightPx());
		sb.append(" px, ");
		sb.append(round2(windowSizeHelper.getDisplayHeightDip()));
		sb.append(" dip, ");
		sb.append(round2(windowSizeHelper.getDisplayHeightInch()));
		sb.append(" inch, ");
		sb.append(round2(windowSizeHelper.getDisplayHeightCm()));
		sb.append(" cm");
		sb.append("<br/>Pixel/inch (Y): ");
		sb.append(windowSizeHelper.getYdpi());
		sb.append("<br/>Width: ");
		sb.append(windowSizeHelper.getDisplayWidthPx());
		sb.append(" px, ");
		sb.append(round2(windowSizeHelper.getDisplayWidthDip()));
		sb.append(" dip, ");
		sb.append(round2(windowSizeHelper.getDisplayWidthInch()));
		sb.append(" inch, ");
		sb.append(round2(windowSizeHelper.getDisplayWidthCm()));
		sb.append(" cm");
		sb.append("<br/>Pixel/inch (X): ");
		sb.append(windowSizeHelper.getXdpi());
		sb.append("<br/>Window size<br/>Height: ");
		sb.append(windowSizeHelper.getWindowHeightPx());
		sb.append(" px, ");
		sb.append(round2(windowSizeHelper.getWindowHeightDip()));
		sb.append(" dip, ");
		sb.append(round2(windowSizeHelper.getWindowHeightInch()));
		sb.append(" inch, ");
		sb.append(round2(windowSizeHelper.getWindowHeightCm()));
		sb.append(" cm");
		sb.append("<br/>Width: ");
		sb.append(windowSizeHelper.getWindowWidthPx());
		sb.append(" px, ");
		sb.append(round2(windowSizeHelper.getWindowWidthDip()));
		sb.append(" dip, ");
		sb.append(round2(windowSizeHelper.getWindowWidthInch()));
		sb.append(" inch, ");
		sb.append(round2(windowSizeHelper.getWindowWidthCm()));
		sb.append(" cm");
		return sb.toString();
	}
	
	/**
	 * Appends to the caller's builder rather than returning a string, closing with a paragraph tag
	 * so the next section starts on a new paragraph.
	 */
	private void createSystemInfo(CalculatorHolder calculatorHolder, StringBuilder sb) {
		sb.append("<b>");
		sb.append("System Info:");
		sb.append("</b>");
		sb.append("<br/>");
		sb.append(createCurrentVersionString(calculatorHolder));
		sb.append("<br/>");
		sb.append(createScreenSizeString());
		sb.append("<br/>");
		WindowSizeHelper windowSizeHelper = calculatorHolder.getWindowSizeHelper();
		sb.append(createSizeInfo(windowSizeHelper));
		sb.append("<br/>");
		KeypadSizeManager keypadSizeManager = calculatorHolder.getKeypadSizeManager();
		// The window size helper is passed where a SizeHelper is expected, so it supplies the
		// px/dip/inch/cm conversions for the keypad line.
		sb.append(createDefaultKeypadSizeInfo(keypadSizeManager, windowSizeHelper));
		sb.append("<br/>");
		sb.append(createLicenceString(calculatorHolder));
		sb.append("<p/>");
	}
	
	/**
	 * Returns an empty string when the stream is null or reading fails, so a broken resource drops
	 * only its own section.
	 */
	private String readRawAsString(Activity activity, int reskHtml) {
		InputStream inputStream = activity.getResources().openRawResource(reskHtml);
		String text = "";
		if ( inputStream != null ) {
			try {
				text = IOUtil.inputStream2String(inputStream);
			} catch (IOException e) {
				text = "";
			}
		}
		return text;
	}

	private void readResources(Activity activity, CalculatorHolder calculatorHolder) {
		aboutBackgroundColor = activity.getResources().getColor(R.color.AboutDialogBackground);
		aboutTextColor = activity.getResources().getColor(R.color.AboutDialogText);
		int aboutTextSizePx = (int) activity.getResources().getDimension(R.dimen.AboutDialogTextSize);
		WindowSizeHelper windowSizeHelper = calculatorHolder.getWindowSizeHelper();
		aboutTextSizeDip = windowSizeHelper.convertPx2Dip(aboutTextSizePx);
		currentVersionLabel = activity.getResources().getString(R.string.about_dialog_current_version);
		upgradedFromLabel = activity.getResources().getString(R.string.about_dialog_upgraded_from);
		screenSizeLabel = activity.getResources().getString(R.string.about_dialog_screen_size);
		screenSize = activity.getResources().getString(R.string.screen_size);
		screenDensity = activity.getResources().getString(R.string.screen_density);
	}

	/**
	 * Array entries without a resource id (0) or whose content is empty are skipped, so they add
	 * no empty paragraphs.
	 */
	private List<String> readVersionInfos(Activity activity) {
		TypedArray rawHtmls = activity.getResources().obtainTypedArray(R.array.versions);
		List<String> versionInfos = new ArrayList<String>();
		for(int i=0;i<rawHtmls.length();i++) {
			int resVersionHtmlId = rawHtmls.getResourceId(i,0);
			if ( resVersionHtmlId != 0 ) {
				String versionInfo = readRawAsString(activity,resVersionHtmlId);
				if ( versionInfo != null && versionInfo.length() > 0 ) {
					versionInfos.add(versionInfo);
				}
			}
		}
		// Returns the typed array to the system; it must not be read after this point.
		rawHtmls.recycle();
		return versionInfos;
	}
	
	private double round2(float f) {
		// Multiplies by 100, rounds to the nearest long and divides back, e.g. 1.23456 becomes
		// 123.456, then 123, then 1.23.
		return Math.round(f*100.0)/100.0;
	}
	
	/**
	 * Returns a dialog showing information about the application.<br>
	 * @param activity 
	 * @return a dialog showing information about the application.
	 */
	public AlertDialog createAboutDialog(Activity activity) {
		CalculatorHolder calculatorHolder = CalculatorHolder.getInstance(activity);
		// Must come before createHtml, which reads the labels and screen strings set here.
		readResources(activity,calculatorHolder);
		Spanned htmlSpan = createHtml(calculatorHolder,activity);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      
      TextView contentTextView = new TextView(activity);
      contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
      contentTextView.setLinksClickable(true);
      contentTextView.setText(htmlSpan);
      contentTextView.setBackgroundColor(aboutBackgroundColor);
      contentTextView.setTextColor(aboutTextColor);
      contentTextView.setTextSize(aboutTextSizeDip);
      
      View aboutView = View.inflate(activity, R.layout.aboutdialog, null);
      LinearLayout layout = (LinearLayout) aboutView.findViewById(R.id.about_dialog);
      // If the layout lacks the container, the dialog still opens but without the text content.
      if ( layout != null ) {
    	  layout.addView(contentTextView);
      }
      
      // Free variant uses the plain app label as title, every other variant the pro label.
      builder
              .setTitle(calculatorHolder.isFreeVariant()?
            		  R.string.app_label
            		  :R.string.app_label_pro)
              .setView(aboutView)
              .setCancelable(true)
              .setNeutralButton(R.string.about_dialog_continue, 
            		  new DialogInterface.OnClickListener() {
		               public void onClick(final DialogInterface dialog, final int id) {
		                 // Cancel closes the dialog exactly as a back press does, since the dialog
		                 // is cancelable.
		                 dialog.cancel();
		               }
              });
      AlertDialog dialog = builder.create();

      return dialog;
	}
	
}
