/*
 * Converts between Jsonable objects and JSON text, org.json objects and gzip-compressed streams.
 * Writing goes through a JsonStreamingBuilder: each object's buildJson emits its own fields, and
 * putClassToJson records the class name under "_class". Reading either fills an existing Jsonable
 * through its fromJson, or, in createFromJson, reads "_class" back, loads that class by reflection
 * and calls its constructor taking a JSONObject. The enum and date helpers decode constants by
 * name and dates in one shared UTC pattern. Their get variants throw on a missing or null value,
 * while the opt variants return a default.
 */
package net.ixtevia.calculator.json;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import net.ixtevia.javautil.IOUtil;
import net.ixtevia.jsonbuilder.JsonStreamingBuilder;
import net.ixtevia.jsonbuilder.JsonStreamingBuilder2JsonOrg;
import net.ixtevia.jsonbuilder.JsonStreamingBuilder2Writer;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {
	public static final String CLASS_JSON = "_class";
	public static final int INDENT = 2;
	/**
	 * Expects milliseconds and a literal trailing Z. The UTC zone set below makes the parsed
	 * instant agree with that Z instead of depending on the JVM's default zone.
	 */
	public static final DateFormat ISO8601_DATE_FORMAT;
	static {
		ISO8601_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		ISO8601_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * Passes the whole object to the constructor, so that constructor reads its own fields. Java
	 * null and JSONObject.NULL both give null. Each reflection failure becomes a JSONException
	 * whose message names the class.
	 */
	public static Object createFromJson(JSONObject jsonObject) throws JsonStructureException, JSONException {
		if (jsonObject == null || jsonObject == JSONObject.NULL) return null;

		String className = jsonObject.getString(CLASS_JSON);
		if (className == null) throw new JSONException("No class given in json");
		Class<?> clazz;
		try {
			// Passing false loads the class without running its static initializers, so a class
			// rejected by the Jsonable check below is never initialized.
			clazz = Class.forName(className, false, JsonHelper.class.getClassLoader());
		}
		catch (ClassNotFoundException e) {
			throw new JSONException("Class " + className + " not found.");
		}
		// A "_class" value naming any class that is not Jsonable is rejected before a constructor
		// is looked up.
		if (!Jsonable.class.isAssignableFrom(clazz)) {
			throw new JSONException("Class " + className + " does not implement Jsonable.");
		}
		Constructor<?> constructor;
		try {
			// getDeclaredConstructor also finds non-public constructors; one not accessible from
			// this class then fails in newInstance with IllegalAccessException.
			constructor = clazz.getDeclaredConstructor(JSONObject.class);
		}
		catch (SecurityException e) {
			throw new JSONException("Finding Constructor with parameter JSONObject for " + className + " throws security exception.");
		}
		catch (NoSuchMethodException e) {
			throw new JSONException("No Constructor with parameter JSONObject for " + className);
		}
		try {
			return constructor.newInstance(jsonObject);
		}
		catch (IllegalArgumentException e) {
			throw new JSONException("Constructor " + className + "(JSONObject) throws IllegalArgumentException");
		}
		catch (InstantiationException e) {
			throw new JSONException("Constructor " + className + "(JSONObject) throws InstantiationException");
		}
		catch (IllegalAccessException e) {
			throw new JSONException("Constructor " + className + "(JSONObject) throws IllegalAccessException");
		}
		catch (InvocationTargetException ex) {
			Throwable cause = ex.getCause();
			if(cause instanceof JSONException) throw (JSONException)cause;
			if(cause instanceof JsonStructureException) throw (JsonStructureException)cause;
			cause.printStackTrace();
			throw new JSONException("Constructor " + className + "(JSONObject) throws InvocationTargetException caused by "+cause);
		}
	}

	public static Object createFromJson(String json) throws JsonStructureException, JSONException {
		JSONObject jsonObject = new JSONObject(json);
		return createFromJson(jsonObject);
	}

	/**
	 * Reads and decompresses the whole stream into a string before parsing, then dispatches on
	 * "_class" like createFromJson.
	 */
	public static Object createFromZippedJson(InputStream inputStream) throws IOException, JsonStructureException, JSONException {
		String json = IOUtil.readGZipped(inputStream);
		JSONObject jsonObject = new JSONObject(json);
		return createFromJson(jsonObject);
	}

	/**
	 * Starts an object holding only the class name, in the "_class" form that createFromJson reads
	 * back.
	 */
	public static JSONObject createJsonObject(Class<?> clazz) throws JSONException {
		String className = clazz.getName();
		JSONObject jsonObject = new JSONObject();
		jsonObject.put(CLASS_JSON, className);
		return jsonObject;
	}

	/**
	 * Here the caller supplies the target object, so "_class" is not consulted and object.fromJson
	 * decides what is read.
	 */
	public static void fromGZippedJson(InputStream inputStream, Jsonable object) throws IOException, JsonStructureException, JSONException {
		String json = IOUtil.readGZipped(inputStream);
		fromJson(json, object);
	}

	public static void fromJson(JSONObject jsonObject, Jsonable object) throws JsonStructureException, JSONException {
		object.fromJson(jsonObject);
	}

	public static void fromJson(String json, Jsonable object) throws JsonStructureException, JSONException {
		JSONObject jsonObject = new JSONObject(json);
		fromJson(jsonObject, object);
	}

	@SuppressWarnings("unchecked")
	public static <E extends Enum<E>> E getEnum(Class<?> clazz, String text) {
		return (E)Enum.valueOf((Class<E>)clazz, text);
	}

	/**
	 * Throws when the key is absent or holds JSON null, because optEnum then returns its null
	 * default.
	 */
	public static <E extends Enum<E>> E getEnum(Class<?> clazz, JSONObject object, String key) throws JSONException {
		E result = optEnum(clazz, object, key, null);
		if(result==null) throw new JSONException("No value for "+key+" in JSONObject");
		return result;
	}

	public static Date getDate(JSONObject object, String key) throws JSONException {
		Date result = optDate(object, key, null);
		if(result==null) throw new JSONException("No value for "+key+" in JSONObject");
		return result;
	}

	public static Date optDate(JSONObject object, String key) throws JSONException {
		return optDate(object, key, null);
	}

	/**
	 * Absent keys and JSON null both yield defaultValue. Any other value is read with getString
	 * and must match ISO8601_DATE_FORMAT, or parseISO8601Date throws.
	 */
	public static Date optDate(JSONObject object, String key, Date defaultValue) throws JSONException {
		Object value = object.opt(key);
		if(value==null) return defaultValue;
		if(value==JSONObject.NULL) return defaultValue;
		return parseISO8601Date(object.getString(key));
	}

	public static <E extends Enum<E>> E optEnum(Class<?> clazz, JSONObject object, String key) throws JSONException {
		return optEnum(clazz, object, key, null);
	}

	@SuppressWarnings("unchecked")
	public static <E extends Enum<E>> E optEnum(Class<?> clazz, JSONObject object, String key, Enum<E> defaultValue) throws JSONException {
		Object value = object.opt(key);
		if(value==null) return (E)defaultValue;
		if(value==JSONObject.NULL) return (E)defaultValue;
		return JsonHelper.getEnum(clazz, object.getString(key));
	}

	/**
	 * Turns ParseException into JSONException, so callers that handle JSON errors also catch
	 * malformed dates.
	 */
	public static Date parseISO8601Date(String dateAsText) throws JSONException{
		try {
			synchronized (ISO8601_DATE_FORMAT) { // SimpleDateFormat is not thread safe
				return ISO8601_DATE_FORMAT.parse(dateAsText);
			}
		} catch (ParseException e) {
			throw new JSONException("Illegal ISO8601 date "+dateAsText);
		}
	}

	/**
	 * Writes the class name under the "_class" key. The caller has to open the
	 * object with JsonStreamingBuilder.object() before and close it with
	 * JsonStreamingBuilder.endObject() afterwards.
	 */
	public static void putClassToJson(Class<?> clazz, JsonStreamingBuilder json) throws IOException, JSONException {
		String className = clazz.getName();
		json.key(CLASS_JSON);
		json.value(className);
	}

	/**
	 * Formatting is delegated to JsonStreamingBuilder, while parsing uses ISO8601_DATE_FORMAT
	 * here. Both must use the same pattern for dates to round-trip.
	 */
	public static String toISO8601Date(Date date) {
		return JsonStreamingBuilder.toISO8601Date(date);
	}

	/**
	 * Collects the output into an org.json tree. The cast throws ClassCastException if the
	 * object's buildJson produced something other than a JSON object.
	 */
	public static JSONObject toJSONObject(Jsonable object) throws IOException, JSONException {
		if (object == null) return null;
		JsonStreamingBuilder builder = new JsonStreamingBuilder2JsonOrg();
		object.buildJson(builder);
		return (JSONObject)builder.result();
	}

	/**
	 * Streams the output straight into a StringWriter, so no intermediate JSONObject is built.
	 */
	public static String toJsonString(Jsonable object) throws IOException, JSONException {
		if (object == null) return null;
		StringWriter stringWriter = new StringWriter();
		object.buildJson(new JsonStreamingBuilder2Writer(stringWriter));
		return stringWriter.toString();
	}

	/**
	 * Serializes the object fully to a string before compressing it, the counterpart of
	 * createFromZippedJson and fromGZippedJson.
	 */
	public static void writeGZippedJson(Jsonable object, OutputStream outputStream) throws IOException, JSONException {
		String json = toJsonString(object);
		IOUtil.writeGZipped(json, outputStream);
	}
}
