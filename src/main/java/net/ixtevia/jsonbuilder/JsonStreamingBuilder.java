/*
 * Checks the order of JSON-building calls against a stack of states, one entry per open object or
 * array, while abstract handle methods left to subclasses produce the actual output. Each public
 * call peeks at the top state, throws IllegalStateException if the call is not allowed there,
 * calls the matching handler, and then pokes, pushes or pops the stack. The top-level container is
 * recorded in mainState, which allows only one root per builder, and result becomes available once
 * the stack is empty again. For example, object, key, value, endObject moves the stack from empty
 * through OBJECT, OBJECT_KEY and OBJECT_VALUE back to empty.
 */
package net.ixtevia.jsonbuilder;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;

/**
 * <p>
 * <b>Class:</b> JsonStreamingBuilder<br/>
 * Builds JSON step by step and checks that the calls form a valid structure.
 * </p>
 *
 */
public abstract class JsonStreamingBuilder {

	/**
	 * A list-backed stack whose peek returns null when empty; the builder reads that null as no
	 * container being open.
	 */
	static class Stack<T> {
		private List<T> stack = new ArrayList<T>();

		public boolean isEmpty() {
			return stack.size() == 0;
		}

		public T peek() {
			if (isEmpty()) {
				return null;
			}
			return stack.get(stack.size() - 1);
		}

		/** Modifies the top of the stack instead of pushing a new element */
		public void poke(T object) {
			if (isEmpty()) {
				throw new IllegalStateException("Can not poke on empty stack.");
			}
			stack.set(stack.size() - 1, object);
		}

		public T pop() {
			if (isEmpty()) {
				throw new IllegalStateException("Can not pop from empty stack.");
			}
			T object = stack.get(stack.size() - 1);
			stack.remove(stack.size() - 1);
			return object;
		}

		public void push(T object) {
			stack.add(object);
		}

		public int size() {
			return stack.size();
		}

	}

	/**
	 * OBJECT and ARRAY mark a container with nothing in it yet, OBJECT_KEY a key awaiting its
	 * value, and OBJECT_VALUE and ARRAY_VALUE a container with at least one completed entry.
	 */
	protected enum State {
		EMPTY, OBJECT, OBJECT_KEY, OBJECT_VALUE, ARRAY, ARRAY_VALUE
	}

	/**
	 * Shared by all builders, which is why toISO8601Date locks on it.
	 */
	private static final DateFormat ISO8601_DATE_FORMAT;

	static {
		TimeZone TZ_UTC = TimeZone.getTimeZone("UTC"); // "tz database" name like "America/Los_Angeles"
		ISO8601_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"); // Quoted "Z" to indicate UTC, no timezone offset
		ISO8601_DATE_FORMAT.setTimeZone(TZ_UTC);
	}

	Stack<State> stateStack = new Stack<JsonStreamingBuilder.State>();

	/**
	 * Set by the first top-level object or array and not cleared in this class, so a builder
	 * produces a single root.
	 */
	State mainState = null;

	/**
	 * Put a value.
	 *
	 * @param value
	 * @return
	 * @throws JSONException
	 */
	public JsonStreamingBuilder value(double value) throws IOException, JSONException {
		// Each value method follows the same three steps: reject a misplaced value, write it
		// through the handler, then mark the enclosing container as holding a value.
		checkValueState();
		handleValue(value);
		handleValueState();
		return this;
	}

	/**
	 * Put a value.
	 *
	 * @param value
	 * @return
	 * @throws JSONException
	 */
	public JsonStreamingBuilder value(int value) throws IOException, JSONException {
		checkValueState();
		handleValue(value);
		handleValueState();
		return this;
	}

	/**
	 * Put a value.
	 *
	 * @param value
	 * @return
	 * @throws JSONException
	 */
	public JsonStreamingBuilder value(long value) throws IOException, JSONException {
		checkValueState();
		handleValue(value);
		handleValueState();
		return this;
	}

	/**
	 * Put a value.
	 *
	 * @param value
	 * @return
	 * @throws JSONException
	 */
	public JsonStreamingBuilder value(Enum<?> value) throws IOException, JSONException {
		checkValueState();
		// A null enum is written as JSON null; otherwise its toString text is written as a string.
		if (value == null) {
			handleNullValue();
		} else {
			handleValue(value.toString());
		}
		handleValueState();
		return this;
	}

	/**
	 * Put a value.
	 *
	 * @param value
	 * @return
	 * @throws JSONException
	 */
	public JsonStreamingBuilder value(String value) throws IOException, JSONException {
		checkValueState();
		if (value == null) {
			handleNullValue();
		} else {
			handleValue(value);
		}
		handleValueState();
		return this;
	}

	/**
	 * Put a value.
	 *
	 * @param value
	 * @return
	 * @throws JSONException
	 */
	public JsonStreamingBuilder value(Date value) throws IOException, JSONException {
		checkValueState();
		if (value == null) {
			handleNullValue();
		} else {
			// Dates are written as UTC strings with millisecond precision and a literal Z.
			handleValue(toISO8601Date(value));
		}
		handleValueState();
		return this;
	}

	/**
	 * Put a value.
	 *
	 * @param value
	 * @return
	 * @throws JSONException
	 */
	public JsonStreamingBuilder value(boolean value) throws IOException, JSONException {
		checkValueState();
		handleValue(value);
		handleValueState();
		return this;
	}

	/**
	 * Convert a date to an ISO 8601 compatible string.
	 *
	 * @param value
	 * @return
	 */
	public static String toISO8601Date(Date value) {
		// Null passes through as null, though value(Date) has already turned null into a JSON
		// null.
		if (value == null) {
			return null;
		}
		synchronized (ISO8601_DATE_FORMAT) { // SimpleDateFormat is not thread safe
			return ISO8601_DATE_FORMAT.format(value);
		}
	}

	/**
	 * Start a new json array.
	 *
	 * @return
	 * @throws JSONException
	 */
	public JsonStreamingBuilder array() throws IOException, JSONException {
		State currentState = stateStack.peek();
		// An array may open at top level, as an object member after a key, or as an array element;
		// a just-opened object with no key, or one whose last member is complete, rejects it.
		if (currentState != null
				&& State.OBJECT_KEY != currentState
				&& State.ARRAY != currentState
				&& State.ARRAY_VALUE != currentState) {
			throw new IllegalStateException("array called without an object or array, current state (" + currentState + ")");
		}
		if (currentState == null) {
			// A second top-level container is refused here, even after the first has closed.
			if (mainState != null) {
				throw new IllegalStateException("Only one main object or array allowed in stream");
			}
			mainState = State.ARRAY;
		}
		handleArray();
		// The parent is updated before the new array is pushed, so once endArray pops back to it,
		// it already shows a completed entry.
		if (State.OBJECT_KEY == currentState) {
			stateStack.poke(State.OBJECT_VALUE);
		}
		if (State.ARRAY == currentState) {
			stateStack.poke(State.ARRAY_VALUE);
		}
		stateStack.push(State.ARRAY);
		return this;
	}

	protected abstract void handleArray() throws IOException, JSONException;

	protected abstract void handleEndArray() throws IOException;

	protected abstract void handleEndObject() throws IOException;

	protected abstract void handleKey(String key) throws IOException;

	protected abstract void handleNullValue() throws IOException, JSONException;

	protected abstract void handleObject() throws IOException, JSONException;

	protected abstract Object handleResult();

	protected abstract void handleValue(double value) throws IOException, JSONException;

	protected abstract void handleValue(int value) throws IOException, JSONException;

	protected abstract void handleValue(long value) throws IOException, JSONException;

	protected abstract void handleValue(String value) throws IOException, JSONException;

	protected abstract void handleValue(boolean value) throws IOException, JSONException;

	protected void checkValueState() {
		State currentState = stateStack.peek();
		// Values are never allowed at top level, so a bare scalar cannot be the root.
		if (currentState == null) {
			throw new IllegalStateException("value called without an object");
		}
		if (State.OBJECT_KEY != currentState
				&& State.ARRAY != currentState
				&& State.ARRAY_VALUE != currentState) {
			throw new IllegalStateException("Value can only be put to an object after key or to an array, current state ("
					+ currentState + ")");
		}
	}

	/**
	 * End a json array.
	 *
	 * @return
	 * @throws IOException
	 */
	public JsonStreamingBuilder endArray() throws IOException {
		State currentState = stateStack.peek();
		if (currentState == null) {
			throw new IllegalStateException("endArray called without an array");
		}
		// An empty array, still in state ARRAY, may be closed.
		if (State.ARRAY != currentState && State.ARRAY_VALUE != currentState) {
			throw new IllegalStateException("endArray called without an array, current state (" + currentState + ")");
		}
		handleEndArray();
		stateStack.pop();
		return this;
	}

	/**
	 * End a json object.
	 *
	 * @return
	 * @throws IOException
	 */
	public JsonStreamingBuilder endObject() throws IOException {
		State currentState = stateStack.peek();
		if (currentState == null) {
			throw new IllegalStateException("endObject called without an object");
		}
		// An object still waiting for a value after a key (OBJECT_KEY) cannot be closed; an empty
		// one can.
		if (State.OBJECT != currentState && State.OBJECT_VALUE != currentState) {
			throw new IllegalStateException("endObject called without an object, current state (" + currentState + ")");
		}
		handleEndObject();
		stateStack.pop();
		return this;
	}

	protected void handleValueState() {
		State currentState = stateStack.peek();
		// Relies on checkValueState having passed: the only other states left are ARRAY and
		// ARRAY_VALUE, and both become ARRAY_VALUE.
		if (State.OBJECT_KEY == currentState) {
			stateStack.poke(State.OBJECT_VALUE);
		} else {
			stateStack.poke(State.ARRAY_VALUE);
		}
	}

	/**
	 * Put a key here.
	 *
	 * @param key
	 * @return
	 * @throws IOException
	 */
	public JsonStreamingBuilder key(String key) throws IOException {
		State currentState = stateStack.peek();
		if (currentState == null) {
			throw new IllegalStateException("key(\"" + key + "\") called without an object");
		}
		// Two keys in a row fail here, since the first leaves the state at OBJECT_KEY.
		if (State.OBJECT != currentState && State.OBJECT_VALUE != currentState) {
			throw new IllegalStateException("Key: \"" + key + "\" can only be put to an object"
					+ ", current state (" + currentState + ")");
		}
		handleKey(key);
		stateStack.poke(State.OBJECT_KEY);
		return this;
	}

	/**
	 * Put a null value.
	 *
	 * @return
	 * @throws JSONException
	 */
	public JsonStreamingBuilder nullValue() throws IOException, JSONException {
		checkValueState();
		handleNullValue();
		handleValueState();
		return this;
	}

	/**
	 * Start a new json object.
	 *
	 * @return
	 * @throws JSONException
	 */
	public JsonStreamingBuilder object() throws IOException, JSONException {
		State currentState = stateStack.peek();
		// Same placement rules and parent update as array.
		if (currentState != null
				&& State.OBJECT_KEY != currentState
				&& State.ARRAY != currentState
				&& State.ARRAY_VALUE != currentState) {
			throw new IllegalStateException("object called without an object, current state (" + currentState + ")");
		}
		if (currentState == null) {
			if (mainState != null) {
				throw new IllegalStateException("Only one main object or array allowed in stream");
			}
			mainState = State.OBJECT;
		}
		handleObject();
		if (State.OBJECT_KEY == currentState) {
			stateStack.poke(State.OBJECT_VALUE);
		}
		if (State.ARRAY == currentState) {
			stateStack.poke(State.ARRAY_VALUE);
		}
		stateStack.push(State.OBJECT);
		return this;
	}

	/**
	 * After object / array is closed, you can get the result.
	 *
	 * @return
	 */
	public Object result() {
		State currentState = stateStack.peek();
		// Any container still open blocks the result; an untouched builder has an empty stack but
		// no mainState and fails the second check.
		if (currentState != null) {
			throw new IllegalStateException("Not yet completed, current state (" + currentState + ")");
		}
		if (mainState == null) {
			throw new IllegalStateException("Nothing created");
		}
		return handleResult();
	}

}
