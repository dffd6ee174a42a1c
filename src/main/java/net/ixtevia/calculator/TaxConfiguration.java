/*
 * Stores a fixed table of TAX_NUMBERS tax rates and labels, indexed from zero, and reads and
 * writes that table as JSON. Rates enter through setTaxRate, which rejects a non-null number that
 * is not a percentage and keeps a copy created in the fixed tax-rate calculation mode.
 * parseTaxRate and the double overload build such a percentage number first. buildJson writes a
 * class marker followed by both arrays, and fromJson, through the nested Json class, replaces both
 * arrays with fresh ones filled from the JSON.
 */
package net.ixtevia.calculator;

import java.io.IOException;

import net.ixtevia.calculator.json.JsonHelper;
import net.ixtevia.calculator.json.JsonStructureException;
import net.ixtevia.calculator.json.Jsonable;
import net.ixtevia.calculator.number.CalculationMode;
import net.ixtevia.calculator.number.CalculatorNumber;
import net.ixtevia.calculator.number.CalculatorNumberFactory;
import net.ixtevia.jsonbuilder.JsonStreamingBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds up to TAX_NUMBERS tax rates and their labels.
 */
public class TaxConfiguration implements Jsonable {

	public static final CalculationMode TAX_RATE_CALCULATION_MODE = new CalculationMode(4, 20, true, CalculationMode.Rounding.FIVE_FOUR);
	public static final int TAX_NUMBERS = 10;

	private CalculatorNumber[] taxRates = new CalculatorNumber[TAX_NUMBERS];
	private String[] taxLabels = new String[TAX_NUMBERS];

	public TaxConfiguration()
	{
	}
	
	public void setTaxLabel(int index, String value)
	{
		// Indexes from TAX_NUMBERS upwards raise InternalError; a negative index fails at the
		// array access instead.
		if (index >= TAX_NUMBERS)
			throw new InternalError("Tax index " + index + " bigger than max taxes " + TAX_NUMBERS );
		this.taxLabels[index] = value;
	}

	public void setTaxRate(int index, CalculatorNumber value)
	{
		if (index >= TAX_NUMBERS)
			throw new InternalError("Tax index " + index + " bigger than max taxes " + TAX_NUMBERS );
		if (value != null)
		{
			if (!value.isPercentage() )
				throw new InternalError("Tax rate must be percentage");
			// The kept value is created again in TAX_RATE_CALCULATION_MODE, so every stored rate
			// uses that mode whatever mode the caller's number had.
			this.taxRates[index] = CalculatorNumberFactory.create(TAX_RATE_CALCULATION_MODE, value);
		}
		else
			this.taxRates[index] = null;
	}
	
	/**
	 * Parses a tax rate ending with a percentage sign, using the tax rate calculation mode.
	 */
	public static CalculatorNumber parseTaxRate(String numberString) 
	{
		if (numberString.length() == 0)
			throw new NumberFormatException("Number empty");
		if (numberString.charAt(numberString.length() - 1) != '%')
			throw new NumberFormatException("No percentage sign in percentage number");
		numberString = numberString.substring(0, numberString.length() - 1);
		// For "19%" the sign is stripped to "19", which is parsed in the tax-rate mode and then
		// turned into a percentage number.
		return  CalculatorNumberFactory.create(TAX_RATE_CALCULATION_MODE, numberString).percentage(TAX_RATE_CALCULATION_MODE);
	}
	
	public void setTaxRate(int index, double value)
	{
		// The double becomes a percentage number in the tax-rate mode, so it can pass the
		// percentage check in the other setTaxRate.
		CalculatorNumber number = CalculatorNumberFactory.create(TAX_RATE_CALCULATION_MODE, value).percentage(TAX_RATE_CALCULATION_MODE);
		setTaxRate(index, number);
	}

	public TaxConfiguration(JSONObject jsonObj) throws JsonStructureException, JSONException
	{
		fromJson(jsonObj);
	}
	
	public void buildJson(JsonStreamingBuilder b)
			throws IOException, JSONException
	{
		b.object();
		JsonHelper.putClassToJson(TaxConfiguration.class, b);
		Json.to(this, b);
		b.endObject();
	}

	public void fromJson(JSONObject jsonObj) throws JsonStructureException, JSONException 
	{
		Json.from(jsonObj, this);
	}
	
	protected static class Json
	{
		private static final String TAX_RATES = "taxRates";
		private static final String TAX_LABELS = "taxLabels";

		protected static void to(TaxConfiguration configuration, JsonStreamingBuilder b) throws IOException, JSONException
		{
			b.key(TAX_RATES);
			b.array();
			// One entry is written per slot, so the rates array always has TAX_NUMBERS elements,
			// with an explicit null for each unset rate.
			for (CalculatorNumber taxRate : configuration.taxRates )
			{
				if ( taxRate == null )
					b.nullValue();
				else
					taxRate.buildJson(b);
			}
			b.endArray();

			b.key(TAX_LABELS);
			b.array();
			for (String taxLabel : configuration.taxLabels )
				b.value(taxLabel);
			b.endArray();
		}
		
		protected static void from(JSONObject jsonObj, TaxConfiguration configuration) throws JsonStructureException, JSONException
		{
			JSONArray jsonTaxRates = jsonObj.getJSONArray(TAX_RATES);
			// Fresh arrays drop all earlier values, and slots beyond the length of the JSON array
			// stay null.
			configuration.taxRates= new CalculatorNumber[TAX_NUMBERS];
			for (int i = 0; i < jsonTaxRates.length(); i++)
				configuration.taxRates[i] = (CalculatorNumber) JsonHelper.createFromJson(jsonTaxRates.optJSONObject(i));
			JSONArray jsonTaxLabels = jsonObj.getJSONArray(TAX_LABELS);
			configuration.taxLabels= new String[TAX_NUMBERS]; 
			for (int i = 0; i < jsonTaxLabels.length(); i++)
				configuration.taxLabels[i] = jsonTaxLabels.isNull(i) ? null : jsonTaxLabels.optString(i);
		}
		
	}

	/**
	 * @return Label if data are set, otherwise null
	 */
	public String getTaxLabel(int taxIndex) {
		if (taxIndex >= TAX_NUMBERS)
			throw new InternalError("Tax index " + taxIndex + " bigger than max taxes " + TAX_NUMBERS );
		return this.taxLabels[taxIndex];
	}

	public CalculatorNumber getTaxRate(int taxIndex)
	{
		if (taxIndex >= TAX_NUMBERS)
			throw new InternalError("Tax index " + taxIndex + " bigger than max taxes " + TAX_NUMBERS );
		// Null when no rate has been set for this slot.
		return this.taxRates[taxIndex];
	}
}
