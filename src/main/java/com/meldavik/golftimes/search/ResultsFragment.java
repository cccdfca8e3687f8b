/*
 * Shows tee-time search results one day at a time, for a parent fragment that receives the
 * Listener callbacks. The user can move from today up to MAX_DATE_OFFSET days ahead with the arrow
 * buttons, a date dialog or horizontal swipes. Every date change goes through
 * showTeeTimesForActiveDate, which writes the date into the app's shared SearchCriteria and calls
 * refreshTeeTimes. That call clears the list and runs the engine search on a BackgroundTask, whose
 * callbacks fill the adapter and report back to the listener. Searches requested while the
 * fragment is not resumed, and hold-requested broadcasts, only set a refresh flag that onResume
 * acts on.
 */
package com.meldavik.golftimes.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalredex.lib.app.BackgroundTask;
import com.dalredex.lib.dialog.AlertDialogFragment;
import com.dalredex.lib.dialog.DateDialogFragment;
import com.dalredex.lib.engine.GolfEngine;
import com.dalredex.lib.model.SearchCriteria;
import com.dalredex.lib.model.SelectedTeeTime;
import com.dalredex.lib.model.TeeTime;
import com.dalredex.lib.model.TeeTimeList;
import com.dalredex.lib.util.DateUtil;
import com.dalredex.lib.widget.InterceptingFrameLayout;
import com.meldavik.golftimes.R;
import com.meldavik.golftimes.app.GolfTimesApp;
import com.meldavik.golftimes.app.Tracker;
import com.meldavik.golftimes.booking.DetailsActivity;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

/**
 * onCreate casts getParentFragment() to Listener, so a parent that is a fragment but does not
 * implement Listener makes creation fail with ClassCastException.
 */
public class ResultsFragment extends ListFragment implements DateDialogFragment.DateDialogFragmentListener {

	/**
	 * refreshTeeTimes and its task raise the four search callbacks, and the sort label raises
	 * onSortClicked.
	 */
	public interface Listener {

		public void onSearchStart();

		public void onSearchSuccess();

		public void onSearchError(Exception error);

		public void onSearchCancelled();

		public void onSortClicked();

	}

	/**
	 * Formats the header as the full weekday name, the short month name and the day without zero
	 * padding, in the default locale; configureDateHeader is its only user.
	 */
	private static final SimpleDateFormat HEADER_DATE_FORMAT = new SimpleDateFormat("EEEE, MMM d");

	/**
	 * The last selectable day is today plus this many days; moveToNextDay, configureDateNavigation
	 * and the date dialog's maximum all use it.
	 */
	private static final int MAX_DATE_OFFSET = 30;

	/**
	 * Distances are raw MotionEvent pixels and velocity is pixels per second. A fling counts only
	 * if it travels more than 120 horizontally, drifts no more than 250 vertically and moves
	 * faster than 200 horizontally.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	private GolfTimesApp app;
	private SearchCriteria searchCriteria;
	private ResultsAdapter adapter;
	private Listener listener;
	/**
	 * Holds the latest search so cancelSearch can stop it; it is replaced by each new search and
	 * never reset to null.
	 */
	private BackgroundTask<?> currentSearchTask;

	private String placeName;
	/**
	 * Null until the first onResume sets it to today; every navigation path keeps it between today
	 * and today plus MAX_DATE_OFFSET.
	 */
	private Date activeDate;
	private View prevButton;
	private View nextButton;
	private TextView dateTextView;
	private TextView criteriaTextView;
	private TextView placeTextView;
	private TextView sortTextView;
	private TextView resultCountTextView;
	private View noLocationView;
	private View noResultsView;

	private GestureDetector gestureDetector;
	/**
	 * Set by search() while not resumed or by a hold broadcast; onResume consumes it and always
	 * clears it.
	 */
	private boolean refresh;

	/**
	 * limitReached comes from the last result list, and notifiedOfLimitReached keeps the limit
	 * dialog to one showing per result set; clearResults resets both.
	 */
	private boolean limitReached;
	private boolean notifiedOfLimitReached;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FragmentActivity activity = getActivity();
		app = (GolfTimesApp) activity.getApplication();

		searchCriteria = app.getCurrentSearch();

		adapter = new ResultsAdapter(activity, app);
		// Registered before any items are loaded, so every later change to the adapter's data
		// updates the result-count label.
		adapter.registerDataSetObserver(dataSetObserver);

		setListAdapter(adapter);

		listener = (Listener) getParentFragment();

		gestureDetector = buildGestureDetector();

		// Paired with the unregister in onDestroy; both use the activity, so the receiver lives as
		// long as the fragment instance, not its view.
		activity.registerReceiver(holdRequestedReceiver, new IntentFilter(
				DetailsActivity.BROADCAST_HOLD_REQUESTED));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(holdRequestedReceiver);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A search still running has no list left to fill; a new view searches again.
		cancelSearch();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.results, container, false);

		dateTextView = (TextView) view.findViewById(R.id.dateText);
		dateTextView.setOnClickListener(dateClickListener);

		prevButton = view.findViewById(R.id.prevButton);
		prevButton.setOnClickListener(prevClickListener);

		nextButton = view.findViewById(R.id.nextButton);
		nextButton.setOnClickListener(nextClickListener);

		criteriaTextView = (TextView) view.findViewById(R.id.criteriaText);
		// updateCriteriaDisplay writes to criteriaTextView, so it can run only after the view is
		// found here.
		updateCriteriaDisplay();

		placeTextView = (TextView) view.findViewById(R.id.placeText);
		// setPlaceName may run before any view exists; it stores the name, and this line applies
		// it once the view is built.
		placeTextView.setText(placeName);

		sortTextView = (TextView) view.findViewById(R.id.sortText);
		sortTextView.setOnClickListener(sortLinkClickListener);
		configureSortHeader();

		resultCountTextView = (TextView) view.findViewById(R.id.resultCountText);
		configureResultCount();

		noLocationView = view.findViewById(R.id.noLocationView);
		noResultsView = view.findViewById(R.id.noResultsView);

		ListView listView = (ListView) view.findViewById(android.R.id.list);
		listView.setOnScrollListener(listScrollListener);

		InterceptingFrameLayout resultsContainer = (InterceptingFrameLayout) view.findViewById(R.id.resultsContainer);
		resultsContainer.setGestureDetector(gestureDetector);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// If we have never shown any tee times to the user, or if our active
		// date is now in the past, then move to today's date and refresh the
		// results.
		Date today = DateUtil.today();
		// Compares by day. If the fragment is resumed a day after it last showed a date, that date
		// is now in the past, so it jumps to today and searches again.
		if (activeDate == null || DateUtil.isBeforeDay(activeDate, today)) {
			activeDate = today;
			showTeeTimesForActiveDate();
		} else if (refresh) {
			refreshTeeTimes();
		}
		configureDateHeader();
		configureDateNavigation();
		// Cleared on every path, so a stale flag cannot trigger a second search on the next
		// resume.
		refresh = false;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		TeeTime teeTime = adapter.getItem(position);
		// More than one rate opens a rate chooser; otherwise the single rate is preselected. Each
		// item is expected to have at least one rate, because get(0) is called on that list.
		if (teeTime.getAvailableRates().size() > 1) {
			Intent intent = new Intent(getActivity(), RateListActivity.class);
			intent.putExtra("teeTime", teeTime);
			startActivity(intent);
		} else {
			Intent intent = new Intent(getActivity(), DetailsActivity.class);
			SelectedTeeTime selectedTeeTime = new SelectedTeeTime();
			selectedTeeTime.setTeeTime(teeTime);
			selectedTeeTime.setSelectedRate(teeTime.getAvailableRates().get(0));
			intent.putExtra("selectedTeeTime", selectedTeeTime);
			startActivity(intent);
		}
	}

	// INTERFACE METHODS

	// This is the callback method for when the user selects a new active date
	// from the date picker dialog.
	@Override
	public void dateDialogDateSet(Date selectedDate) {
		// If the date was actually changed.
		if (!DateUtil.isSameDay(selectedDate, searchCriteria.getStartDate())) {
			// showTeeTimesForActiveDate keeps the criteria start date equal to activeDate, so
			// picking the day already shown starts no search.
			activeDate = selectedDate;
			showTeeTimesForActiveDate();
		}
	}

	// PUBLIC METHODS

	public void search() {
		// A search can run only with a view and a live listener, so it is postponed until onResume
		// when the fragment is not resumed.
		if (isResumed()) {
			refreshTeeTimes();
		} else {
			refresh = true;
		}
	}

	public void cancelSearch() {
		if (currentSearchTask != null) {
			currentSearchTask.cancel();
		}
	}

	public void clearResults() {
		// Resetting the flags lets the limit notice appear again for the next result set.
		limitReached = false;
		notifiedOfLimitReached = false;
		hideNoResultsView();
		adapter.clear();
	}

	public void notifyLocationCleared() {
		configureNoResultsView();
	}

	public void sortBy(SearchCriteria.SortOrder sortOrder) {
		searchCriteria.setSortOrder(sortOrder);
		configureSortHeader();
		search();
	}

	public void updateCriteriaDisplay() {
		String priceString;

		double minPrice = searchCriteria.getMinimumPrice();
		double maxPrice = searchCriteria.getMaximumPrice();

		// A positive maximum shows a range, otherwise a positive minimum shows the minimum alone,
		// otherwise any price. Casting truncates: a minimum of 20.75 and a maximum of 60 show as
		// 20 and 60.
		if (maxPrice > 0) {
			priceString = getString(R.string.criteriaPriceRange, (int) minPrice, (int) maxPrice);
		} else if (minPrice > 0) {
			priceString = getString(R.string.criteriaMinPrice, (int) minPrice);
		} else {
			priceString = getString(R.string.criteriaAnyPrice);
		}

		String distanceString = getString(R.string.criteriaDistance, searchCriteria.getRadius());

		String playersString = null;
		int players = searchCriteria.getPlayers();
		// Zero players means no player filter; other counts choose a plural form, so in English 1
		// gives the singular string and 2 the plural.
		switch (players) {
			case 0:
				playersString = getString(R.string.criteriaAnyPlayers);
				break;
			default:
				playersString = getResources().getQuantityString(R.plurals.playersOption, players, players);
		}

		String timeString = null;
		switch (searchCriteria.getTimeOfDay()) {
			case AM:
				timeString = getString(R.string.timeAM);
				break;
			case PM:
				timeString = getString(R.string.timePM);
				break;
			default:
				timeString = getString(R.string.criteriaAnyTime);
				break;
		}

		StringBuilder sb = new StringBuilder(64);
		sb.append(priceString);
		// A negative facility id means the search covers an area rather than one facility, so the
		// radius only matters then.
		if (searchCriteria.getFacilityId() < 0) {
			sb.append(", ").append(distanceString);
		}
		sb.append(", ").append(playersString);
		sb.append(", ").append(timeString);

		// The hole count appears only when it is positive; zero means no hole filter.
		if (searchCriteria.getHoleCount() > 0) {
			sb.append(", ").append(searchCriteria.getHoleCount()).append(" Holes");
		}

		criteriaTextView.setText(sb.toString());
	}

	public void setPlaceName(String placeName) {
		this.placeName = placeName;
		if (placeTextView != null) {
			placeTextView.setText(placeName);
		}
	}

	public Date getActiveDate() {
		return activeDate;
	}

	public TextView getDateTextView() {
		return dateTextView;
	}

	public TextView getSortTextView() {
		return sortTextView;
	}

	// INTERNAL METHODS

	private void moveToPreviousDay() {
		// The date is moved back one day and rejected if that falls before today, so on today's
		// date both the previous button and the backward swipe do nothing.
		Date prevDate = DateUtil.dayFromDateWithOffsets(activeDate, 0, 0, -1);
		if (!DateUtil.isBeforeDay(prevDate, DateUtil.today())) {
			activeDate = prevDate;
			showTeeTimesForActiveDate();

			Tracker.trackEvent("Search", "SwipeDayBackward");
		}
	}

	private void moveToNextDay() {
		Date nextDate = DateUtil.dayFromDateWithOffsets(activeDate, 0, 0, 1);
		Date today = DateUtil.today();
		Date maxDate = DateUtil.dayFromDateWithOffsets(today, 0, 0, MAX_DATE_OFFSET);
		boolean changed = true;
		// A date that has fallen into the past jumps to today instead of advancing one day.
		// Otherwise the date advances only while it is before maxDate: from today+29 it moves to
		// today+30, and at today+30 it stays.
		if (DateUtil.isBeforeDay(activeDate, today)) {
			activeDate = today;
		} else if (DateUtil.isBeforeDay(activeDate, maxDate)) {
			activeDate = nextDate;
		} else {
			changed = false;
		}
		if (changed) {
			showTeeTimesForActiveDate();

			Tracker.trackEvent("Search", "SwipeDayForward");
		}
	}

	private void configureNoResultsView() {
		// If we have no-where to search for results...
		if (searchCriteria.getCoordinates() == null && searchCriteria.getFacilityId() < 0) {
			noLocationView.setVisibility(View.VISIBLE);
			noResultsView.setVisibility(View.GONE);
			getListView().setVisibility(View.GONE);
		}
		// We have somewhere to search, but the search found nothing.
		else if (adapter.getCount() == 0) {
			noLocationView.setVisibility(View.GONE);
			noResultsView.setVisibility(View.VISIBLE);
			getListView().setVisibility(View.GONE);
		}
		// We have found results.
		else {
			hideNoResultsView();
		}
	}

	private void hideNoResultsView() {
		noLocationView.setVisibility(View.GONE);
		noResultsView.setVisibility(View.GONE);
		getListView().setVisibility(View.VISIBLE);
	}

	private void showTeeTimesForActiveDate() {
		configureDateHeader();
		configureDateNavigation();
		// The start date must be set before refreshTeeTimes, because the search reads it from
		// searchCriteria.
		searchCriteria.setStartDate(activeDate);
		refreshTeeTimes();
	}

	private void configureDateHeader() {
		String dateString = HEADER_DATE_FORMAT.format(activeDate);
		dateTextView.setText(dateString);
	}

	private void configureDateNavigation() {
		Date today = DateUtil.today();
		Date maxDate = DateUtil.dayFromDateWithOffsets(today, 0, 0, MAX_DATE_OFFSET);
		// The previous button shows only after today and the next button only before the maximum.
		// INVISIBLE keeps their layout space, so the header does not shift.
		if (DateUtil.isAfterDay(activeDate, today)) {
			prevButton.setVisibility(View.VISIBLE);
		} else {
			prevButton.setVisibility(View.INVISIBLE);
		}
		if (DateUtil.isBeforeDay(activeDate, maxDate)) {
			nextButton.setVisibility(View.VISIBLE);
		} else {
			nextButton.setVisibility(View.INVISIBLE);
		}
	}

	private void configureSortHeader() {
		// Maps the three sort orders to their header labels.
		int labelId = 0;
		switch (searchCriteria.getSortOrder()) {
			case TIME:
				labelId = R.string.resultsSortedByTime;
				break;
			case PRICE:
				labelId = R.string.resultsSortedByPrice;
				break;
			case COURSE:
				labelId = R.string.resultsSortedByCourse;
				break;
		}
		sortTextView.setText(labelId);
	}

	private void configureResultCount() {
		int count = adapter.getCount();
		// Zero has its own string because English plural rules never pick a "zero" form.
		if (count == 0) {
			resultCountTextView.setText(R.string.resultCountZero);
		} else {
			resultCountTextView.setText(getResources().getQuantityString(R.plurals.resultCount, count, count));
		}
	}

	private void refreshTeeTimes() {
		// Don't bother refreshing if we don't have a place to refresh from
		if (searchCriteria.getCoordinates() != null || searchCriteria.getFacilityId() >= 0) {

			clearResults();

			final GolfEngine golfEngine = app.getGolfEngine();
			// Taken on the calling thread before execute, so the measured time also covers any
			// wait before the task starts.
			final long startTime = System.currentTimeMillis();

			listener.onSearchStart();

			currentSearchTask = new BackgroundTask<TeeTimeList>() {

				@Override
				public TeeTimeList runBackgroundTask() {
					return golfEngine.searchTeeTimes(searchCriteria);
				}

				@Override
				public void onSuccess(TeeTimeList result) {
					// configureNoResultsView runs after setItems so that it sees the new count;
					// for example, an empty result list shows the no-results view.
					adapter.setItems(result);
					limitReached = result.isLimitReached();
					configureNoResultsView();

					long endTime = System.currentTimeMillis();
					// For example, a start at 10,000 ms and a finish at 11,250 ms reports 1,250
					// ms, together with the result count.
					long elapsed = endTime - startTime;
					// Custom metric 1 carries the number of results.
					Tracker.trackTiming("Search", elapsed, "SearchResults", "ElapsedTime", null,
							Collections.singletonMap(Tracker.METRIC_INDEX_RESULT_COUNT, (long) result.size()));

					listener.onSearchSuccess();
				}

				@Override
				public void onError(Exception error) {
					Tracker.trackError("ErrorSearch", error);

					listener.onSearchError(error);
				}

				@Override
				public void onCancel() {
					// A search cancelled with the view gone has no screen left to tell.
					if (getView() != null) {
						listener.onSearchCancelled();
					}
				}
			};

			currentSearchTask.execute();
		}
	}

	private GestureDetector buildGestureDetector() {
		return new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				boolean result = false;

				// Example: x moves from 400 to 200 with a vertical drift of 30 and a velocity of
				// -900. The difference of 200 is over 120 and the speed is over 200, so it counts
				// as a right-to-left fling and moves to the next day.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
					// Too much vertical movement; do nothing.
				} else if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					// Right to left swipe
					moveToNextDay();
					result = true;

					Tracker.trackEvent("Search", "SwipeDayForward");

				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					// Left to right swipe
					moveToPreviousDay();
					result = true;

					Tracker.trackEvent("Search", "SwipeDayBackward");
				}

				return result;
			}

		});
	}

	// ANONYMOUS CLASSES

	private View.OnClickListener dateClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The dialog offers today through today plus MAX_DATE_OFFSET, starting from the date
			// now in the criteria; the chosen date returns through dateDialogDateSet.
			Date today = DateUtil.today();
			Date minDate = today;
			Date maxDate = DateUtil.dayFromDateWithOffsets(today, 0, 0, MAX_DATE_OFFSET);
			DateDialogFragment dialog = DateDialogFragment.newInstance(searchCriteria.getStartDate(), minDate, maxDate);
			dialog.show(getChildFragmentManager());
		}

	};

	private View.OnClickListener prevClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			moveToPreviousDay();
		}

	};

	private View.OnClickListener nextClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			moveToNextDay();
		}

	};

	private View.OnClickListener sortLinkClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			listener.onSortClicked();
		}

	};

	private DataSetObserver dataSetObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			// Both notifications refresh the count, so clearing, filling or invalidating the
			// adapter all keep the label correct.
			configureResultCount();
		}

		@Override
		public void onInvalidated() {
			configureResultCount();
		}

	};

	private BroadcastReceiver holdRequestedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// This only flags a refresh, so results reload on the next onResume, and only if that
			// resume does not already reset the date.
			refresh = true;
		}

	};

	private AbsListView.OnScrollListener listScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Fires when the last row becomes visible. For example, with 50 items, first visible
			// 44 and 6 visible, 50 >= 50 triggers the notice. Requiring totalItemCount > 0 keeps
			// an empty list from triggering it.
			if (limitReached && !notifiedOfLimitReached && totalItemCount > 0
					&& (firstVisibleItem + visibleItemCount) >= totalItemCount) {
				AlertDialogFragment.show(getActivity().getSupportFragmentManager(), null,
						getString(R.string.searchLimitReached));
				notifiedOfLimitReached = true;
			}
		}

	};

}
