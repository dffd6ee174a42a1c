/*
 * Abstract result command that carries a tax rate and a tax label, and both can be set after
 * construction. Its JSON form writes the generic arithmetic-operation fields and then the two tax
 * fields, leaving out either one when it is null. It replaces the inherited scrolling tape step
 * with one that appends nothing, so a subclass has to override that step to add tape lines.
 */
package net.ixtevia.calculator.command;

import java.io.IOException;

import net.ixtevia.calculator.Calculator;
import net.ixtevia.calculator.CalculatorInterface;
import net.ixtevia.calculator.ScrollingTape;
import net.ixtevia.calculator.json.JsonHelper;
import net.ixtevia.calculator.number.CalculationMode;
import net.ixtevia.calculator.number.CalculatorNumber;
import net.ixtevia.javautil.Holder;
import net.ixtevia.jsonbuilder.JsonStreamingBuilder;

import org.json.JSONException;

/**
 * Base class for operations that carry a tax rate and a tax label.
 */
public abstract class TaxOperation extends ResultOperation {
	protected CalculatorNumber taxRate;
	protected String taxLabel;

	public TaxOperation(Calculator calculator, CalculatorInterface.Operation opcode, CalculatorNumber _taxRate, String _taxLabel) {
		super(calculator, opcode);
		taxRate = _taxRate;
		taxLabel = _taxLabel;
	}

	@Override
	public void buildJson(Holder<CalculationMode> previousCalculationModeHolder, JsonStreamingBuilder b) throws IOException, JSONException {
		b.object();
		// The class marker names ArithmeticOperation rather than the runtime subclass.
		JsonHelper.putClassToJson(ArithmeticOperation.class, b);

		// The shared fields go first and the tax keys follow, all inside the single object opened
		// above.
		ArithmeticOperation.Json.to(this, previousCalculationModeHolder, b);
		TaxOperation.Json.to(this, previousCalculationModeHolder, b);

		b.endObject();
	}

	public String getTaxLabel() {
		return taxLabel;
	}
	public CalculatorNumber getTaxRate() {
		return taxRate;
	}
	@Override
	protected void modifyScrollingTape(ScrollingTape scrollingTape) {
		// Skipping the action of parent class
	}
	public void setTaxLabel(String taxLabel) {
		this.taxLabel = taxLabel;
	}
	public void setTaxRate(CalculatorNumber taxRate) {
		this.taxRate = taxRate;
	}


	public static class Json {
		/**
		 * The calculation mode holder is accepted but not read here.
		 */
		protected static void to(TaxOperation taxObj, Holder<CalculationMode> calculationMode, JsonStreamingBuilder b) throws IOException, JSONException {
			if (taxObj.taxRate != null) {
				b.key(TAX_RATE);
				taxObj.taxRate.buildJson(b);
			}
			if (taxObj.taxLabel != null) {
				b.key(TAX_LABEL);
				b.value(taxObj.taxLabel);
			}
		}

		public static final String TAX_LABEL = "taxLabel";
		public static final String TAX_RATE = "taxRate";
	}
}
