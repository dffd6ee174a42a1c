/*
 * Counts parentheses typed as input, capping the count at ten, and saves or restores that count as
 * JSON. buildJson writes one object holding a class marker and the count. fromJson and the JSON
 * constructor rebuild the inherited counter from the stored integer. Both directions go through
 * the nested Json helper, which holds the one key they share.
 */
package net.ixtevia.calculator;

import java.io.IOException;

import net.ixtevia.calculator.json.JsonHelper;
import net.ixtevia.calculator.json.Jsonable;
import net.ixtevia.jsonbuilder.JsonStreamingBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class InputParenthesesManager extends ParenthesesManagerWithNotification implements Jsonable {

	protected CalculatorModeManager mode;
	protected CalculatorNumberFormatter calculatorNumberFormatter = new CalculatorNumberFormatter();
	
	public static final int MAX_INPUT_PARENTHESES = 10;
	
	public InputParenthesesManager() {
	}
	
	public InputParenthesesManager(JSONObject json) throws JSONException {
		this();
		fromJson(json);
	}
	
	@Override
	public void incr()
	{
		// At ten or more the call is ignored, so a restored count above the cap is kept but never
		// grows further.
		if(getNr() >= MAX_INPUT_PARENTHESES) {
			return;
		}
		
        super.incr();
	}	

	@Override
	public void buildJson(JsonStreamingBuilder builder)
			throws IOException, JSONException {

		builder.object();

		JsonHelper.putClassToJson(InputParenthesesManager.class, builder);

		Json.to( this, builder );
		
		builder.endObject();
	}

	@Override
	public void fromJson(JSONObject json) throws JSONException {
		
    	Json.from(json, this);
	}	

	protected static class Json
	{
		private final static String NR_INPUT_PARENTHESES = "nrInputParentheses";
		
		protected static void from(JSONObject json, InputParenthesesManager inputParenthesesManager) throws JSONException
    	{
    		// Replaces the counter object rather than setting its value; getInt throws
    		// JSONException when the key is missing or not a number.
    		inputParenthesesManager.parenthesesManager = new ParenthesesManager(json.getInt(NR_INPUT_PARENTHESES));
    	}
    	
    	protected static void to (InputParenthesesManager inputParenthesesManager, JsonStreamingBuilder builder) throws IOException, JSONException
    	{
    		builder.key(NR_INPUT_PARENTHESES);
    		builder.value( inputParenthesesManager.parenthesesManager.getNr() );
    	}
	}	
}
