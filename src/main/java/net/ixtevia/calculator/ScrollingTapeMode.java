/*
 * Holds one display setting for the scrolling tape, whether interim results of operator precedence
 * are shown, and round-trips it through JSON. buildJson writes the class marker and the setting's
 * key inside one object; fromJson reads the same key back through the nested Json helper, which
 * keeps the key name in one place for both directions. Instances start with DISPLAY unless given
 * another value.
 */
package net.ixtevia.calculator;

import java.io.IOException;

import net.ixtevia.calculator.json.JsonHelper;
import net.ixtevia.calculator.json.Jsonable;
import net.ixtevia.jsonbuilder.JsonStreamingBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class ScrollingTapeMode implements Jsonable {

	public enum InterimResultOpPrecedenceDisplay {
		NO_DISPLAY, // interim operator results will not be displayed
		DISPLAY;// interim operator results will be displayed
	}


	protected static class Json {

		private static final String INTERIM_RESULT_OP_PRECEDENCE_DISPLAY = "interimResultOpPrecedenceDisplay";

		/**
		 * Reads back the value that to writes, under the same key.
		 */
		protected static void from(JSONObject json, ScrollingTapeMode scrollingTapeMode) throws JSONException {
			scrollingTapeMode.interimResultOpPrecedenceDisplay = JsonHelper
					.getEnum(InterimResultOpPrecedenceDisplay.class, json, INTERIM_RESULT_OP_PRECEDENCE_DISPLAY);
		}

		protected static void to(ScrollingTapeMode scrollingTapeMode, JsonStreamingBuilder jw) throws IOException, JSONException {
			jw.key(INTERIM_RESULT_OP_PRECEDENCE_DISPLAY);
			jw.value(scrollingTapeMode.interimResultOpPrecedenceDisplay);
		}
	}

	/**
	 * Whether interim results of operator precedence are displayed
	 */
	private InterimResultOpPrecedenceDisplay interimResultOpPrecedenceDisplay;


	public ScrollingTapeMode() {
		// The no-argument form shows interim results by default.
		this(InterimResultOpPrecedenceDisplay.DISPLAY);
	}

	/**
	 * Creates the mode from its JSON form.
	 * 
	 * @param json
	 * @throws JSONException
	 */
	public ScrollingTapeMode(JSONObject json) throws JSONException {
		// The default is set before reading, so the field holds DISPLAY until fromJson assigns it;
		// whatever JsonHelper.getEnum returns then replaces it.
		interimResultOpPrecedenceDisplay = InterimResultOpPrecedenceDisplay.DISPLAY;
		fromJson(json);
	}

	public ScrollingTapeMode(InterimResultOpPrecedenceDisplay interimResultOpPrecedenceDisplay) {
		super();
		this.interimResultOpPrecedenceDisplay = interimResultOpPrecedenceDisplay;
	}

	@Override
	public void buildJson(JsonStreamingBuilder jw) throws IOException, JSONException {
		jw.object();
		JsonHelper.putClassToJson(ScrollingTapeMode.class, jw);
		Json.to(this, jw);
		jw.endObject();
	}

	@Override
	public void fromJson(JSONObject json) throws JSONException {
		Json.from(json, this);
	}

	public InterimResultOpPrecedenceDisplay getInterimResultOpPrecedenceDisplay() {
		return interimResultOpPrecedenceDisplay;
	}

}
