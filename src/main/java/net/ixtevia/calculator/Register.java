package net.ixtevia.calculator;

import java.io.IOException;
import java.util.Observable;

import net.ixtevia.calculator.json.JsonHelper;
import net.ixtevia.calculator.json.JsonStructureException;
import net.ixtevia.calculator.json.Jsonable;
import net.ixtevia.calculator.number.CalculatorNumber;
import net.ixtevia.calculator.number.CalculatorNumberFactory;
import net.ixtevia.jsonbuilder.JsonStreamingBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class Register extends Observable implements Jsonable {

	protected static class Json {

		private static final String VALUE = "value";
		
		protected static void from(JSONObject json, Register register) throws JsonStructureException, JSONException {
			register.value = (CalculatorNumber)JsonHelper.createFromJson(json.optJSONObject(VALUE));			
		}

		protected static void to(Register register, JsonStreamingBuilder jw) throws IOException, JSONException {
			jw.key(VALUE);
			CalculatorNumber value_ = register.value;
			if(value_ == null){
				jw.nullValue();
			} else {
				value_.buildJson(jw);
			}
		}
	}

	protected CalculatorNumberFormatter calculatorNumberFormatter = new CalculatorNumberFormatter();

	protected CalculatorModeManager mode;

	protected CalculatorNumber value;

	public Register(CalculatorInterface calculator){
		super();		
		this.mode = calculator.getMode();
	}
	
	public Register(CalculatorModeManager mode) {
		super();
		this.mode = mode;
	}

	@Override
	public void buildJson(JsonStreamingBuilder jw) throws IOException, JSONException {
		jw.object();
		JsonHelper.putClassToJson(Register.class, jw);
		Json.to(this, jw);
		jw.endObject();
	}
	
	/**
	 * Clears the value to null and notifies the observers.
	 */
	public void clear() {
		clearInternal();
		setChanged();
		notifyObservers();
	}

	protected void clearInternal() {
		value = null;
	}

	@Override
	public void fromJson(JSONObject json) throws JsonStructureException,
			JSONException {
		Json.from(json, this);
		
	}

	/**
	 * WARNING: The returned internal value object is mutable but you should treat it immutable! The returned internal
	 * value is only for reporting out the actual value and the references are after the call immediately orphaned.
	 * In case the object cannot be null you can use {@link Register#getValueOrZero()}
	 */
	public CalculatorNumber getValue() {
		return value;
	}
	
	public String getValueAsString(){
		final CalculatorNumber value_ = getValueOrZero();		
		return calculatorNumberFormatter.format(value_, mode.getPrecision(), mode.getInputOutputMode());
	}

	public CalculatorNumber getValueOrZero() {
		final CalculatorNumber value_ = getValue();
		return value_ == null ? CalculatorNumberFactory.createZero(mode.getCalculationMode()) : value_;
	}
	
	public boolean isEmpty(){
		return value == null;
	}

	public void setValue(CalculatorNumber value) {
		this.value = value;
		setChanged();
		notifyObservers();
	}

	/**
	 * In case we are switching the modes and we actually have a value so something in the inputRegister then switch
	 * also that value
	 */
	void switchMode() {
		if (value != null) {
			value = CalculatorNumberFactory.create(mode.getCalculationMode(), value);
		}
		setChanged();
		notifyObservers();
	}
}
