/*
 * Converts between byte streams and strings as UTF-8 text, optionally through GZIP compression.
 */
package net.ixtevia.javautil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class IOUtil {

	/**
	 * Reads in 1024-character chunks until the end of the stream. The input is closed in the
	 * finally block even when reading fails, so callers must not reuse it.
	 */
	public static String inputStream2String(InputStream inputStream) throws IOException {
		Reader reader = new InputStreamReader(inputStream, "UTF-8");
		StringWriter writer = new StringWriter();
		char buffer[] = new char[1024];
		int readChars;
		try {
			while (-1 != (readChars = reader.read(buffer))) {
				writer.write(buffer, 0, readChars);
			}
		} finally {
			inputStream.close();
		}
		return writer.toString();
	}

	public static String readGZipped(InputStream input) throws IOException {
		return inputStream2String(new GZIPInputStream(input));
	}

	public static void writeGZipped(String string, OutputStream output) throws IOException {
		// Closing the print writer closes the chain down to the GZIP stream, which writes the GZIP
		// trailer and closes the caller's output.
		GZIPOutputStream       gzippedOutput = new GZIPOutputStream(output);
		OutputStreamWriter     encoder = new OutputStreamWriter(gzippedOutput, "UTF-8");
		PrintWriter      writer = new PrintWriter(encoder);
		writer.print(string);
		writer.close();
		if (writer.checkError()) { // the print writer keeps the stream's exceptions to itself
			throw new IOException("Writing the compressed data failed");
		}
	}

}
