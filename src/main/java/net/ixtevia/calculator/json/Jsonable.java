/*
 * Two-way JSON contract: buildJson streams an object's state into a JsonStreamingBuilder, and
 * fromJson restores that state from a parsed JSONObject.
 */
package net.ixtevia.calculator.json;

import java.io.IOException;

import net.ixtevia.jsonbuilder.JsonStreamingBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public interface Jsonable {
	public abstract void buildJson(JsonStreamingBuilder json) throws IOException, JSONException;

	/**
	 * Structural problems surface as JsonStructureException or a subclass, separately from
	 * org.json's own JSONException.
	 */
	public abstract void fromJson(JSONObject json) throws JsonStructureException, JSONException;
}
