/*
 * Runs tee-time searches for the screen: it fills the search criteria from saved settings, turns
 * the selected location into coordinates or a facility id, and hands the search to a child results
 * fragment. Three kinds of location are handled: the device's current location, a golf facility,
 * and a named place that is resolved on a background task. Current location is found in stages:
 * first a cached fix, then each enabled provider's last known fix, and only then live updates from
 * every provider under a 15 second timeout. The flags requestingLocation, waitingForLocation and
 * restartLocationRequest tie that process to pause and resume and to cancelling the single shared
 * progress dialog, which the results fragment's callbacks also open and close.
 */
package com.meldavik.golftimes.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dalredex.lib.app.BackgroundTask;
import com.dalredex.lib.dialog.AlertDialogFragment;
import com.dalredex.lib.engine.CypressGolfServiceClient;
import com.dalredex.lib.engine.CypressGolfServiceClient.Environment;
import com.dalredex.lib.list.GenericOption;
import com.dalredex.lib.model.Coordinates;
import com.dalredex.lib.model.FacilitySuggestion;
import com.dalredex.lib.model.LocationSuggestion;
import com.dalredex.lib.model.SearchCriteria;
import com.dalredex.lib.model.SearchCriteria.SortOrder;
import com.dalredex.lib.places.Place;
import com.dalredex.lib.places.PlaceSuggestion;
import com.dalredex.lib.places.PlacesManager;
import com.dalredex.lib.util.DateUtil;
import com.dalredex.lib.util.DebugUtil;
import com.meldavik.golftimes.R;
import com.meldavik.golftimes.app.GolfTimesApp;
import com.meldavik.golftimes.app.Tracker;
import com.meldavik.golftimes.model.SavedSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Implements ResultsFragment.Listener so the child results fragment reports the start, success,
 * error and cancellation of each search back here, along with sort clicks.
 */
public class SearchFragment extends Fragment
	implements ResultsFragment.Listener {

	private static final String TAG = "SearchFragment";
	private static final String TRACKING_LABEL_CURRENT_LOCATION = "CurrentLocation";
	private static final String TRACKING_LABEL_GOLF_COURSE = "GolfCourse";
	private static final String TRACKING_LABEL_LOCATION = "Location";
	private static final int REQUEST_SEARCH_CRITERIA = 1;
	/**
	 * A current-location search still waiting after this long is abandoned: its coordinates are
	 * cleared and a timeout alert is shown.
	 */
	private static final long LOCATION_TIMEOUT_MS = 15000; // 15 seconds
	/**
	 * A fix older than this is rejected by isUsableLocation; for example, a fix 240000 ms old
	 * passes and one 360000 ms old fails.
	 */
	private static final long LOCATION_AGE_MAX_MS = 300000; // 5 minutes
	/**
	 * A fix whose reported accuracy is worse than this is rejected; for example, 120 m passes and
	 * 350 m fails.
	 */
	private static final float LOCATION_ACCURACY_MAX_METERS = 300;

	/**
	 * Created once in onCreate and kept across view recreation; search, sortBy, cancelSearch and
	 * clearResults are all called on this one instance.
	 */
	private ResultsFragment resultsFragment;
	private SavedSettings savedSettings;
	private ProgressDialog progressDialog;
	/**
	 * Taken from the application in onCreate and filled from saved settings; coordinates are set
	 * on it just before each coordinate search and cleared whenever the location changes.
	 */
	private SearchCriteria searchCriteria;
	/**
	 * Non-null from onCreate on; it decides which branch
	 * startSearchUsingSelectedLocationSuggestion takes.
	 */
	private LocationSuggestion selectedLocationSuggestion;
	/**
	 * The last fix that passed isUsableLocation; startSearchUsingCurrentLocation reuses it without
	 * checking its age again.
	 */
	private Location currentLocation;
	private LocationManager locationManager;
	private Handler handler;
	private Runnable locationTimeoutRunnable;
	/**
	 * True while a search depends on a fix; processLocation starts a search only when this is set,
	 * and the timeout acts only when it is set.
	 */
	private boolean waitingForLocation;
	/**
	 * True while the listener is registered with providers; requestLocation does nothing while
	 * this is set, so listeners are never registered twice.
	 */
	private boolean requestingLocation;
	/**
	 * Set by onPause when a request was active, so that onResume can request again.
	 */
	private boolean restartLocationRequest;
	/**
	 * Holds the latest place lookup so that onDestroyView can cancel it.
	 */
	private BackgroundTask<Place> placeLookupTask;

	/**
	 * Shown through the parent's child fragment manager, so getParentFragment returns the
	 * SearchFragment whose criteria and results fragment it reads and sorts.
	 */
	public static class SortDialogFragment extends DialogFragment
		implements DialogInterface.OnClickListener {

		/**
		 * The list position of each option is the click index that onClick maps back to a
		 * SortOrder.
		 */
		private ArrayList<GenericOption<SortOrder>> sortOptions;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			sortOptions = new ArrayList<GenericOption<SortOrder>>();
			sortOptions.add(buildSortOption(SortOrder.TIME, R.string.sortByTime));
			sortOptions.add(buildSortOption(SortOrder.COURSE, R.string.sortByCourse));
			sortOptions.add(buildSortOption(SortOrder.PRICE, R.string.sortByPrice));

			FragmentActivity activity = getActivity();
			SearchFragment parentFragment = (SearchFragment) getParentFragment();
			ArrayAdapter<GenericOption<SortOrder>> sortAdapter = new ArrayAdapter<GenericOption<SortOrder>>
					(activity,
					 android.R.layout.select_dialog_singlechoice,
					 sortOptions);
			// Preselects the current sort order; if that order is none of the three options, the
			// first row (time) is checked.
			int selectedIndex = findIndex(parentFragment.searchCriteria.getSortOrder(), sortOptions, 0);

			return new AlertDialog.Builder(activity)
			.setTitle(R.string.sortBy)
			.setSingleChoiceItems(sortAdapter, selectedIndex, this)
			.create();
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {

			SearchFragment parentFragment = (SearchFragment) getParentFragment();
			SortOrder newSortOrder = sortOptions.get(which).getValue();

			// Picking the order already in use only dismisses the dialog, so no event is tracked
			// and no re-sort happens.
			if (parentFragment.searchCriteria.getSortOrder() != newSortOrder) {
				Tracker.trackEvent("Search",
								   "SortTeeTimes",
								   newSortOrder.name().toLowerCase());
				parentFragment.resultsFragment.sortBy(newSortOrder);
			}

			dialog.dismiss();
		}

		private GenericOption<SortOrder> buildSortOption(SortOrder sortOrder, int resId) {
			return new GenericOption<SortOrder>(sortOrder, getString(resId));
		}

		/**
		 * Compares values by identity, which is correct for enum constants, and returns the
		 * position of the first match or defaultIndex. For example, COURSE gives 1, and a null
		 * order gives the default of 0.
		 */
		private int findIndex(SortOrder searchValue, List<GenericOption<SortOrder>> options, int defaultIndex) {

			int index = 0;
			boolean found = false;

			for (GenericOption<SortOrder> option : options) {
				if (option.getValue() == searchValue) {
					found = true;
					break;
				}
				index++;
			}

			if (!found) {
				index = defaultIndex;
			}

			return index;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FragmentActivity activity = getActivity();
		// The cast requires the activity's Application to be GolfTimesApp.
		GolfTimesApp app = (GolfTimesApp) activity.getApplication();
		handler = new Handler();
		locationManager  = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		resultsFragment = new ResultsFragment();
		savedSettings = SavedSettings.getInstance(activity.getApplicationContext());

		// Priority order: the current-location flag, then a saved facility id of zero or more, and
		// otherwise the saved place name and reference.
		if (savedSettings.isUsingCurrentLocation()) {
			// The null reference and the true flag mark this as the current-location suggestion,
			// which isCurrentLocation later detects.
			selectedLocationSuggestion = new PlaceSuggestion("Current Location", null, true);
		}

		else if (savedSettings.getSearchFacilityId() >= 0) {
			selectedLocationSuggestion = new FacilitySuggestion(savedSettings.getSearchFacilityId(),
																savedSettings.getLocationPlaceName(),
																savedSettings.getLocationReference());
		}

		else {
			selectedLocationSuggestion = new PlaceSuggestion(savedSettings.getLocationPlaceName(),
															 savedSettings.getLocationReference(),
															 false);
		}

		// Price, radius, players, holes, time and facility are restored here but coordinates are
		// not, so the first search has to resolve the location.
		searchCriteria = app.getCurrentSearch();
		searchCriteria.setMinimumPrice(savedSettings.getSearchMinPrice());
		searchCriteria.setMaximumPrice(savedSettings.getSearchMaxPrice());
		searchCriteria.setRadius(savedSettings.getSearchRadius());
		searchCriteria.setPlayers(savedSettings.getSearchPlayers());
		searchCriteria.setHoleCount(savedSettings.getSearchHoleCount());
		searchCriteria.setTimeOfDay(savedSettings.getSearchTimeOfDay());
		searchCriteria.setFacilityId(savedSettings.getSearchFacilityId());

		// Only debuggable builds restore the saved server environment.
		if (DebugUtil.isDebuggable(activity.getApplicationContext())) {
			CypressGolfServiceClient.setEnvironmentName(savedSettings.getServerEnvironmentName());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.search, container, false);
		// Without this call, onCreateOptionsMenu would never be invoked for this fragment.
		setHasOptionsMenu(true);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The results fragment is attached before the search begins, so the place name and the
		// search go to an added fragment.
		showResultsFragment();
		resultsFragment.setPlaceName(selectedLocationSuggestion.getName());
		// Passing false means a new view never reuses coordinates already in the criteria, so a
		// named place is resolved again.
		startSearchUsingSelectedLocationSuggestion(false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A place lookup still running has no screen left to search for; a new view looks it up
		// again. Its dialog goes with the view.
		if (placeLookupTask != null) {
			placeLookupTask.cancel();
		}
		closeLoadingDialog();
	}

	@Override
	public void onResume() {
		super.onResume();
		Tracker.trackScreen("Search");

		// A location request stopped by onPause is made again for the search that waits on it.
		if (restartLocationRequest) {
			// The flag is reset before requesting, and waitingForLocation is set again because
			// stopLocationUpdates in onPause cleared it.
			restartLocationRequest = false;
			waitingForLocation = true;
			requestLocation();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// No listener or timeout is left running while the screen is away.
		restartLocationRequest = requestingLocation;
		if (requestingLocation) {
			// This also clears waitingForLocation, removes the timeout and closes the dialog.
			stopLocationUpdates();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// The server-switching menu is added only in debuggable builds.
		if (DebugUtil.isDebuggable(getActivity().getApplicationContext())) {
			inflater.inflate(R.menu.debug_options_menu, menu);
		}

		inflater.inflate(R.menu.results_options_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {

		if (DebugUtil.isDebuggable(getActivity().getApplicationContext())) {
			// The debug item's title shows the active environment; supportInvalidateOptionsMenu in
			// onOptionsItemSelected makes this run again after a switch.
			CypressGolfServiceClient.Environment environment = CypressGolfServiceClient.getEnvironment();
			MenuItem debugServerItem = menu.findItem(R.id.debugServerMode);
			debugServerItem.setTitle(environment.getName());
		}

		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Items not handled below fall through to the superclass, which decides the return value.
		boolean ret = true;

		switch (item.getItemId()) {

			case R.id.debugServerProd:
				setServerEnvironment(Environment.PROD);
				// Rebuilds the menu so onPrepareOptionsMenu can show the new environment name.
				getActivity().supportInvalidateOptionsMenu();
				break;

			case R.id.debugServerDev:
				setServerEnvironment(Environment.DEV);
				getActivity().supportInvalidateOptionsMenu();
				break;

			case R.id.debugServerSandbox:
				setServerEnvironment(Environment.SANDBOX);
				getActivity().supportInvalidateOptionsMenu();
				break;

			case R.id.debugServerRC:
				setServerEnvironment(Environment.RC);
				getActivity().supportInvalidateOptionsMenu();
				break;

			case R.id.searchCriteria:
				Intent intent = new Intent(getActivity(), SearchCriteriaActivity.class);
				// The criteria screen gets the current suggestion and returns the chosen one under
				// the same key.
				intent.putExtra("locationSuggestion", selectedLocationSuggestion);
				startActivityForResult(intent, REQUEST_SEARCH_CRITERIA);
				break;

			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}

		return ret;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only an OK result from the criteria screen starts a new search; anything else goes to
		// the superclass.
		if ((requestCode == REQUEST_SEARCH_CRITERIA) &&
			(resultCode == Activity.RESULT_OK)) {
			LocationSuggestion locationSuggestion =
					(LocationSuggestion) data.getSerializableExtra("locationSuggestion");
			processSearchCriteria(locationSuggestion);
		}

		else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onSearchStart() {
		// If the loading dialog is already up, for a place lookup or a location wait, no second
		// dialog is created.
		showLoadingDialog();
	}

	@Override
	public void onSearchSuccess() {
		// Success and cancellation both may show the tutorial; an error shows an alert instead.
		closeLoadingDialog();
		showTutorialIfNeeded();
	}

	@Override
	public void onSearchError(Exception e) {
		Log.d(TAG, "Search error", e);
		closeLoadingDialog();
		showAlertDialog(R.string.serviceError);
	}

	@Override
	public void onSearchCancelled() {
		closeLoadingDialog();
		showTutorialIfNeeded();
	}

	@Override
	public void onSortClicked() {
		// The child fragment manager is used so that the sort dialog's getParentFragment returns
		// this fragment.
		new SortDialogFragment().show(getChildFragmentManager(), "sortDialog");
	}

	private void showResultsFragment() {

		FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

		// After the view is recreated, the retained results fragment may already be added, so it
		// is shown rather than added twice.
		if (resultsFragment.isAdded()) {
			fragmentTransaction.show(resultsFragment);
		}
		else {
			fragmentTransaction.add(R.id.resultsFragmentContainer, resultsFragment, "resultsFragment");
		}

		fragmentTransaction.commit();
	}

	private void showAlertDialog(int messageResId) {
		// The alert has no title, only the message.
		AlertDialogFragment dialogFragment =  AlertDialogFragment.newInstance(null, getString(messageResId));
		showDialogFragment(dialogFragment, "alertDialog");
	}

	private void showDialogFragment(DialogFragment dialogFragment, String tag) {
		// Alerts and the tutorial use the activity's fragment manager, unlike the sort dialog,
		// which uses the child manager.
		dialogFragment.show(getActivity().getSupportFragmentManager(), tag);
	}

	/**
	 * Only one progress dialog is kept. Cancelling it by back press stops location updates while
	 * they are requested and cancels the running search; touching outside the dialog does not
	 * cancel it.
	 */
	private void showLoadingDialog() {
		if ((progressDialog == null) || !progressDialog.isShowing()) {
			// Arguments: no title, indeterminate progress, and cancelable by back press through
			// loadingCancelledListener.
			progressDialog = ProgressDialog.show(getActivity(),
												 null,
												 getString(R.string.searching),
												 true,
												 true,
												 loadingCancelledListener);
			progressDialog.setCanceledOnTouchOutside(false);
		}
	}

	private void closeLoadingDialog() {
		if ((progressDialog != null) && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		// The field is set to null even if the dialog was not showing, so the next
		// showLoadingDialog builds a fresh dialog.
		progressDialog = null;
	}

	private void showTutorialIfNeeded() {

		// A tutorial build number of zero or less means the tutorial has not been shown; the
		// version code is saved and committed before showing it, so later searches skip it.
		if (savedSettings.getTutorialBuildNumber() <= 0) {

			GolfTimesApp app = (GolfTimesApp) getActivity().getApplication();
			int currentBuildNumber = app.findVersionCode();
			savedSettings.setTutorialBuildNumber(currentBuildNumber);
			savedSettings.commit();

			// The tutorial receives the screen bounds of the criteria menu item and of the results
			// fragment's date and sort views.
			View criteriaView = getActivity().findViewById(R.id.searchCriteria);
			TutorialFragment fragment =
					TutorialFragment.newInstance(getViewRectF(criteriaView),
												 getViewRectF(resultsFragment.getDateTextView()),
												 getViewRectF(resultsFragment.getSortTextView()));
			showDialogFragment(fragment, "Tutorial");
		}
	}

	/**
	 * Turns a view's screen position and size into bounds; for example, a 200x50 view at (20, 100)
	 * gives RectF(20, 100, 220, 150).
	 */
	private RectF getViewRectF(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return new RectF(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
	}

	private void trackSearch(String label) {

		// The days-in-advance metric is sent only when the results fragment has an active date;
		// otherwise no metrics are sent.
		Date searchDate = resultsFragment.getActiveDate();
		Map<Integer, Long> metrics;

		if (searchDate != null) {
			int daysInAdvance = DateUtil.dayDiffExact(new Date(), searchDate);
			metrics = Collections.singletonMap(Tracker.METRIC_INDEX_DAYS_IN_ADVANCE, (long) daysInAdvance);
		}

		else {
			metrics = null;
		}

		// The action is the same for every search, and the label tells current location, golf
		// course and place apart.
		Tracker.trackEvent("Search",
						   "SearchByGeoLocation",
						   label,
						   null,
						   null,
						   metrics);
	}

	private void processSearchCriteria(LocationSuggestion locationSuggestion) {

		// When the suggestion is unchanged, the saved location and the criteria's coordinates are
		// kept, and the search is told it may reuse those coordinates.
		boolean locationChanged = !selectedLocationSuggestion.equals(locationSuggestion);

		if (locationChanged) {

			resultsFragment.setPlaceName(locationSuggestion.getName());

			// For a facility, the description is stored as the location reference, which onCreate
			// passes back when it rebuilds the FacilitySuggestion.
			if (locationSuggestion instanceof FacilitySuggestion) {

				FacilitySuggestion facilitySuggestion = (FacilitySuggestion) locationSuggestion;

				savedSettings.setUsingCurrentLocation(false);
				savedSettings.setLocationPlaceName(facilitySuggestion.getName());
				savedSettings.setLocationReference(facilitySuggestion.getDescription());
				savedSettings.setSearchFacilityId(facilitySuggestion.getId());
				searchCriteria.setCoordinates(null);
				searchCriteria.setFacilityId(facilitySuggestion.getId());
			}

			else {

				// Any suggestion that is not a facility is treated as a PlaceSuggestion.
				PlaceSuggestion placeSuggestion = (PlaceSuggestion) locationSuggestion;

				savedSettings.setUsingCurrentLocation(placeSuggestion.isCurrentLocation());
				savedSettings.setLocationPlaceName(placeSuggestion.getName());
				savedSettings.setLocationReference(placeSuggestion.getReference());
				savedSettings.clearSearchFacilityId();
				// Coordinates are cleared on every location change, so the reuse branch can never
				// search with the previous place's position.
				searchCriteria.setCoordinates(null);
				searchCriteria.clearFacilityId();
			}
		}

		// The int casts drop any fractional part; for example, 45.75 is stored as 45.
		savedSettings.setSearchMinPrice((int) searchCriteria.getMinimumPrice());
		savedSettings.setSearchMaxPrice((int) searchCriteria.getMaximumPrice());
		savedSettings.setSearchRadius(searchCriteria.getRadius());
		savedSettings.setSearchPlayers(searchCriteria.getPlayers());
		savedSettings.setSearchHoleCount(searchCriteria.getHoleCount());
		savedSettings.setSearchTimeOfDay(searchCriteria.getTimeOfDay());
		savedSettings.commit();

		// This must be assigned before the search starts, because
		// startSearchUsingSelectedLocationSuggestion reads the field.
		selectedLocationSuggestion = locationSuggestion;

		resultsFragment.clearResults();
		resultsFragment.updateCriteriaDisplay();
		startSearchUsingSelectedLocationSuggestion(!locationChanged);
	}

	/**
	 * Branches in order: current location, then facility (searched by id), then reuse of
	 * coordinates already in the criteria if the caller allows it, and otherwise a place lookup.
	 * Reopening the criteria with the same place and coordinates already set takes the third
	 * branch; onViewCreated passes false and so forces the lookup.
	 */
	private void startSearchUsingSelectedLocationSuggestion(boolean useExistingPlaceCoordinates) {

		// Current location

		if (selectedLocationSuggestion.isCurrentLocation()) {
			startSearchUsingCurrentLocation();
		}

		// Golf facility

		else if (selectedLocationSuggestion instanceof FacilitySuggestion) {
			startSearch();
			trackSearch(TRACKING_LABEL_GOLF_COURSE);
		}

		// Is location already set and compatible?

		else if (useExistingPlaceCoordinates && (searchCriteria.getCoordinates() != null)) {
			startSearch();
			trackSearch(TRACKING_LABEL_LOCATION);
		}

		// Another location (maybe the same)

		else {
			startSearchUsingPlaceSuggestion((PlaceSuggestion) selectedLocationSuggestion);
		}
	}

	private void startSearchUsingCurrentLocation() {

		// A cached fix starts the search at once; otherwise the search waits on requestLocation.
		// The search is tracked in both cases.
		if (currentLocation != null) {
			startSearchUsingCoordinates(currentLocation.getLatitude(), currentLocation.getLongitude());
		}

		else {
			waitingForLocation = true;
			requestLocation();
		}

		trackSearch(TRACKING_LABEL_CURRENT_LOCATION);
	}

	private void startSearchUsingPlaceSuggestion(final PlaceSuggestion placeSuggestion) {

		// The dialog is shown before the task starts, so it covers the lookup and the search that
		// follows.
		showLoadingDialog();

		placeLookupTask = new BackgroundTask<Place>() {

			@Override
			public Place runBackgroundTask() throws Exception {
				return PlacesManager.getInstance().resolvePlace(placeSuggestion);
			}

			@Override
			public void onSuccess(Place result) {

				// A null place is handled like a lookup error.
				if (result == null) {
					showAlertDialog(R.string.placeLookupError);
					closeLoadingDialog();
				}

				else {
					final double latitude = result.getLatitude();
					final double longitude = result.getLongitude();
					// The loading dialog stays open here; onSearchStart finds it still showing and
					// reuses it.
					startSearchUsingCoordinates(latitude, longitude);
					trackSearch(TRACKING_LABEL_LOCATION);
				}
			}

			@Override
			public void onError(Exception e) {
				showAlertDialog(R.string.placeLookupError);
				closeLoadingDialog();
			}

			@Override
			public void onCancel() {
				closeLoadingDialog();
			}

		};
		placeLookupTask.execute();
	}

	private void startSearchUsingCoordinates(final double latitude, final double longitude) {
		Coordinates coordinates = new Coordinates(latitude, longitude);
		searchCriteria.setCoordinates(coordinates);
		startSearch();
	}

	private void startSearch() {
		((GolfTimesApp) getActivity().getApplication()).incrementSearchCount();
		resultsFragment.search();
	}

	private void requestLocation() {

		// Nothing happens while a request is already running, or when the cached fix still passes
		// the age and accuracy checks, since processLocation then handles it.
		if (!requestingLocation && !processLocation(currentLocation)) {

			List<String> providers = locationManager.getProviders(true);

			// With no enabled provider, only an alert is shown; no dialog, listener or timeout is
			// set up.
			if ((providers == null) || (providers.size() == 0)) {
				showAlertDialog(R.string.locationDisabled);
			}

			else {

				// See if a recent location already exists for any of the location providers

				for (String provider : providers) {
					Location location = locationManager.getLastKnownLocation(provider);
					// The first usable last known fix ends the request, because processLocation
					// has already started the search.
					if (processLocation(location)) {
						return;
					}
				}

				// Set before providers are registered, so onProviderEnabled also registers any
				// provider switched on during the wait.
				requestingLocation = true;
				showLoadingDialog();

				// Start requesting location updates from all providers

				for (String provider : providers) {
					requestUpdatesFromProvider(provider);
				}

				locationTimeoutRunnable = new Runnable() {

					@Override
					public void run() {

						// After a fix arrives or the wait is cancelled, waitingForLocation is
						// false, so a timeout that still fires does nothing.
						if (waitingForLocation) {
							stopLocationUpdates();
							closeLoadingDialog();
							searchCriteria.setCoordinates(null);
							resultsFragment.notifyLocationCleared();
							showAlertDialog(R.string.locationTimeout);

							Tracker.trackError("ErrorCurrentLocation", "Timed out trying to obtain current location");
						}
					}
				};

				handler.postDelayed(locationTimeoutRunnable, LOCATION_TIMEOUT_MS);
			}
		}
	}

	/**
	 * Null, too inaccurate or too old all give false; the age is measured from the fix's time to
	 * the wall clock now.
	 */
	private boolean isUsableLocation(Location location) {

		boolean usable = false;

		if (location != null) {

			float accuracyMeters = location.getAccuracy();
			long timeElapsed = System.currentTimeMillis() - location.getTime();

			if ((accuracyMeters <= LOCATION_ACCURACY_MAX_METERS) &&
				(timeElapsed <= LOCATION_AGE_MAX_MS)) {
				usable = true;
			}
		}

		return usable;
	}

	/**
	 * A usable fix is stored, starts a search only if one is waiting, and then stops updates,
	 * which clears the wait, the timeout and the dialog. An unusable fix changes nothing.
	 */
	private boolean processLocation(Location location) {

		boolean usable = isUsableLocation(location);

		if (usable) {
			currentLocation = location;
			if (waitingForLocation) {
				startSearchUsingCoordinates(location.getLatitude(), location.getLongitude());
			}
			stopLocationUpdates();
		}

		return usable;
	}

	private void requestUpdatesFromProvider(String provider) {
		// Asks for updates at most every 100 ms, with no minimum distance, all delivered to the
		// one shared listener.
		locationManager.requestLocationUpdates(provider, 100, 0, locationListener);
	}

	/**
	 * Callers that still need a fix afterwards must set waitingForLocation again, as onResume
	 * does.
	 */
	private void stopLocationUpdates() {
		locationManager.removeUpdates(locationListener);
		requestingLocation = false;
		cancelWaitingForLocation();
	}

	private void cancelWaitingForLocation() {

		waitingForLocation = false;

		if (locationTimeoutRunnable != null) {
			handler.removeCallbacks(locationTimeoutRunnable);
		}

		closeLoadingDialog();
	}

	private void setServerEnvironment(Environment environment) {
		CypressGolfServiceClient.setEnvironment(environment);
		// Re-runs the search with the current criteria against the newly chosen environment.
		resultsFragment.search();

		// Update settings

		savedSettings.setServerEnvironmentName(environment.getName());
		savedSettings.commit();
	}

	/**
	 * Back press on the loading dialog stops an active location request, clearing the wait so the
	 * timeout does nothing, and then cancels the results fragment's search.
	 */
	private OnCancelListener loadingCancelledListener =
			new OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {

			if (requestingLocation) {
				stopLocationUpdates();
			}

			resultsFragment.cancelSearch();
		}
	};

	/**
	 * A single listener instance lets removeUpdates unregister it from every provider in one call.
	 */
	private LocationListener locationListener =
			new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			// Updates from any provider pass the same checks, and the first usable one stops all
			// updates.
			processLocation(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.i(TAG, "Location provider status changed: " + provider + " (status=" + status + ")");
		}

		@Override
		public void onProviderEnabled(String provider) {
			Log.i(TAG, "Location provider enabled: " + provider);

			// A provider enabled during an active request is added to it; outside a request,
			// nothing is registered.
			if (requestingLocation) {
				requestUpdatesFromProvider(provider);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			Log.i(TAG, "Location provider disabled: " + provider);
		}
	};
}
