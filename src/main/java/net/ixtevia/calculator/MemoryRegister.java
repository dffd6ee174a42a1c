/*
 * Holds a memory total that numbers are added to or subtracted from, using the calculation mode
 * current at each call. Both the stored and the incoming number are adjusted to that mode before
 * they are combined. An empty memory starts from the incoming number, so subtracting 3 from empty
 * memory stores -3. Results go through the inherited setValue. Only the class marker and the base
 * Register fields are serialized.
 */
package net.ixtevia.calculator;

import java.io.IOException;

import net.ixtevia.calculator.json.JsonHelper;
import net.ixtevia.calculator.number.CalculationMode;
import net.ixtevia.calculator.number.CalculatorNumber;
import net.ixtevia.jsonbuilder.JsonStreamingBuilder;

import org.json.JSONException;

public class MemoryRegister extends Register {
	public MemoryRegister(CalculatorInterface calculator) {
		super(calculator);
	}

	public void add(CalculatorNumber number) {
		CalculationMode calculationMode = mode.getCalculationMode();
		CalculatorNumber newValue;
		if (isEmpty()) {
			newValue = number.adjustNumber(calculationMode);
		} else {
			newValue = value.adjustNumber(calculationMode).add(
					number.adjustNumber(calculationMode), calculationMode);
		}
		setValue(newValue);
	}
	
	public void subtract(CalculatorNumber number) {
		CalculationMode calculationMode = mode.getCalculationMode();
		CalculatorNumber newValue;
		if (isEmpty()) {
			newValue = number.adjustNumber(calculationMode).negate(calculationMode);
		} else {
			newValue = value.adjustNumber(calculationMode).subtract(
					number.adjustNumber(calculationMode), calculationMode);
		}
		setValue(newValue);
	}	
	
	@Override
	public void buildJson(JsonStreamingBuilder builder)
			throws IOException, JSONException {

		builder.object();

		JsonHelper.putClassToJson(MemoryRegister.class, builder);
		
		Register.Json.to( this, builder );
		
		builder.endObject();
	}
}
