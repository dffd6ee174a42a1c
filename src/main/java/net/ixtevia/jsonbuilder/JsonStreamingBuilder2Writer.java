/*
 * Streams JSON text into a Writer as the base builder calls its handle methods, collecting
 * characters in a fixed-size char buffer that is passed on to the writer when full and when an
 * array or object closes with one entry on the state stack. Each value handler peeks at the shared
 * state stack to decide whether a comma must come first. Keys and string values go through
 * bufferedQuote for escaping. The result is the writer given to the constructor.
 */
package net.ixtevia.jsonbuilder;

import java.io.IOException;
import java.io.Writer;

public class JsonStreamingBuilder2Writer extends JsonStreamingBuilder {

	static class WriteBuffer {

		static final int WRITE_BUFFER_SIZE = 4096;

		Writer writer;
		char[] buffer = new char[WRITE_BUFFER_SIZE];
		int nrChars = 0;

		WriteBuffer(Writer writer) {
			this.writer = writer;
		}

		void write(char value) throws IOException {
			// The buffer is drained before a write when full, so the index never runs past the
			// array; characters written after the last flush stay here until flush is called.
			if (nrChars >= WRITE_BUFFER_SIZE) {
				flush();
			}
			buffer[nrChars] = value;
			nrChars++;
		}

		void write(String value) throws IOException {
			int length = value.length();
			for (int i = 0 ; i < length ; i++) {
				write(value.charAt(i));
			}
		}

		void writeEscaped(char value) throws IOException {
			write('\\');
			write(value);
		}

		void writeHexEncoded(char value) throws IOException {
			writeEscaped('u');
			String truncatedHexString = Integer.toHexString(value);
			int nrMissingChars = 4 - truncatedHexString.length();
			for (int i = 0 ; i < nrMissingChars ; i++) {
				write('0');
			}
			write(truncatedHexString);
		}

		/**
		 * Does not flush the underlying writer; callers must do that separately.
		 */
		void flush() throws IOException {
			writer.write(buffer, 0, nrChars);
			nrChars = 0;
		}
	}


	private Writer writer;
	private WriteBuffer writeBuffer;

	/**
	 * escape string using a buffered writer
	 * @param s string to escape
	 * @param writeBuffer buffered writer
	 */
	public static void bufferedQuote(String s, WriteBuffer writeBuffer) throws IOException {
		int length = s.length();
		writeBuffer.write('"');
		char previousChar = 0;
		for (int i = 0 ; i < length ; i++) {
			char currentChar = s.charAt(i);
			// Characters below space, plus DEL and everything above it, take this branch; only the
			// five named controls get short escapes.
			if (currentChar < ' ' || currentChar >= 127) {
				switch (currentChar) {
					case '\b': writeBuffer.writeEscaped('b'); break;
					case '\t': writeBuffer.writeEscaped('t'); break;
					case '\n': writeBuffer.writeEscaped('n'); break;
					case '\f': writeBuffer.writeEscaped('f'); break;
					case '\r': writeBuffer.writeEscaped('r'); break;
					default:
						// Characters from U+00A0 up are written unchanged except the U+2000 to
						// U+20FF block, which is hex-encoded like DEL, U+0080 to U+009F and the
						// remaining control characters.
						if (currentChar >= '\u00a0' && (currentChar < '\u2000' || currentChar >= '\u2100')) {
							writeBuffer.write(currentChar);
						} else {
							writeBuffer.writeHexEncoded(currentChar);
						}
						break;
				}
			} else {
				if (currentChar == '\\' || currentChar == '"'
					|| currentChar == '/' && previousChar == '<') {
					writeBuffer.writeEscaped(currentChar);
				} else {
					writeBuffer.write(currentChar);
				}
			}
			previousChar = currentChar;
		}
		writeBuffer.write('"');
	}

	@Override
	protected void handleArray() throws IOException {
		if (State.ARRAY_VALUE == stateStack.peek()) {
			writeBuffer.write(',');
		}
		writeBuffer.write('[');
	}

	@Override
	protected void handleEndArray() throws IOException {
		writeBuffer.write(']');
		if (stateStack.size() == 1) { // top level array has been closed, flush stream into writer
			// The buffer must be drained before the writer is flushed, otherwise pending
			// characters would not reach the underlying stream.
			writeBuffer.flush();
			writer.flush();
		}
	}

	@Override
	protected void handleEndObject() throws IOException {
		writeBuffer.write('}');
		if (stateStack.size() == 1) { // top level object has been closed, flush stream into writer
			writeBuffer.flush();
			writer.flush();
		}
	}

	@Override
	protected void handleKey(String key) throws IOException {
		// OBJECT_VALUE on the stack marks that a member was already written, so a comma separates
		// it from this key.
		if (State.OBJECT_VALUE == stateStack.peek()) {
			writeBuffer.write(',');
		}
		bufferedQuote(key, writeBuffer);
		writeBuffer.write(':');
	}

	@Override
	protected void handleNullValue() throws IOException {
		if (State.ARRAY_VALUE == stateStack.peek()) {
			writeBuffer.write(',');
		}
		writeBuffer.write("null");
	}

	@Override
	protected void handleObject() throws IOException {
		if (State.ARRAY_VALUE == stateStack.peek()) {
			writeBuffer.write(',');
		}
		writeBuffer.write('{');
	}

	@Override
	protected Object handleResult() {
		// Returns the writer itself rather than the produced text; result casts it back to Writer.
		return writer;
	}

	@Override
	public Writer result() {
		return (Writer) super.result();
	}

	/**
	 * create a StreamingBuilder
	 * @param writer where to write JSON
	 */
	public JsonStreamingBuilder2Writer(Writer writer) {
		this.writer = writer;
		this.writeBuffer = new WriteBuffer(writer);
	}

	@Override
	protected void handleValue(boolean value) throws IOException {
		if (State.ARRAY_VALUE == stateStack.peek()) {
			writeBuffer.write(',');
		}
		writeBuffer.write(value ? "true" : "false");
	}

	@Override
	protected void handleValue(String value) throws IOException {
		if (State.ARRAY_VALUE == stateStack.peek()) {
			writeBuffer.write(',');
		}
		bufferedQuote(value, writeBuffer);
	}

	@Override
	protected void handleValue(long value) throws IOException {
		if (State.ARRAY_VALUE == stateStack.peek()) {
			writeBuffer.write(',');
		}
		writeBuffer.write(Long.toString(value));
	}

	@Override
	protected void handleValue(int value) throws IOException {
		if (State.ARRAY_VALUE == stateStack.peek()) {
			writeBuffer.write(',');
		}
		writeBuffer.write(Integer.toString(value));
	}

	@Override
	protected void handleValue(double value) throws IOException {
		if (State.ARRAY_VALUE == stateStack.peek()) {
			writeBuffer.write(',');
		}
		// Uses Java's own number format, e.g. 1e10 is written as 1.0E10.
		writeBuffer.write(Double.toString(value));
	}
}
