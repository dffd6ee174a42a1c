package net.ixtevia.officecalculator.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.ixtevia.javautil.IOUtil;
import net.ixtevia.officecalculator.android.helper.WindowSizeHelper;
import net.ixtevia.officecalculator.android.preference.BasicCalculatorPreferences;

/**
 * The class that is responsible for creating the upgrade dialog.
 */
public class UpgradeDialogBuilder {

    /*
     * The APK version_code is compacted int the resource files starting with
     * NR_COMPACTED_VERSIONS.
     */
    private static final int NR_COMPACTED_VERSIONS = 29;

    private final Activity activity;
    private final CalculatorBlueprint calculatorBlueprint;
    private final CalculatorHolder calculatorHolder;
    private int upgradeBackgroundColor;
    private int upgradeTextColor;
    private float upgradeTextSizeDip;
    private String currentVersionLabel;
    private String upgradedFromLabel;

    public UpgradeDialogBuilder(CalculatorBlueprint calculatorBlueprint) {
        this.activity = calculatorBlueprint.getActivity();
        this.calculatorBlueprint = calculatorBlueprint;
        this.calculatorHolder = calculatorBlueprint.getCalculatorHolder();
        // Colours, text size and labels are read once here and kept in fields. This must run after
        // activity is assigned, because it reads resources through it.
        readResources();
    }

    /**
     *
     * @param status
     *            The migration Result of the last upgrade. Has only a very
     *            small effect on the appearance of the dialog.
     * @return The style-formatted message body of the dialog.
     */
    private Spanned createHtml(VersionManager.MigrationStatus status) {

        StringBuilder html = new StringBuilder();

        // The error text is prepended only when migration failed. Every other status gets the same
        // body.
        if (status == VersionManager.MigrationStatus.FAILURE) {
            html.append(readRawAsString(R.raw.upgrade_error));
            html.append("<p/>");
        }

        // These version fields are the ones VersionManager.migrate stores. The "migrated from"
        // value is 0 after a fresh install.
        BasicCalculatorPreferences preferences = calculatorHolder.getPreferences();

        String currentVersionName = preferences.getCurrentVersionName();
        int currentVersionCode = preferences.getCurrentVersionCode();
        String migratedFromVersionName = preferences.getMigratedFromVersionName();
        int migratedFromVersionCode = preferences.getMigratedFromVersionCode();

        html.append("<b>");
        html.append(currentVersionLabel);
        html.append(": ");
        html.append(currentVersionName);
        html.append("/");
        html.append(currentVersionCode);
        html.append("<br/>");
        html.append(upgradedFromLabel);
        html.append(": ");
        html.append(migratedFromVersionName);
        html.append("/");
        html.append(migratedFromVersionCode);
        html.append("</b>");

        html.append("<p/>");

        // The range starts one past the old version, so text the user has already seen is skipped.
        // For example, going from 30 to 33 reads 31, 32 and 33. Going from 0 reads everything from
        // version 1.
        List<String> upgradeAndVersionInfos = readUpgradeAndVersionInfos(
                preferences.getMigratedFromVersionCode() + 1, preferences.getCurrentVersionCode());

        // Print from last to first changes
        Collections.reverse(upgradeAndVersionInfos);

        for (String str : upgradeAndVersionInfos) {
            html.append("<p/>");
            html.append(str);
        }

        String str = readRawAsString(R.raw.copyright);

        html.append("<p/>");
        html.append(str);

        return Html.fromHtml(html.toString());
    }

    /**
     * Returns the content of the resource identified by id as a string.
     *
     * @param id The resource id
     * @return The stringified content of the resource identified by id or the
     *         empty string upon error.
     */
    private String readRawAsString(int id) {
        InputStream raw;
        raw = activity.getResources().openRawResource(id);

        if (raw != null) {
            try {
                // An IOException yields the empty string, and callers drop empty entries instead
                // of showing them.
                return IOUtil.inputStream2String(raw); // closes the stream
            } catch (IOException e) {
            }
        }

        return "";
    }

    /**
     * Read resources that are only needed by this class once. These resources
     * are stored as member variables.
     */
    private void readResources() {
        upgradeBackgroundColor = activity.getResources().getColor(R.color.AboutDialogBackground);
        upgradeTextColor = activity.getResources().getColor(R.color.AboutDialogText);

        int textSizePx;

        // getDimension returns pixels, truncated here to int. setTextSize(float) treats its
        // argument as scaled units, so the value is converted back to avoid applying the density
        // twice.
        textSizePx = (int) activity.getResources().getDimension(R.dimen.AboutDialogTextSize);
        upgradeTextSizeDip = new WindowSizeHelper(activity).convertPx2Dip(textSizePx);

        currentVersionLabel = activity.getResources().getString(
                R.string.upgrade_dialog_current_version);
        upgradedFromLabel = activity.getResources().getString(R.string.upgrade_dialog_upgraded_from);

    }

    /**
     *
     * @param from The first APK version with first upgrade text to output.
     * @param to The last APK version with the last upgrade text to output.
     * @return All version informations of the versions up to
     *         {@link UpgradeDialogBuilder#NR_COMPACTED_VERSIONS} and upgrade
     *         informations of the versions after it that are between from and to.
     */

    /*
     * The upgrade informations are defined as:
     *
     * - upgrades are defined from version NR_COMPACTED_VERSIONS + 1
     * see @array/upgrades.
     *
     * - version NR_COMPACTED_VERSIONS and before has its changes saved
     * in @array/versions.
     *
     */
    private List<String> readUpgradeAndVersionInfos(int from, int to) {
        // Both typed arrays must be recycled before returning, which happens after the loop.
        TypedArray versions = activity.getResources().obtainTypedArray(R.array.versions);
        TypedArray upgrades = activity.getResources().obtainTypedArray(R.array.upgrades);
        List<String> result = new ArrayList<>();

        // Sanity...
        if (from > 0 && to > 0) {
            // The loop does nothing if from is greater than to. A non-positive bound skips it
            // entirely, giving an empty list.
            for (int i = from; i <= to; ++i) {

                // Load compacted version info
                int rawId;
                // Offset 1 is the first version stored in the upgrades array. For example, i = 29
                // gives 0 (compacted only), and i = 30 gives 1 (upgrades index 0).
                int versionOffset = i - NR_COMPACTED_VERSIONS;
                // Versions up to 29 map to versions index i - 1. Checking the array length skips
                // versions that have no entry instead of reading past the end.
                if (i <= NR_COMPACTED_VERSIONS && i <= versions.length()) {
                    // A default of 0 marks an entry without a resource, and it is skipped below.
                    rawId = versions.getResourceId(i - 1, 0);

                    if (rawId != 0) {
                        String versionStr = readRawAsString(rawId);
                        if (versionStr != null && versionStr.length() > 0) {
                            result.add(versionStr);
                        }
                    }
                }

                // Load upgrade info
                if (versionOffset >= 1 && versionOffset <= upgrades.length()) {
                    // This index equals versionOffset - 1, so i = 31 reads upgrades index 1.
                    rawId = upgrades.getResourceId(i - NR_COMPACTED_VERSIONS - 1, 0);
                    if (rawId != 0) {
                        String upgradeStr = readRawAsString(rawId);
                        if (upgradeStr != null && upgradeStr.length() > 0) {
                            result.add(upgradeStr);
                        }
                    }
                }
            }
        }

        // Recycling happens on every path, including when the sanity check skipped the loop.
        versions.recycle();
        upgrades.recycle();

        return result;
    }

    /**
     * Creates an upgrade dialog ready to be shown.
     *
     * @return the AlertDialog
     */
    public AlertDialog createUpgradeDialog(Activity activity, VersionManager.MigrationStatus status) {
        // The activity parameter is used for the dialog and its views. Resources and colours come
        // from the activity given to the constructor.
        final Spanned html = createHtml(status);

        // create the main alert dialog builder
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // set the text view builder
        final TextView textView = new TextView(activity);

        // allow open links
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setLinksClickable(true);

        // set text and style
        textView.setText(html);
        textView.setBackgroundColor(upgradeBackgroundColor);
        textView.setTextColor(upgradeTextColor);
        // This value was converted from pixels in readResources.
        textView.setTextSize(upgradeTextSizeDip);

        // set the main view holder inflate view
        View aboutView = View.inflate(activity, R.layout.aboutdialog, null);
        // If the layout lacks this view group, the dialog still shows, but without the text.
        final ViewGroup mainView = aboutView.findViewById(R.id.about_dialog);
        // add the text builder to the main view
        if (mainView != null) {
            mainView.addView(textView);
        }


        // Set title and view
        builder.setTitle(calculatorBlueprint.isFreeVariant() ? R.string.app_label
                : R.string.app_label_pro).setView(aboutView)

                // allow the use of the cancel key and provide event
                .setCancelable(true)

                // add a continue button
                .setNeutralButton(R.string.upgrade_dialog_continue,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // cancel() gives the same result as the back key, which
                                // setCancelable(true) allows.
                                dialog.cancel();
                            }
                        });

        return builder.create();
    }

}
