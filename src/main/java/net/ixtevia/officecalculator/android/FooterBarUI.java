package net.ixtevia.officecalculator.android;

import android.app.Activity;
import android.widget.TextView;

public class FooterBarUI {

	private final CalculatorBlueprint calculatorBlueprint;

	
	public FooterBarUI(CalculatorBlueprint calculatorBlueprint) {
		this.calculatorBlueprint = calculatorBlueprint;
		Activity activity = calculatorBlueprint.getActivity();
		modifyAppNameAndModelInFooter(activity);
	}

	
	/*
	 * Modifies the footer on the left side. Displays the name and the model type.
	 */
	public void modifyAppNameAndModelInFooter(Activity activity) {
		final TextView footer_left = (TextView)activity.findViewById(R.id.footer_left);
		
		if(footer_left == null)
			return;
	
		footer_left.setText(calculatorBlueprint.getFooterBarLeftString(activity));
	}	
}
