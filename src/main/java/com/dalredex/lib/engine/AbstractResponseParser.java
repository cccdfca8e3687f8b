package com.dalredex.lib.engine;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class of the response parsers, with helpers for reading the service's JSON.
 *
 * @param <T> the type of object the parser builds
 */
public abstract class AbstractResponseParser<T> implements ResponseParser<T> {

	protected JSONObject parseJson(InputStream is) throws JSONException {

		// Reads the whole body before parsing; malformed JSON throws JSONException.
		return new JSONObject(convertToString(is));

	}

	/**
	 * Reads the whole stream as UTF-8. A read failure is reported as a GolfNetworkException.
	 */
	protected String convertToString(InputStream is) {

		StringBuilder sb = new StringBuilder();

		try {

			// The charset is given explicitly so the result does not depend on the device's
			// default charset.
			Reader reader = new InputStreamReader(is, "UTF-8");
			// Only the number of reads depends on this size; any positive size gives the same
			// text.
			char[] buffer = new char[4096];
			int read;

			while ((read = reader.read(buffer)) != -1) {

				sb.append(buffer, 0, read);

			}

		}
		catch (IOException ex) {

			// GolfNetworkException must be unchecked, since convertToString declares no exception.
			throw new GolfNetworkException("Failed to read HTTP response", ex);

		}

		return sb.toString();

	}

	/**
	 * Unlike JSONObject.optString, returns null rather than "" or "null" when the key is absent or
	 * JSON null.
	 */
	protected String optString(JSONObject json, String key) {

		// isNull is true both for an absent key and for JSON null.
		return json.isNull(key) ? null : json.optString(key);

	}

	/**
	 * Reads a money object such as {"Value": 12.5} or {"Value": "1,234.5"}; the string form is
	 * US-formatted. An absent object or value gives 0.
	 */
	protected double optJsonMoneyValue(JSONObject json, String key) throws JSONException {

		JSONObject moneyJson = json.optJSONObject(key);

		// A missing amount reads as 0, so it cannot be told apart from a real zero.
		if (moneyJson == null || moneyJson.isNull("Value")) return 0;

		Object value = moneyJson.get("Value");

		if (value instanceof Number) return ((Number) value).doubleValue();

		try {

			// With Locale.US the comma is grouping and the dot decimal: "1,234.5" gives 1234.5.
			// parse reads a leading number only, so "12.5x" gives 12.5.
			return NumberFormat.getNumberInstance(Locale.US).parse(value.toString()).doubleValue();

		}
		catch (ParseException ex) {

			// Reported as JSONException so callers treat it like any other malformed response.
			throw new JSONException("Invalid money value for " + key + ": " + value);

		}

	}

	/**
	 * Parses the value with the pattern in the default time zone; null when the key is absent or
	 * the text does not match the pattern.
	 */
	protected Date optJsonDate(JSONObject json, String key, String pattern) {

		String value = optString(json, key);

		if (value == null) return null;

		try {

			// A new formatter per call because SimpleDateFormat is not thread-safe; Locale.US
			// keeps month and day names independent of the device locale. It is lenient, so
			// out-of-range fields roll over rather than fail.
			return new SimpleDateFormat(pattern, Locale.US).parse(value);

		}
		catch (ParseException ex) {

			// A bad date gives null, the same as an absent one.
			return null;

		}

	}

	/**
	 * The array at json[key][childKey], or null when either level is absent.
	 */
	protected JSONArray optJsonArrayAtPath(JSONObject json, String key, String childKey) {

		JSONObject parent = json.optJSONObject(key);

		// optJSONArray also gives null when the value is present but not an array.
		return parent == null ? null : parent.optJSONArray(childKey);

	}

	/**
	 * The object at json[key][childKey], or null when either level is absent.
	 */
	protected JSONObject optJsonObjectAtPath(JSONObject json, String key, String childKey) {

		JSONObject parent = json.optJSONObject(key);

		return parent == null ? null : parent.optJSONObject(childKey);

	}

}
