/*
 * Calls the Google Places web service: one request turns typed text into autocomplete suggestions,
 * another turns a suggestion's reference into a named place with coordinates. Both build a URL
 * from the base (overridable through the places.baseUrl system property), the static API key and
 * one encoded parameter, then read the JSON body, check its status and parse it. One eager
 * instance is handed out only after setApiKey has stored a key. Encoding, network and JSON
 * failures are logged and come back as a null result rather than an exception.
 */
package com.dalredex.lib.places;

import android.util.Log;

import com.dalredex.lib.util.ConnectionUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlacesManager {
	private static final String TAG = "PlacesManager";

	private static final String BASE_URL = "https://maps.googleapis.com/maps/api/place";

	/**
	 * Created at class load; getInstance gates access on apiKey, not on construction.
	 */
	private static PlacesManager instance = new PlacesManager();

	/**
	 * Read into each URL per call, so a later setApiKey changes every following request.
	 */
	private static String apiKey;

	/**
	 * NOTE: setApiKey must be called first before calling getInstance
	 */
	public static PlacesManager getInstance() {
		if (apiKey == null) {
			throw new IllegalStateException("API key has not been set");
		}
		return instance;
	}

	public static void setApiKey(String apiKey) {
		PlacesManager.apiKey = apiKey;
	}

	private PlacesManager() {}

	public List<PlaceSuggestion> listSuggestions(String searchText) {
		List<PlaceSuggestion> ret = null;
		try {
			// Encoding keeps spaces and ampersands in the text from breaking the query, e.g. "New
			// York" becomes "New+York".
			String encodedSearchText = URLEncoder.encode(searchText, "UTF-8");

			String urlString = System.getProperty("places.baseUrl", BASE_URL) + "/autocomplete/json?sensor=false&key=" + apiKey + "&input=" + encodedSearchText;

			URL url = new URL(urlString);

			JSONObject jsonRoot = jsonObjectFromUrl(url);
			// Any status but OK, ZERO_RESULTS included, leaves ret null; passing false keeps
			// ZERO_RESULTS out of the log.
			if (checkResponseStatus(jsonRoot, false)) {
				ret = parsePlaceSuggestions(jsonRoot.getJSONArray("predictions"));
			}
		} catch (UnsupportedEncodingException ex) {
			Log.e(TAG, "Failed to encode Places AutoComplete URL", ex);
		} catch (IOException ex) {
			Log.e(TAG, "Failed to connect to Places AutoComplete API", ex);
		} catch (JSONException ex) {
			Log.e(TAG, "Failed to process Places AutoComplete JSON results", ex);
		}
		return ret;
	}

	public Place resolvePlace(PlaceSuggestion placeSuggestion) {
		Place ret = null;
		try {
			// The reference must be non-null, since URLEncoder.encode throws NullPointerException,
			// which is not caught here; the Current Location suggestion has a null reference.
			String encodedRef = URLEncoder.encode(placeSuggestion.getReference(), "UTF-8");

			String urlString = System.getProperty("places.baseUrl", BASE_URL) + "/details/json?sensor=false&key=" + apiKey + "&reference=" + encodedRef;

			URL url = new URL(urlString);

			JSONObject jsonRoot = jsonObjectFromUrl(url);
			// Passing true logs every non-OK status, ZERO_RESULTS included.
			if (checkResponseStatus(jsonRoot, true)) {
				ret = parsePlaceDetails(jsonRoot.getJSONObject("result"));
			}
		} catch (UnsupportedEncodingException ex) {
			Log.e(TAG, "Failed to encode Places Details URL", ex);
		} catch (IOException ex) {
			Log.e(TAG, "Failed to connect to Places Details API", ex);
		} catch (JSONException ex) {
			Log.e(TAG, "Failed to process Places Details JSON results", ex);
		}
		return ret;
	}

	private JSONObject jsonObjectFromUrl(URL url) throws IOException, JSONException {
		HttpURLConnection conn = null;
		StringBuilder jsonResults = new StringBuilder();
		try {
			conn = (HttpURLConnection)url.openConnection();
			// An HTTP error status makes getInputStream throw IOException, which the public
			// callers catch and log.
			InputStreamReader in = new InputStreamReader(conn.getInputStream());

			char[] buff = new char[8 * 1024];
			int read;
			// Reads 8K-char chunks until end of stream, appending only the chars actually read
			// each time.
			while ((read = in.read(buff)) != -1) {
				jsonResults.append(buff, 0, read);
			}
		} finally {
			// Runs whether reading succeeds or throws, before any exception propagates.
			ConnectionUtil.close(conn);
		}
		// Parsing happens after the connection is released; malformed text throws JSONException.
		return new JSONObject(jsonResults.toString());
	}

	private boolean checkResponseStatus(JSONObject jsonRoot, boolean logZeroResults) throws JSONException {
		String status = jsonRoot.getString("status");
		boolean ret = "OK".equals(status);
		// Traces: OK returns true silently; ZERO_RESULTS with logZeroResults false returns false
		// silently; REQUEST_DENIED returns false and logs. A missing status key throws
		// JSONException.
		if (!ret && (logZeroResults || !"ZERO_RESULTS".equals(status))) {
			Log.w(TAG, "Places API returned status code: " + status);
		}
		return ret;
	}

	private List<PlaceSuggestion> parsePlaceSuggestions(JSONArray jsonPlaceSuggestions) throws JSONException {
		List<PlaceSuggestion> suggestions = new ArrayList<PlaceSuggestion>(jsonPlaceSuggestions.length());
		for (int i = 0; i < jsonPlaceSuggestions.length(); ++i) {
			// One prediction lacking description or reference throws JSONException and discards
			// the whole list.
			suggestions.add(parsePlaceSuggestion(jsonPlaceSuggestions.getJSONObject(i)));
		}
		return suggestions;
	}

	private PlaceSuggestion parsePlaceSuggestion(JSONObject jsonPlaceSuggestion) throws JSONException {
		// Built through setters, so currentLocation stays false.
		PlaceSuggestion suggestion = new PlaceSuggestion();
		suggestion.setName(jsonPlaceSuggestion.getString("description"));
		suggestion.setReference(jsonPlaceSuggestion.getString("reference"));
		return suggestion;
	}

	private Place parsePlaceDetails(JSONObject jsonResult) throws JSONException {
		// Coordinates come from result.geometry.location.lat and lng; a missing level throws
		// JSONException.
		JSONObject jsonLocation = jsonResult.getJSONObject("geometry").getJSONObject("location");

		Place place = new Place();
		place.setName(jsonResult.getString("name"));
		place.setLatitude(jsonLocation.getDouble("lat"));
		place.setLongitude(jsonLocation.getDouble("lng"));

		return place;
	}
}
