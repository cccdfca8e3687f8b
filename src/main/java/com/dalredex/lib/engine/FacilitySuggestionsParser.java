/*
 * Parses facility suggestions from the "Items" array of a JSON response, deriving a short name
 * from each suggestion's display text.
 */
package com.dalredex.lib.engine;

import com.dalredex.lib.model.FacilitySuggestion;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacilitySuggestionsParser extends AbstractResponseParser<List<FacilitySuggestion>> {

	@Override
	public List<FacilitySuggestion> parse(InputStream is) throws JSONException {

		JSONObject json = parseJson(is);

		// Items is required; parsing throws JSONException if it is absent.
		JSONArray facilitySuggestionJsonArray = json.getJSONArray("Items");

		return parseJsonFacilitySuggestions(facilitySuggestionJsonArray);

	}

	public List<FacilitySuggestion> parseJsonFacilitySuggestions(JSONArray jsonArray) throws JSONException {

		int count = jsonArray.length();

		List<FacilitySuggestion> result = new ArrayList<FacilitySuggestion>(count);

		for (int i = 0; i < count; ++i) {

			JSONObject json = jsonArray.getJSONObject(i);

			FacilitySuggestion facilitySuggestion = parseJsonFacilitySuggestion(json);

			result.add(facilitySuggestion);

		}

		return result;

	}

	public FacilitySuggestion parseJsonFacilitySuggestion(JSONObject json) throws JSONException {

		// FacilityID and Text are required fields.
		long id = json.getLong("FacilityID");
		String fullName = json.getString("Text");

		// The short name is the text before the first comma: "Pine Hills, Austin, TX" gives "Pine
		// Hills", and text without a comma is used whole.
		String name = fullName == null ? null : fullName.split(",", 2)[0];

		return new FacilitySuggestion(id, name, fullName);

	}

}
