/*
 * Feeds an autocomplete list with place suggestions instead of the ArrayAdapter's own storage,
 * since getCount and getItem read resultList. The filter fetches suggestions for the typed text
 * through PlacesManager on Android's filter worker thread, then publishResults rebuilds resultList
 * on the UI thread. lastSearchText links the two phases so replies for outdated text are dropped.
 */
package com.dalredex.lib.places;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

public class PlaceSuggestionsAdapter extends ArrayAdapter<PlaceSuggestion> implements Filterable {

	private List<PlaceSuggestion> resultList = new ArrayList<PlaceSuggestion>();

	private String lastSearchText;

	/**
	 * Fetched when the adapter is constructed, so PlacesManager.setApiKey must already have run or
	 * construction throws IllegalStateException.
	 */
	private PlacesManager placesManager = PlacesManager.getInstance();

	public PlaceSuggestionsAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public int getCount() {
		return resultList.size();
	}

	@Override
	public PlaceSuggestion getItem(int index) {
		return resultList.get(index);
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults filterResults = null;
				String searchText = (constraint != null ? constraint.toString() : "");
				// Locks the anonymous Filter, not the adapter, and records the newest text before
				// the slow network call.
				synchronized (this) {
					lastSearchText = searchText;
				}
				// Empty text skips the request and returns null results, so publishResults then
				// shows only the Current Location row.
				if (searchText.length() > 0) {
					List<PlaceSuggestion> suggestions = placesManager.listSuggestions(searchText);
					if (suggestions != null) {
						filterResults = new FilterResults();
						filterResults.values = suggestions;
						filterResults.count = suggestions.size();
					}
				}
				return filterResults;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				String searchText = (constraint != null ? constraint.toString() : "");
				synchronized (this) {
					// Drops replies for stale text, e.g. results for "lo" arriving after "lon" was
					// already typed.
					if (!lastSearchText.equals(searchText)) {
						return;
					}
				}

				resultList.clear();
				// Lowercase prefix match: "" or "cur" keeps the Current Location row at the top,
				// "x" omits it.
				if (searchText.length() == 0 || "current location".startsWith(searchText.toLowerCase())) {
					resultList.add(new PlaceSuggestion("Current Location", null, true));
				}
				if (results != null && results.count > 0) {
					// parsePlaceSuggestions builds an ArrayList, so this cast holds for values
					// coming from PlacesManager.
					resultList.addAll((ArrayList<PlaceSuggestion>)results.values);
				}
				notifyDataSetChanged();
			}
		};
	}
}
