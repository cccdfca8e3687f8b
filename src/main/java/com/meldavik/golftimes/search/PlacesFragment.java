/*
 * Hosts the suggestion list and reports which location the user tapped. Selections go to a
 * Listener, which is either set explicitly or taken from the parent fragment in onCreate.
 * showSuggestions stores the text and searches at once if the fragment is resumed. Otherwise it
 * sets a flag, and onResume runs the search.
 */
package com.meldavik.golftimes.search;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalredex.lib.model.LocationSuggestion;
import com.meldavik.golftimes.R;
import com.meldavik.golftimes.app.GolfTimesApp;

public class PlacesFragment extends ListFragment {

	interface Listener {

		void onSelectLocationSuggestion(LocationSuggestion suggestion);
		
		void onCancel();

	}
	
	private Listener listener;
	private FacilitiesAndPlaceSuggestionsAdapter adapter;
	private String filterText;
	private boolean refresh;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentActivity activity = getActivity();
		GolfTimesApp app = (GolfTimesApp)activity.getApplication();
		adapter = new FacilitiesAndPlaceSuggestionsAdapter(activity, app.getLocationHistory(), app.getGolfEngine());
		// A listener set before onCreate is kept. Otherwise the parent fragment is cast to
		// Listener, and that cast throws if the parent does not implement it.
		if (listener == null) {
			listener = (Listener)getParentFragment();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.places, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The adapter is attached only once the view exists, because ListFragment binds it to the
		// list inside that view.
		setListAdapter(adapter);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs a search requested while the fragment was not resumed, using the latest stored
		// text.
		if (refresh) {
			filterPlaces();
			refresh = false;
		}
	}

	@Override
	public void onListItemClick(ListView list, View view, int position, long id) {
		FacilitiesAndPlaceSuggestionsAdapter.ItemContainer itemContainer = (FacilitiesAndPlaceSuggestionsAdapter.ItemContainer) adapter.getItem(position);
		switch (itemContainer.getItemType()) {
		// Only rows that carry a suggestion are forwarded; header rows fall to the default case
		// and do nothing.
		case CURRENT_LOCATION:
		case PLACE_ITEM:
		case FACILITY_ITEM:
			listener.onSelectLocationSuggestion((LocationSuggestion) itemContainer.getItem());
			break;
		default:
			break;
		}
	}

	public Listener getListener() {
		return listener;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Only the last text matters; earlier calls made while not resumed are overwritten.
	 */
	public void showSuggestions(String text) {
		filterText = text;
		if (isResumed()) {
			filterPlaces();
		} else {
			refresh = true;
		}
	}
	
	private void filterPlaces() {
		adapter.search(filterText);
	}
	
}
