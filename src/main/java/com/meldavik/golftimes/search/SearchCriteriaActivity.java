/*
 * Fills one spinner per filter from parallel static option arrays, starting each at the position
 * that matches the app-wide search criteria, and passes the text typed in the location field to a
 * places fragment. The fragment answers through the Listener methods with a picked suggestion or a
 * cancel. Only finishing with a location writes the spinner positions back into that shared
 * criteria object; a cancel leaves it as it was and sets no result. The starting intent must carry
 * the "locationSuggestion" extra, whose name becomes the field's hint.
 */
package com.meldavik.golftimes.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.dalredex.lib.model.LocationSuggestion;
import com.dalredex.lib.model.SearchCriteria;
import com.dalredex.lib.model.SearchCriteria.TimeOfDay;
import com.meldavik.golftimes.R;
import com.meldavik.golftimes.app.GolfTimesApp;
import com.meldavik.golftimes.app.Tracker;

import java.util.Arrays;

/**
 * Lets the user pick the location to search around, from the suggestions for the typed text,
 * and set the search filters.
 * <p>
 * Picking a suggestion, or the search button, which keeps the location it was started with,
 * stores the filters in the app's current search and returns RESULT_OK with the location under
 * "locationSuggestion".
 */
public class SearchCriteriaActivity extends FragmentActivity implements PlacesFragment.Listener {

	/* Filter options: the price options are pairs of minimum and maximum, where 0 means none */

	private static final int[] MIN_PRICES = { 0, 0, 25, 50, 75, 100 };
	/**
	 * Paired by position with MIN_PRICES, because one spinner position indexes both arrays, so the
	 * two must keep the same length and order. For example, position 2 means 25 to 50, position 5
	 * means at least 100 with no maximum, and position 0, with both zero, means any price.
	 */
	private static final int[] MAX_PRICES = { 0, 25, 50, 75, 100, 0 };
	/**
	 * Has no zero entry, so there is no any-distance option. A stored radius that is not listed,
	 * such as 30, shows position 0 and is written back as 5 when the screen finishes.
	 */
	private static final int[] RADII = { 5, 10, 25, 50, 100 };
	/**
	 * Position 0 is the any-players option and gets its own label in onCreate.
	 */
	private static final int[] PLAYERS = { 0, 1, 2, 3, 4 };
	private static final int[] HOLE_COUNTS = { 0, 9, 18 };
	/**
	 * The order must match the three labels built for the time spinner in onCreate.
	 */
	private static final TimeOfDay[] TIMES_OF_DAY = { TimeOfDay.ANY, TimeOfDay.AM, TimeOfDay.PM };

	/**
	 * The app's shared instance, so the setters in finishWithLocationSuggestion change the search
	 * that the other screens read.
	 */
	private SearchCriteria searchCriteria;
	/** The location this screen was started with. */
	private LocationSuggestion locationSuggestion;
	private PlacesFragment placesFragment;
	/**
	 * The spinners are kept so that their selected positions can be read when the screen finishes.
	 */
	private Spinner priceSpinner;
	private Spinner radiusSpinner;
	private Spinner playersSpinner;
	private Spinner holesSpinner;
	private Spinner timeSpinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_criteria);

		// The app holds this object for the life of the process, so the spinners open on the
		// filters of the last search.
		searchCriteria = ((GolfTimesApp) getApplication()).getCurrentSearch();
		// Must be present: its name is used as the hint below, and the search button returns it
		// unchanged.
		locationSuggestion = (LocationSuggestion) getIntent().getSerializableExtra("locationSuggestion");

		// A fragment restored after recreation is found again; its listener must be set each time.
		placesFragment = (PlacesFragment) getSupportFragmentManager().findFragmentById(R.id.placesContainer);
		if (placesFragment == null) {
			placesFragment = new PlacesFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.placesContainer, placesFragment).commit();
		}
		placesFragment.setListener(this);

		EditText locationText = (EditText) findViewById(R.id.locationText);
		// The hint shows the starting location, which is what the search button keeps when nothing
		// is picked.
		locationText.setHint(locationSuggestion.getName());
		locationText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each change sends the whole current text, not only the edit, to the fragment.
				placesFragment.showSuggestions(s.toString());
			}
		});

		// Label i describes the pair at position i of MIN_PRICES and MAX_PRICES.
		String[] priceLabels = new String[MIN_PRICES.length];
		int priceIndex = 0;
		for (int i = 0; i < MIN_PRICES.length; i++) {
			// A maximum gives a range label, a minimum alone gives a minimum-only label, and
			// neither gives the any-price label. For example, 100 with 0 takes the second branch.
			if (MAX_PRICES[i] > 0) {
				priceLabels[i] = getString(R.string.criteriaPriceRange, MIN_PRICES[i], MAX_PRICES[i]);
			} else if (MIN_PRICES[i] > 0) {
				priceLabels[i] = getString(R.string.criteriaMinPrice, MIN_PRICES[i]);
			} else {
				priceLabels[i] = getString(R.string.criteriaAnyPrice);
			}
			// The stored prices are cast to int before they are compared, so fractional parts are
			// dropped. When no pair matches both values, priceIndex stays 0, the any-price option.
			if (MIN_PRICES[i] == (int) searchCriteria.getMinimumPrice()
					&& MAX_PRICES[i] == (int) searchCriteria.getMaximumPrice()) {
				priceIndex = i;
			}
		}
		priceSpinner = configureSpinner(R.id.priceSpinner, priceLabels, priceIndex);

		String[] radiusLabels = new String[RADII.length];
		for (int i = 0; i < RADII.length; i++) {
			radiusLabels[i] = getString(R.string.criteriaDistance, RADII[i]);
		}
		// indexOf falls back to position 0 when the stored radius is not one of RADII.
		radiusSpinner = configureSpinner(R.id.radiusSpinner, radiusLabels, indexOf(RADII, searchCriteria.getRadius()));

		String[] playersLabels = new String[PLAYERS.length];
		// The loop below starts at 1, so the zero option never goes through the plural resource.
		playersLabels[0] = getString(R.string.criteriaAnyPlayers);
		for (int i = 1; i < PLAYERS.length; i++) {
			// The count picks the plural form and is also passed as the format argument, so 2
			// yields the two-player wording with the number filled in.
			playersLabels[i] = getResources().getQuantityString(R.plurals.playersOption, PLAYERS[i], PLAYERS[i]);
		}
		playersSpinner = configureSpinner(R.id.playersSpinner, playersLabels, indexOf(PLAYERS, searchCriteria.getPlayers()));

		String[] holesLabels = new String[HOLE_COUNTS.length];
		holesLabels[0] = getString(R.string.criteriaAnyHoles);
		for (int i = 1; i < HOLE_COUNTS.length; i++) {
			holesLabels[i] = getString(R.string.criteriaHoles, HOLE_COUNTS[i]);
		}
		holesSpinner = configureSpinner(R.id.holesSpinner, holesLabels, indexOf(HOLE_COUNTS, searchCriteria.getHoleCount()));

		String[] timeLabels = { getString(R.string.criteriaAnyTime), getString(R.string.timeAM), getString(R.string.timePM) };
		// Arrays.asList lets the enum array be searched with indexOf, which compares with equals.
		timeSpinner = configureSpinner(R.id.timeSpinner, timeLabels, Arrays.asList(TIMES_OF_DAY).indexOf(searchCriteria.getTimeOfDay()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume, so coming back to this screen is tracked again.
		Tracker.trackScreen("SearchCriteria");
	}

	@Override
	public void onSelectLocationSuggestion(LocationSuggestion suggestion) {
		// The current location is always offered first, so it is kept out of the history.
		if (!suggestion.isCurrentLocation()) {
			((GolfTimesApp) getApplication()).getLocationHistory().addItem(suggestion);
		}
		// Runs after the history update, whether or not the suggestion was stored.
		finishWithLocationSuggestion(suggestion);
	}

	@Override
	public void onCancel() {
		// No result is set, so the caller receives RESULT_CANCELED and the shared criteria keep
		// their earlier filters.
		finish();
	}

	public void onSearchClick(View view) {
		// Returns the location the screen was started with, so the filters can change without a
		// new place being picked.
		finishWithLocationSuggestion(locationSuggestion);
	}

	/**
	 * Every filter is written from the spinner's position into the matching array before finish(),
	 * so the caller sees the new values when it handles the result. For example, price position 3
	 * sets a minimum of 50 and a maximum of 75.
	 */
	private void finishWithLocationSuggestion(LocationSuggestion suggestion) {
		int priceIndex = priceSpinner.getSelectedItemPosition();
		searchCriteria.setMinimumPrice(MIN_PRICES[priceIndex]);
		searchCriteria.setMaximumPrice(MAX_PRICES[priceIndex]);
		searchCriteria.setRadius(RADII[radiusSpinner.getSelectedItemPosition()]);
		searchCriteria.setPlayers(PLAYERS[playersSpinner.getSelectedItemPosition()]);
		searchCriteria.setHoleCount(HOLE_COUNTS[holesSpinner.getSelectedItemPosition()]);
		searchCriteria.setTimeOfDay(TIMES_OF_DAY[timeSpinner.getSelectedItemPosition()]);

		Intent data = new Intent();
		// Uses the same key and Serializable form that onCreate reads from the starting intent.
		data.putExtra("locationSuggestion", suggestion);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * The selection must be a valid position in labels; the same labels serve both the closed view
	 * and the dropdown.
	 */
	private Spinner configureSpinner(int spinnerId, String[] labels, int selection) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, labels);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spinner = (Spinner) findViewById(spinnerId);
		spinner.setAdapter(adapter);
		spinner.setSelection(selection);
		return spinner;
	}

	/**
	 * Returns the position of the value in the options, or 0, the first option, when it is not
	 * one of them.
	 */
	private static int indexOf(int[] values, int value) {
		// Linear scan in which the first match wins; the option arrays hold no duplicates.
		for (int i = 0; i < values.length; i++) {
			if (values[i] == value) {
				return i;
			}
		}
		return 0;
	}
}
