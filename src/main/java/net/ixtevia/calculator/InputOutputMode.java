package net.ixtevia.calculator;

import java.io.IOException;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import net.ixtevia.calculator.json.JsonHelper;
import net.ixtevia.calculator.json.Jsonable;
import net.ixtevia.jsonbuilder.JsonStreamingBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Input/Output modes.
 */
public class InputOutputMode implements Jsonable {

	/**
	 * LOCALE takes both separators from the locale captured when the instance was built.
	 */
	public static enum GroupingAndDecimalSeparator {
		/**
		 * Use the locale's grouping and decimal separator.
		 */
		LOCALE,
		
		/**
		 * Use a comma as grouping separator and a point as decimal
		 * separator.
		 */
		GROUPING_COMMA_DECIMAL_POINT,
		
		/**
		 * Use a point as grouping separator and a comma as decimal
		 * separator. 
		 */
		GROUPING_POINT_DECIMAL_COMMA,
	}
	
	protected static class Json {
		
		private static final String AUTO_INSERT_DECIMAL_POINT = "autoInsertDecimalPoint";
		private static final String GROUPING_AND_DECIMAL_SEPARATOR = "groupingAndDecimalSeparator";
		
		/**
		 * autoInsertDecimalPoint is required: getBoolean throws JSONException if it is missing or
		 * not a boolean. The separator mode is optional and keeps its current value when absent.
		 */
		protected static void from(JSONObject json, InputOutputMode inputOutputMode) throws JSONException {
			inputOutputMode.autoInsertDecimalPoint = json.getBoolean(AUTO_INSERT_DECIMAL_POINT);
			inputOutputMode.groupingAndDecimalSeparator = JsonHelper.optEnum(GroupingAndDecimalSeparator.class, json,
					GROUPING_AND_DECIMAL_SEPARATOR, inputOutputMode.groupingAndDecimalSeparator);
		}
		
		protected static void to(InputOutputMode instance, JsonStreamingBuilder builder) throws IOException, JSONException {
			builder.key(AUTO_INSERT_DECIMAL_POINT);
			builder.value(instance.autoInsertDecimalPoint);
			builder.key(GROUPING_AND_DECIMAL_SEPARATOR);
			builder.value(instance.groupingAndDecimalSeparator);
		}

	}
	
	/**
	 * Derived from locale. It is set only through setLocale, which only the constructors call,
	 * with the default locale.
	 */
	private DecimalFormatSymbols decimalFormatSymbols;
	
	private boolean autoInsertDecimalPoint = false;
	
	private Locale locale;
	
	/**
	 * Defaults to comma grouping and a point decimal separator, whatever the locale.
	 */
	private GroupingAndDecimalSeparator groupingAndDecimalSeparator =
		GroupingAndDecimalSeparator.GROUPING_COMMA_DECIMAL_POINT;
		
	/**
	 * Never reassigned in this class.
	 */
	private char COMMA = ',';
	private char POINT = '.';
	
	public InputOutputMode() {
		setLocale(Locale.getDefault());
	}
	
	public InputOutputMode(JSONObject json) throws JSONException {
		// The locale is set before fromJson, so the symbols exist when the JSON selects LOCALE.
		setLocale(Locale.getDefault());
		fromJson(json);
	}
	
	private void setLocale(Locale locale) {
		// A null locale keeps the previous locale and symbols.
		if (locale != null) {
			this.locale = locale;
			this.decimalFormatSymbols = new DecimalFormatSymbols(locale);
		}
	}
	/*
	 * (non-Javadoc)
	 * @see net.ixtevia.calculator.json.Jsonable#buildJson(net.ixtevia.jsonbuilder.JsonStreamingBuilder)
	 */
	@Override
	public void buildJson(JsonStreamingBuilder builder) throws IOException, JSONException {
		builder.object();
		JsonHelper.putClassToJson(InputOutputMode.class, builder);
		Json.to(this, builder);
		builder.endObject();
	}
	/*
	 * (non-Javadoc)
	 * @see net.ixtevia.calculator.json.Jsonable#fromJson(org.json.JSONObject)
	 */
	@Override
	public void fromJson(JSONObject json) throws JSONException {
		Json.from(json, this);
	}
	
	/**
	 * Returns the decimal separator.
	 * @return the decimal separator
	 */
	public char getDecimalSeparator() {
		// The mode must be non-null; a switch on a null enum throws NullPointerException. The
		// LOCALE branch also covers default.
		switch (groupingAndDecimalSeparator) {
		case GROUPING_COMMA_DECIMAL_POINT: return POINT;
		case GROUPING_POINT_DECIMAL_COMMA: return COMMA;
		case LOCALE:
		default:
			return decimalFormatSymbols.getDecimalSeparator();
		}
	}
	public GroupingAndDecimalSeparator getGroupingAndDecimalSeparator() {
		return groupingAndDecimalSeparator;
	}

	/**
	 * Returns the grouping separator.
	 * @return the grouping separator
	 */
	public char getGroupingSeparator() {
		switch (groupingAndDecimalSeparator) {
		case GROUPING_COMMA_DECIMAL_POINT: return COMMA;
		case GROUPING_POINT_DECIMAL_COMMA: return POINT;
		case LOCALE:
		default:
			return decimalFormatSymbols.getGroupingSeparator();
		}
	}

	public Locale getLocale() {
		return locale;
	}
	
	/**
	 * Returns true if automatic decimal point insertion is enabled and false otherwise.
	 * By default, automatic decimal point insertion is disabled. 
	 * @return true if automatic decimal point insertion is enabled and false otherwise
	 */
	public boolean isAutoInsertDecimalPoint() {
		return autoInsertDecimalPoint;
	}
	
	/**
	 * Automatically insert the decimal point when entering values when
	 * enabled.
	 * @param autoInsertDecimalPoint automatically insert decimal point
	 * when entering values when true, don't auto insert when false
	 */
	public void setAutoInsertDecimalPoint(boolean autoInsertDecimalPoint) {
		this.autoInsertDecimalPoint = autoInsertDecimalPoint;
	}
	
	/**
	 * Sets the grouping and decimal separator mode.
	 * @param groupingAndDecimalSeparator the grouping and decimal separator mode.
	 */
	public void setGroupingAndDecimalSeparator(GroupingAndDecimalSeparator groupingAndDecimalSeparator) {
		// Only stores the mode. Observers are notified by CalculatorModeManager, not here.
		this.groupingAndDecimalSeparator = groupingAndDecimalSeparator;
	}
	
}
