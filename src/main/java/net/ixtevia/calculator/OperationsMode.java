/*
 * Holds one OrderOfOperations setting, STANDARD unless another is given, and saves and restores it
 * as JSON under the key "orderOfOperations", next to a class marker written by JsonHelper. The
 * JSON constructor reads the setting straight from an object in that format, through
 * JsonHelper.getEnum.
 */
package net.ixtevia.calculator;

import java.io.IOException;

import net.ixtevia.calculator.json.JsonHelper;
import net.ixtevia.calculator.json.Jsonable;
import net.ixtevia.jsonbuilder.JsonStreamingBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class OperationsMode implements Jsonable {
	
	public enum OrderOfOperations {
		NO,
		STANDARD
	}

	private OrderOfOperations orderOfOperations = OrderOfOperations.STANDARD;
	
	public OperationsMode() {
		this(OrderOfOperations.STANDARD);
	}

	public OperationsMode(OrderOfOperations orderOfOperations) {
		this.orderOfOperations = orderOfOperations;
	}	
	
	public OrderOfOperations getOrderOfOperations() {
		return orderOfOperations;
	}

	public OperationsMode(JSONObject json) throws JSONException {
		fromJson(json);
	}	

	@Override
	public void buildJson(JsonStreamingBuilder builder)
			throws IOException, JSONException {

		builder.object();

		JsonHelper.putClassToJson(OperationsMode.class, builder);

		Json.to( this, builder );
		
		builder.endObject();
	}

	@Override
	public void fromJson(JSONObject json) throws JSONException {
		
    	Json.from(json, this);
	}

	protected static class Json
	{
		private final static String ORDER_OF_OPERATIONS = "orderOfOperations";
		
		protected static void from(JSONObject json, OperationsMode mode) throws JSONException
    	{
			// The enum is looked up by the stored key, so a renamed constant in OrderOfOperations
			// would no longer match state saved before the rename.
			mode.orderOfOperations = JsonHelper.getEnum(OrderOfOperations.class, json, ORDER_OF_OPERATIONS);
    	}
    	
    	protected static void to(OperationsMode mode, JsonStreamingBuilder builder) throws IOException, JSONException
    	{
    		builder.key( ORDER_OF_OPERATIONS );
    		builder.value( mode.orderOfOperations );
    	}
	}
	
}
