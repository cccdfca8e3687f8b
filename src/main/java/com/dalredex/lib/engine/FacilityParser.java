/*
 * Builds Facility objects from service JSON, either one parsed from a stream or many from an
 * array, filling in the address and course statistics when their nested objects are present.
 */
package com.dalredex.lib.engine;

import com.dalredex.lib.model.Coordinates;
import com.dalredex.lib.model.CourseStatistics;
import com.dalredex.lib.model.Facility;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacilityParser extends AbstractResponseParser<Facility> {

	public FacilityParser() {

	}

	@Override
	public Facility parse(InputStream is) throws JSONException {

		JSONObject json = parseJson(is);

		return parseJsonFacility(json);

	}

	/**
	 * Keeps array order; an element that is not a JSON object makes getJSONObject throw, which
	 * aborts the whole list.
	 */
	public List<Facility> parseJsonFacilities(JSONArray jsonArray) throws JSONException {

		int count = jsonArray.length();

		List<Facility> result = new ArrayList<Facility>(count);

		for (int i = 0; i < count; ++i) {

			JSONObject json = jsonArray.getJSONObject(i);

			Facility facility = parseJsonFacility(json);

			result.add(facility);

		}

		return result;

	}

	public Facility parseJsonFacility(JSONObject json) throws JSONException {

		Facility result = new Facility();

		// ID and Name are required, and getLong and getString throw JSONException when they are
		// missing; the remaining fields are optional.
		result.setId(json.getLong("ID"));
		result.setName(json.getString("Name"));
		result.setPhone(optString(json, "PhoneNumber"));
		result.setUrl(optString(json, "WebsiteAddress"));
		result.setImageUrl(optString(json, "ThumbnailImagePath"));

		// optDouble returns NaN for a missing value, so the coordinates may hold NaN.
		double latitude = json.optDouble("Latitude");
		double longitude = json.optDouble("Longitude");

		result.setCoordinates(new Coordinates(latitude, longitude));

		String currencyCode = optString(json, "CurrencyCode");

		// A missing or empty currency code defaults to "USD".
		if (currencyCode == null || currencyCode.length() == 0) currencyCode = "USD";

		result.setCurrencyCode(currencyCode);

		JSONObject addressJson = json.optJSONObject("Address");

		// Without an Address object, the address fields are left unset.
		if (addressJson != null) {

			result.setAddress1(optString(addressJson, "Line1"));
			result.setAddress2(optString(addressJson, "Line2"));
			result.setCity(optString(addressJson, "City"));
			result.setStateProv(optString(addressJson, "StateProvinceCode"));
			result.setPostalCode(optString(addressJson, "PostalCode"));
			result.setCountry(optString(addressJson, "Country"));

		}

		// The statistics object is nested under Statistics then Value. Missing integers become 0
		// and a missing Rating becomes NaN.
		JSONObject statsJson = optJsonObjectAtPath(json, "Statistics", "Value");

		if (statsJson != null) {

			CourseStatistics stats = new CourseStatistics();

			stats.setPar(statsJson.optInt("Par"));
			stats.setHoles(statsJson.optInt("Holes"));
			stats.setYardage(statsJson.optInt("Yardage"));
			stats.setSlope(statsJson.optInt("Slope"));
			stats.setRating(statsJson.optDouble("Rating"));

			result.setCourseStatistics(stats);

		}

		return result;

	}

}
