/*
 * Turns the builder's streaming events into an org.json tree. Under an object key, each value or
 * new container is put into the innermost JSONObject with the pending key; otherwise it is
 * appended to the innermost JSONArray. Opened containers are pushed onto jsonStack and popped by
 * end events. A container opened with a null state becomes the root that handleResult returns.
 */
package net.ixtevia.jsonbuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * <b>Class:</b> JsonStreamingBuilder2JsonOrg<br/>
 * Builds the result as JSONObject or JSONArray (org.json)<br/>
 * </p>
 *
 */
public class JsonStreamingBuilder2JsonOrg extends JsonStreamingBuilder {

	/**
	 * Root containers; handleResult prefers the object when both are set.
	 */
	protected JSONObject mainJsonObject;
	protected JSONArray mainJsonArray;
	/**
	 * Open containers with the innermost on top; the handlers' casts rely on the top matching the
	 * current state.
	 */
	protected Stack<Object> jsonStack = new Stack<Object>();
	/**
	 * Pending member name from handleKey, cleared once a value or container uses it.
	 */
	protected String key;

	@Override
	protected void handleValue(double value) throws JSONException {
		// Any state other than OBJECT_KEY is treated as array context, so the top is cast to
		// JSONArray.
		State currentState = stateStack.peek();
		if (State.OBJECT_KEY == currentState) {
			((JSONObject) jsonStack.peek()).put(key, value);
			key = null;
		} else {
			((JSONArray) jsonStack.peek()).put(value);
		}
	}

	@Override
	protected void handleValue(int value) throws JSONException {
		State currentState = stateStack.peek();
		if (State.OBJECT_KEY == currentState) {
			((JSONObject) jsonStack.peek()).put(key, value);
			key = null;
		} else {
			((JSONArray) jsonStack.peek()).put(value);
		}
	}

	@Override
	protected void handleValue(long value) throws JSONException {
		State currentState = stateStack.peek();
		if (State.OBJECT_KEY == currentState) {
			((JSONObject) jsonStack.peek()).put(key, value);
			key = null;
		} else {
			((JSONArray) jsonStack.peek()).put(value);
		}
	}

	@Override
	protected void handleValue(String value) throws JSONException {
		State currentState = stateStack.peek();
		if (State.OBJECT_KEY == currentState) {
			((JSONObject) jsonStack.peek()).put(key, value);
			key = null;
		} else {
			((JSONArray) jsonStack.peek()).put(value);
		}
	}

	@Override
	protected void handleValue(boolean value) throws JSONException {
		State currentState = stateStack.peek();
		if (State.OBJECT_KEY == currentState) {
			((JSONObject) jsonStack.peek()).put(key, value);
			key = null;
		} else {
			((JSONArray) jsonStack.peek()).put(value);
		}
	}

	@Override
	protected void handleArray() throws JSONException {
		JSONArray newArray = new JSONArray();
		State currentState = stateStack.peek();
		// A null state means nothing is open yet, so the new array becomes the root and has no
		// parent.
		if (currentState == null) {
			mainJsonArray = newArray;
		} else if (State.OBJECT_KEY == currentState) {
			((JSONObject) jsonStack.peek()).put(key, newArray);
			key = null;
		} else {
			((JSONArray) jsonStack.peek()).put(newArray);
		}
		// Pushed in every case so later values nest inside it until handleEndArray pops it.
		jsonStack.push(newArray);
	}

	@Override
	protected void handleEndArray() {
		jsonStack.pop();
	}

	@Override
	protected void handleEndObject() {
		jsonStack.pop();
	}

	@Override
	protected void handleKey(String key) {
		this.key = key;
	}

	@Override
	protected void handleNullValue() throws JSONException {
		State currentState = stateStack.peek();
		if (State.OBJECT_KEY == currentState) {
			((JSONObject) jsonStack.peek()).put(key, JSONObject.NULL);
			key = null;
		} else {
			((JSONArray) jsonStack.peek()).put(JSONObject.NULL);
		}
	}

	@Override
	protected void handleObject() throws JSONException {
		JSONObject newObject = new JSONObject();
		State currentState = stateStack.peek();
		if (currentState == null) {
			mainJsonObject = newObject;
		} else if (State.OBJECT_KEY == currentState) {
			((JSONObject) jsonStack.peek()).put(key, newObject);
			key = null;
		} else {
			((JSONArray) jsonStack.peek()).put(newObject);
		}
		jsonStack.push(newObject);
	}

	@Override
	protected Object handleResult() {
		// With neither root set, this returns null.
		if (mainJsonObject != null) {
			return mainJsonObject;
		}
		return mainJsonArray;
	}

	@Override
	public Object result() {
		return super.result();
	}

}
