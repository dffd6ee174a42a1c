/*
 * Holds the settings for decimal arithmetic and turns them into a MathContext with a matching
 * RoundingMode. The settings are decimal places, precision, rounding and whether fixed-point
 * arithmetic is on. For JSON, buildJson opens an object, writes "_class" through JsonHelper and
 * leaves the fields to the nested Json class. Json.from serves both the JSONObject constructor and
 * fromJson. When fixed-point arithmetic is off, only that flag is written and read, and equals and
 * hashCode treat all such modes as one.
 */
package net.ixtevia.calculator.number;

import java.io.IOException;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Objects;

import net.ixtevia.calculator.json.JsonHelper;
import net.ixtevia.calculator.json.Jsonable;
import net.ixtevia.jsonbuilder.JsonStreamingBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 *   This class specifies the parameters taken into account when building a
 *   {@link MathContext}.
 * </p>
 * <p>
 *   By default the following configuration is created:
 * </p>
 * <ul>
 *   <li>decimal places: 2</li>
 *   <li>precision: 20</li>
 *   <li>fixed point arithmetic: true</li>
 *   <li>
 *     rounding mode: FIVE_FOUR
 *     <ul>
 *       <li>DOWN: RoundingMode.DOWN for negative AND positive</li>
 *       <li>FIVE_FOUR: Rounds .5 upwards (RoundingMode: HALF_UP)</li>
 *       <li>UP: RoundingMode.UP for negative AND positive</li>
 *    </ul>
 *  </li>
 * </ul>
 */
public class CalculationMode implements Jsonable {
	/**
	 * getRoundingMode maps these values to RoundingMode. FIVE_FOUR rounds a final 5 away from
	 * zero: to two places, 2.345 becomes 2.35 and -2.345 becomes -2.35.
	 */
	public enum Rounding {
		DOWN,
		FIVE_FOUR,
		UP
	}

	private int decimalPlaces = 2;
	private int precision = 20;
	private boolean fixedPointArithmetic = true;
	private Rounding rounding = Rounding.FIVE_FOUR;

	public CalculationMode() {
	}

	public CalculationMode(CalculationMode other) {
		this.decimalPlaces = other.decimalPlaces;
		this.precision = other.precision;
		this.fixedPointArithmetic = other.fixedPointArithmetic;
		this.rounding = other.rounding;
	}

	/**
	 * Decimal places and precision keep their defaults of 2 and 20.
	 */
	public CalculationMode(boolean fixedPointArithmetic, Rounding rounding) {
		this.fixedPointArithmetic = fixedPointArithmetic;
		this.rounding = rounding;
	}

	/**
	 * Field initializers run before fromJson. If the JSON has fixedPointArithmetic false, the
	 * other fields keep their defaults because they are not read.
	 */
	public CalculationMode(JSONObject json) throws JSONException {
		super();
		fromJson(json);
	}

	public CalculationMode(int decimalPlaces, int precision, boolean fixedPointArithmetic, Rounding rounding) {
		this.decimalPlaces = decimalPlaces;
		this.precision = precision;
		this.fixedPointArithmetic = fixedPointArithmetic;
		this.rounding = rounding;
	}

	@Override
	public void buildJson(JsonStreamingBuilder json) throws IOException, JSONException {
		json.object();
		JsonHelper.putClassToJson(CalculationMode.class, json);
		Json.to(this, json);
		json.endObject();
	}

	@Override
	public boolean equals(Object other) {
		// Two modes with fixed-point arithmetic off are equal whatever their other fields, for
		// example decimal places 2 and 5. A fixed-point mode equals only another fixed-point mode
		// with the same places, precision and rounding. The instanceof test also makes null
		// unequal.
		if(!(other instanceof CalculationMode)) return false;
		CalculationMode otherMode = (CalculationMode)other;
		if (fixedPointArithmetic) {
			if (otherMode.fixedPointArithmetic == true &&
				this.decimalPlaces == otherMode.decimalPlaces &&
				this.precision == otherMode.precision &&
				this.rounding == otherMode.rounding) return true;
			else return false;
		}
		else {
			return !otherMode.fixedPointArithmetic;
		}
	}

	@Override
	public int hashCode() {
		// floating point modes are all equal, fixed point modes differ in decimal places, precision and rounding
		return fixedPointArithmetic ? Objects.hash(decimalPlaces, precision, rounding) : 0;
	}

	@Override
	public void fromJson(JSONObject json) throws JSONException {
		Json.from(json, this);
	}

	public int getDecimalPlaces() {
		return decimalPlaces;
	}

	/**
	 * Null means there is no fixed-point context. Decimal places do not enter the result, only
	 * precision and rounding; the defaults give 20 significant digits with HALF_UP.
	 */
	public MathContext getMathContext() {
		if (!fixedPointArithmetic) return null;
		return (new MathContext(precision, getRoundingMode()));
	}

	public int getPrecision() {
		return precision;
	}

	public Rounding getRounding() {
		return rounding;
	}

	/**
	 * DOWN and UP act on the magnitude, so negative values also round toward and away from zero.
	 * For example, -1.25 to one place becomes -1.2 with DOWN and -1.3 with UP.
	 */
	public RoundingMode getRoundingMode() {
		if (rounding == null) return null;
		switch (rounding) {
		case DOWN: return  RoundingMode.DOWN;
		case FIVE_FOUR: return RoundingMode.HALF_UP;
		case UP: return RoundingMode.UP;
		default: return null;
		}
	}

	public boolean isFixedPointArithmetic() {
		return fixedPointArithmetic;
	}

	public void setDecimalPlaces(int decimalPlaces) {
		this.decimalPlaces = decimalPlaces;
	}

	public void setFixedPointArithmetic(boolean fixedPointArithmetic) {
		this.fixedPointArithmetic = fixedPointArithmetic;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public void setRounding(Rounding rounding) {
		this.rounding = rounding;
	}

	protected static class Json {
		private static final String DECIMAL_PLACES = "decimalPlaces";
		private static final String FIXED_POINT_ARITHMETIC = "fixedPointArithmetic";
		private static final String PRECISION = "precision";
		private static final String ROUNDING = "rounding";

		/**
		 * Reads the flag first and the other fields only when it is true, matching the order of
		 * to. Places and precision are then required, and getInt throws if either is missing. A
		 * missing or null rounding leaves rounding null.
		 */
		protected static void from(JSONObject json, CalculationMode calculationMode) throws JSONException {
			calculationMode.fixedPointArithmetic = json.getBoolean(FIXED_POINT_ARITHMETIC);
			if (calculationMode.fixedPointArithmetic) {
				calculationMode.decimalPlaces = json.getInt(DECIMAL_PLACES);
				calculationMode.precision = json.getInt(PRECISION);
				calculationMode.rounding = JsonHelper.optEnum(Rounding.class, json, ROUNDING, null);
			}
		}

		/**
		 * Writes the same keys that from reads. For floating-point modes, places, precision and
		 * rounding are left out, so their current values are not stored.
		 */
		protected static void to(CalculationMode calculationMode, JsonStreamingBuilder json) throws IOException, JSONException {
			json.key(FIXED_POINT_ARITHMETIC);
			json.value(calculationMode.fixedPointArithmetic);
			if (calculationMode.fixedPointArithmetic) {
				json.key(DECIMAL_PLACES);
				json.value(calculationMode.decimalPlaces);
				json.key(PRECISION);
				json.value(calculationMode.precision);
				json.key(ROUNDING);
				json.value(calculationMode.rounding);
			}
		}
	}
}
