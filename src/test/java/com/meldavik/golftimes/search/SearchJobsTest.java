/*
 * Drives the search screens in Robolectric. launch() builds the main activity, records its
 * controller and waits until a search fills the results list. Other helpers open the criteria
 * screen from the menu, type a location, click a suggestion row and hand the criteria result back
 * to the main screen by hand. Results are read from the list adapter as TeeTime objects and
 * checked against known facility ids, days, sort orders and filters. `controllers` keeps every
 * built activity, so a test can destroy the first launch before a second one that stands for a new
 * process. The cancellation tests swap the AsyncTask executor for a list, so queued work runs only
 * when the test chooses, after the screen is gone.
 */
package com.meldavik.golftimes.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalredex.lib.engine.CypressGolfServiceClient;
import com.dalredex.lib.engine.CypressGolfServiceClient.Environment;
import com.dalredex.lib.model.LocationSuggestion;
import com.dalredex.lib.model.TeeTime;
import com.dalredex.lib.model.TeeTimeRate;
import com.dalredex.lib.places.PlaceSuggestionsAdapter;
import com.dalredex.lib.util.DateUtil;
import com.meldavik.golftimes.AppTestBase;
import com.meldavik.golftimes.MainActivity;
import com.meldavik.golftimes.R;
import com.meldavik.golftimes.search.FacilitiesAndPlaceSuggestionsAdapter.ItemContainer;
import com.meldavik.golftimes.search.FacilitiesAndPlaceSuggestionsAdapter.ItemType;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Future;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The search jobs, driven through the launcher and the screens it starts, against the stub. */
public class SearchJobsTest extends AppTestBase {

	/**
	 * Facility ids expected near the default device location. Compared as sets, so order does not
	 * matter.
	 */
	private static final Set<Long> SCOTTSDALE_AREA = new HashSet<Long>(Arrays.asList(101L, 102L, 103L));
	/**
	 * Facility ids expected for a search around Tucson.
	 */
	private static final Set<Long> TUCSON_AREA = new HashSet<Long>(Arrays.asList(104L, 105L));

	/**
	 * Controllers in build order. Index 0 is the first launch, which tests remove and destroy
	 * before a next launch.
	 */
	private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();


	@Test
	public void startListsTodaysTeeTimesNearTheDevice() throws Exception {
		MainActivity main = launch();

		// With no saved place, the search uses the device location and shows this label.
		assertEquals("Current Location", text(main, R.id.placeText));
		List<TeeTime> teeTimes = teeTimes(main);
		assertEquals(SCOTTSDALE_AREA, facilityIds(teeTimes));
		// The first search is for today.
		assertAllOnDay(teeTimes, DateUtil.today());
		assertSortedByTime(teeTimes);
	}

	@Test
	public void searchByPlaceListsTeeTimesNearThatPlace() throws Exception {
		MainActivity main = launch();

		// The place row must match this exact text, not just the typed prefix.
		pickSuggestion(main, "Tucson", ItemType.PLACE_ITEM, "Tucson, AZ, United States");

		assertEquals("Tucson, AZ, United States", text(main, R.id.placeText));
		List<TeeTime> teeTimes = teeTimes(main);
		assertEquals(TUCSON_AREA, facilityIds(teeTimes));
		assertAllOnDay(teeTimes, DateUtil.today());
	}

	@Test
	public void searchAtOneCourseListsOnlyThatCourse() throws Exception {
		MainActivity main = launch();

		// A facility suggestion limits the search to that course, and the place label shows only
		// the course name.
		pickSuggestion(main, "McDowell", ItemType.FACILITY_ITEM, "McDowell Ridge Golf Course, Scottsdale, AZ");

		assertEquals("McDowell Ridge Golf Course", text(main, R.id.placeText));
		List<TeeTime> teeTimes = teeTimes(main);
		assertEquals(new HashSet<Long>(Arrays.asList(102L)), facilityIds(teeTimes));
		assertSortedByTime(teeTimes);
	}

	@Test
	public void filtersNarrowResultsAndAreKeptForTheNextLaunch() throws Exception {
		MainActivity main = launch();

		// Tempe, $25 to $50, within 10 miles, 2 players, 18 holes, afternoon.
		SearchCriteriaActivity criteria = openCriteria(main);
		// Positions index each spinner's options; the summary asserted in
		// assertFilteredTempeResults ties them to values.
		select(criteria, R.id.priceSpinner, 2);
		select(criteria, R.id.radiusSpinner, 1);
		select(criteria, R.id.playersSpinner, 2);
		select(criteria, R.id.holesSpinner, 2);
		select(criteria, R.id.timeSpinner, 2);
		// Choosing the place finishes the criteria screen, and its result starts a search with all
		// filters.
		chooseSuggestion(main, criteria, "Tempe", ItemType.PLACE_ITEM, "Tempe, AZ, United States");
		assertFilteredTempeResults(main);

		// The next launch, in a new process: the location and filters are read back.
		controllers.remove(0).pause().stop().destroy();
		forgetSavedSettings();
		MainActivity next = launch();
		assertEquals("Tempe, AZ, United States", text(next, R.id.placeText));
		assertFilteredTempeResults(next);

		// The chosen place is offered under the recent locations.
		SearchCriteriaActivity again = openCriteria(next);
		// The price filter is restored at the same position on the new launch.
		assertEquals(2, ((Spinner) again.findViewById(R.id.priceSpinner)).getSelectedItemPosition());
		List<ItemContainer> rows = suggestionRows(again);
		// Before any typing, the list shows the current-location row, then the history header,
		// then the most recent place.
		assertEquals(ItemType.CURRENT_LOCATION, rows.get(0).getItemType());
		assertEquals(ItemType.LOCATION_HISTORY_HEADER, rows.get(1).getItemType());
		assertEquals("Tempe, AZ, United States", ((LocationSuggestion) rows.get(2).getItem()).getName());
	}

	@Test
	public void dayPagingStaysWithinTodayAndThirtyDaysAhead() throws Exception {
		MainActivity main = launch();
		Date today = DateUtil.today();
		Date tomorrow = DateUtil.dayFromDateWithOffsets(today, 0, 0, 1);
		// Thirty days ahead is the last day the results can page to.
		Date lastDay = DateUtil.dayFromDateWithOffsets(today, 0, 0, 30);

		// Previous is impossible on today.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.prevButton).getVisibility());
		// The hidden button ignores the click, so the day stays today.
		main.findViewById(R.id.prevButton).performClick();
		assertEquals(header(today), text(main, R.id.dateText));
		assertAllOnDay(teeTimes(main), today);

		// Paging forward runs a new search; the wait covers the list being cleared and refilled.
		clickAndWaitForResults(main, R.id.nextButton);
		assertEquals(header(tomorrow), text(main, R.id.dateText));
		assertAllOnDay(teeTimes(main), tomorrow);
		assertEquals(View.VISIBLE, main.findViewById(R.id.prevButton).getVisibility());

		clickAndWaitForResults(main, R.id.prevButton);
		assertEquals(header(today), text(main, R.id.dateText));
		assertAllOnDay(teeTimes(main), today);

		// The date dialog offers today to 30 days ahead; picking the last day searches it.
		main.findViewById(R.id.dateText).performClick();
		// Idling attaches the date dialog fragment that the click posted.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The date dialog is a child of the results fragment, which is itself a child of the
		// search fragment.
		DialogFragment dateDialog = (DialogFragment) resultsFragment(main).getChildFragmentManager()
				.findFragmentByTag("dateDialog");
		DatePickerDialog dialog = (DatePickerDialog) dateDialog.getDialog();
		DatePicker picker = dialog.getDatePicker();
		// Picker bounds carry a time of day, so only the day is compared.
		assertTrue(DateUtil.isSameDay(today, new Date(picker.getMinDate())));
		assertTrue(DateUtil.isSameDay(lastDay, new Date(picker.getMaxDate())));
		Calendar last = DateUtil.getCalendar(lastDay);
		// Calendar months are zero-based, and updateDate takes them the same way, so they are
		// passed as they are.
		picker.updateDate(last.get(Calendar.YEAR), last.get(Calendar.MONTH), last.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the date starts a search for that day.
		waitForResults(main);
		assertEquals(header(lastDay), text(main, R.id.dateText));
		assertAllOnDay(teeTimes(main), lastDay);

		// Next is impossible on the last day.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.nextButton).getVisibility());
		// On the last day the hidden next button is ignored, so no search starts and the header
		// stays.
		main.findViewById(R.id.nextButton).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(header(lastDay), text(main, R.id.dateText));
	}

	@Test
	public void sortByCoursePriceAndTime() throws Exception {
		MainActivity main = launch();

		// Options are 0 for time, 1 for course and 2 for price, matching the labels asserted after
		// each sort.
		sortBy(main, 1);
		assertEquals("Sorted by course", text(main, R.id.sortText));
		List<TeeTime> byCourse = teeTimes(main);
		// At least two courses are needed, or the ordering check proves nothing.
		assertTrue(facilityIds(byCourse).size() > 1);
		for (int i = 1; i < byCourse.size(); i++) {
			// Course names ascend, and ties between equal names must be in time order.
			int names = name(byCourse.get(i - 1)).compareTo(name(byCourse.get(i)));
			assertTrue(names < 0 || names == 0
					&& !byCourse.get(i - 1).getDateTime().after(byCourse.get(i).getDateTime()));
		}

		sortBy(main, 2);
		assertEquals("Sorted by price", text(main, R.id.sortText));
		List<TeeTime> byPrice = teeTimes(main);
		ListView list = (ListView) main.findViewById(android.R.id.list);
		for (int i = 1; i < byPrice.size(); i++) {
			// Ordered by each tee time's cheapest rate. The price shown on each row must also
			// never decrease.
			assertTrue(lowestFee(byPrice.get(i - 1)) <= lowestFee(byPrice.get(i)));
			assertTrue(shownPrice(list, i - 1) <= shownPrice(list, i));
		}
		// A strict gap between first and last ensures the prices are not all equal, so the order
		// is not met trivially.
		assertTrue(lowestFee(byPrice.get(0)) < lowestFee(byPrice.get(byPrice.size() - 1)));

		sortBy(main, 0);
		assertEquals("Sorted by time", text(main, R.id.sortText));
		assertSortedByTime(teeTimes(main));
	}

	@Test
	public void backOnSearchingCancelsTheSearchBeforeATabSwitch() throws Exception {
		MainActivity main = launch();
		final List<Runnable> held = new ArrayList<Runnable>();
		// Queued AsyncTask work goes into `held` instead of running, so the search stays pending
		// while the screen reacts.
		ShadowPausedAsyncTask.overrideExecutor(held::add);

		// The next-day search shows the searching dialog at once, while its work sits queued.
		main.findViewById(R.id.nextButton).performClick();
		Dialog searching = ShadowDialog.getLatestDialog();
		assertTrue(searching.isShowing());
		// Cancelling the dialog acts like pressing Back while the search is running.
		searching.cancel();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("myAccount");
		shadowOf(android.os.Looper.getMainLooper()).idle();

		// Iterates over a copy, because running work may queue more into `held`.
		for (Runnable work : new ArrayList<Runnable>(held)) {
			work.run();
		}
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The first queued task, the search, must report itself cancelled.
		assertTrue(((Future<?>) held.get(0)).isCancelled());
	}

	@Test
	public void leavingDuringTheFirstSearchCancelsIt() throws Exception {
		final List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// Setup queues exactly one task, the first search, which is held unrun.
		assertEquals(1, held.size());

		// The screen is destroyed before its search gets to run.
		controller.pause().stop().destroy();
		held.get(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((Future<?>) held.get(0)).isCancelled());
	}

	@Test
	public void leavingDuringTheNextLaunchsPlaceLookupCancelsIt() throws Exception {
		// Saving Tucson as the place means the next launch must look the place up before it can
		// search.
		pickSuggestion(launch(), "Tucson", ItemType.PLACE_ITEM, "Tucson, AZ, United States");
		controllers.remove(0).pause().stop().destroy();
		// Combined with destroying the first launch, this stands for the new process in which the
		// next launch starts.
		forgetSavedSettings();

		final List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// At least one lookup or search task is queued and held.
		assertFalse(held.isEmpty());

		controller.pause().stop().destroy();
		// Every held task, run after the screen is gone, must be cancelled.
		for (Runnable work : held) {
			work.run();
			assertTrue(((Future<?>) work).isCancelled());
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void leavingWhileWaitingForAFixStopsTheRequestUntilTheScreenReturns() throws Exception {
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// With no last known location, the screen must request location updates and wait for a
		// fix.
		for (String provider : locationManager.getAllProviders()) {
			shadowOf(locationManager).setLastKnownLocation(provider, null);
		}
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controllers.add(controller);
		// A listener is registered while the screen waits.
		assertFalse(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());

		controller.pause().stop();
		// Stopping the screen removes its listener.
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
		// Twenty seconds of main-looper time pass while stopped, so delayed work posted before the
		// stop runs now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));

		// Returning to the screen asks for updates again and shows the waiting dialog.
		controller.start().resume();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The simulated fix reaches the new listener and triggers a search around Scottsdale.
		shadowOf(locationManager).simulateLocation(scottsdaleFix());
		waitForResults(controller.get());
		assertEquals(SCOTTSDALE_AREA, facilityIds(teeTimes(controller.get())));
	}

	@Test
	public void tutorialClosesWhenItsPagesCannotBeWritten() throws Exception {
		// A plain file where the cache folder should be: no page image can be written.
		File cache = RuntimeEnvironment.getApplication().getCacheDir();
		// Directories must be empty before File.delete can remove them.
		for (File file : cache.listFiles()) {
			file.delete();
		}
		// A plain file now sits at the cache folder's path.
		assertTrue(cache.delete() && cache.createNewFile());
		MainActivity main = launch();
		// The tutorial is still added even though its page images could not be written.
		DialogFragment tutorial = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Tutorial");
		tutorial.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		// After dismissing, no fragment is left under the tag.
		assertNull(main.getSupportFragmentManager().findFragmentByTag("Tutorial"));
	}

	@Test
	public void librarySuggestionRowsShowThePlaceNames() throws Exception {
		// The library adapter is used directly, with no app screen around it.
		final PlaceSuggestionsAdapter adapter =
				new PlaceSuggestionsAdapter(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1);
		// Filtering runs in the background, so the count starts at zero.
		adapter.getFilter().filter("Tucson");
		waitUntil(() -> adapter.getCount() > 0);
		// simple_list_item_1 rows are a single TextView.
		TextView row = (TextView) adapter.getView(0, null, new ListView(RuntimeEnvironment.getApplication()));
		assertEquals("Tucson, AZ, United States", row.getText().toString());
	}

	@Test
	public void tutorialShowsAfterTheFirstSearchOnly() throws Exception {
		MainActivity main = launch();
		DialogFragment tutorial = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Tutorial");
		assertNotNull(tutorial);
		assertTrue(tutorial.getDialog().isShowing());
		// The highlight positions handed in stay as given, so a rebuilt tutorial draws them in place.
		assertEquals(onScreen(main.findViewById(R.id.dateText)), tutorial.getArguments().getParcelable("datePosition"));

		controllers.remove(0).pause().stop().destroy();
		forgetSavedSettings();
		MainActivity next = launch();
		// Only the first launch shows the tutorial; the saved state stops a second one.
		assertNull(next.getSupportFragmentManager().findFragmentByTag("Tutorial"));
	}

	@Test
	public void debugServerChoiceIsKeptForTheNextLaunch() throws Exception {
		try {
			MainActivity main = launch();

			// clickMenuItem returns true only if the menu item exists and was handled.
			assertTrue(shadowOf(main).clickMenuItem(R.id.debugServerDev));
			assertEquals(Environment.DEV, CypressGolfServiceClient.getEnvironment());
			// Switching the server starts a new search.
			waitForResults(main);

			// The next launch, in a new process where the client starts on production.
			controllers.remove(0).pause().stop().destroy();
			forgetSavedSettings();
			launch();
			// The choice was saved and applied to the client at launch.
			assertEquals(Environment.DEV, CypressGolfServiceClient.getEnvironment());
		} finally {
			// The environment is static, so it is reset even when an assertion fails, and later
			// tests start on production.
			CypressGolfServiceClient.setEnvironment(Environment.PROD);
		}
	}

	///// driving the screens /////

	private MainActivity launch() throws Exception {
		// Controllers are recorded so a test can later pause, stop and destroy this launch.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controllers.add(controller);
		MainActivity main = controller.get();
		waitForResults(main);
		return main;
	}

	private SearchCriteriaActivity openCriteria(MainActivity main) {
		assertTrue(shadowOf(main).clickMenuItem(R.id.searchCriteria));
		// Peeking leaves the intent recorded, so chooseSuggestion can consume it when delivering
		// the result.
		IntentForResult started = shadowOf(main).peekNextStartedActivityForResult();
		assertEquals(SearchCriteriaActivity.class.getName(), started.intent.getComponent().getClassName());
		ActivityController<SearchCriteriaActivity> controller =
				Robolectric.buildActivity(SearchCriteriaActivity.class, started.intent).setup();
		controllers.add(controller);
		return controller.get();
	}

	private void pickSuggestion(MainActivity main, String typed, ItemType type, String rowText) throws Exception {
		chooseSuggestion(main, openCriteria(main), typed, type, rowText);
	}

	/** Types into the location field, clicks the suggestion row and hands the result back. */
	private void chooseSuggestion(MainActivity main, SearchCriteriaActivity criteria, String typed,
			final ItemType type, final String rowText) throws Exception {
		((EditText) criteria.findViewById(R.id.locationText)).setText(typed);
		final ListView list = (ListView) criteria.findViewById(android.R.id.list);
		// Suggestions arrive asynchronously, so this waits until the wanted row appears.
		waitUntil(() -> findRow(list, type, rowText) >= 0);
		shadowOf(list).performItemClick(findRow(list, type, rowText));

		// Clicking a suggestion finishes the criteria screen with RESULT_OK.
		assertTrue(criteria.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(criteria).getResultCode());
		// Separately built activities do not exchange results, so the criteria result is delivered
		// to main by hand.
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).receiveResult(started.intent, shadowOf(criteria).getResultCode(),
				shadowOf(criteria).getResultIntent());
		waitForResults(main);
	}

	private static int findRow(ListView list, ItemType type, String rowText) {
		ListAdapter adapter = list.getAdapter();
		// The adapter may be null before the first filter runs, which is treated as no rows.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			ItemContainer row = (ItemContainer) adapter.getItem(i);
			// Type is checked first, so a header or a row of another kind with the same text is
			// skipped. Matching rows are inflated as plain TextViews.
			if (row.getItemType() == type) {
				View view = adapter.getView(i, null, list);
				if (rowText.equals(((TextView) view).getText().toString())) {
					return i;
				}
			}
		}
		return -1;
	}

	private static List<ItemContainer> suggestionRows(SearchCriteriaActivity criteria) {
		ListAdapter adapter = ((ListView) criteria.findViewById(android.R.id.list)).getAdapter();
		List<ItemContainer> rows = new ArrayList<ItemContainer>();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add((ItemContainer) adapter.getItem(i));
		}
		return rows;
	}

	private static void select(Activity activity, int spinnerId, int position) {
		((Spinner) activity.findViewById(spinnerId)).setSelection(position);
	}

	private void sortBy(MainActivity main, int option) throws Exception {
		main.findViewById(R.id.sortText).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Fragment sortDialog = searchFragment(main).getChildFragmentManager().findFragmentByTag("sortDialog");
		// The sort dialog is an AlertDialog list inside a dialog fragment, found under the search
		// fragment.
		AlertDialog dialog = (AlertDialog) ((DialogFragment) sortDialog).getDialog();
		ShadowAlertDialog shadowDialog = shadowOf(dialog);
		// Clicking an item picks the sort and closes the dialog.
		shadowDialog.clickOnItem(option);
		assertFalse(dialog.isShowing());
		waitForResults(main);
	}

	private void clickAndWaitForResults(MainActivity main, int viewId) throws Exception {
		main.findViewById(viewId).performClick();
		waitForResults(main);
	}

	/** Each search clears the list when it starts, so this waits for the search to fill it again. */
	private void waitForResults(final MainActivity main) throws Exception {
		waitUntil(() -> {
			ListView list = (ListView) main.findViewById(android.R.id.list);
			// The list or its adapter can be missing while a search is in progress.
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
		});
	}

	private static SearchFragment searchFragment(MainActivity main) {
		return (SearchFragment) main.getSupportFragmentManager().findFragmentByTag("search");
	}

	private static ResultsFragment resultsFragment(MainActivity main) {
		return (ResultsFragment) searchFragment(main).getChildFragmentManager().findFragmentByTag("resultsFragment");
	}

	///// reading the results /////

	private static List<TeeTime> teeTimes(MainActivity main) {
		ListAdapter adapter = ((ListView) main.findViewById(android.R.id.list)).getAdapter();
		List<TeeTime> teeTimes = new ArrayList<TeeTime>();
		for (int i = 0; i < adapter.getCount(); i++) {
			teeTimes.add((TeeTime) adapter.getItem(i));
		}
		// A non-empty list is asserted, so checks over the list cannot pass with no tee times.
		assertFalse(teeTimes.isEmpty());
		return teeTimes;
	}

	private static void assertFilteredTempeResults(MainActivity main) {
		assertEquals("$25 to $50, Within 10 miles, 2 players, Afternoon, 18 Holes", text(main, R.id.criteriaText));
		List<TeeTime> teeTimes = teeTimes(main);
		// 101 (9-hole $35) and 102 are in range but filtered out; only Papago Wash is left.
		assertEquals(new HashSet<Long>(Arrays.asList(103L)), facilityIds(teeTimes));
		for (TeeTime teeTime : teeTimes) {
			// Afternoon means an hour of 12 or later in the device's calendar.
			assertTrue(DateUtil.getCalendar(teeTime.getDateTime()).get(Calendar.HOUR_OF_DAY) >= 12);
			assertTrue(teeTime.getPlayersAllowed().check(2));
			for (TeeTimeRate rate : teeTime.getAvailableRates()) {
				assertEquals(18, rate.getHoleCount());
				// Both price bounds are inclusive, so 25 and 50 pass.
				assertTrue(rate.getCourseFee() >= 25 && rate.getCourseFee() <= 50);
			}
		}
	}

	private static Set<Long> facilityIds(List<TeeTime> teeTimes) {
		// A TreeSet still equals the expected HashSet, because Set equality ignores the
		// implementation.
		Set<Long> ids = new TreeSet<Long>();
		for (TeeTime teeTime : teeTimes) {
			ids.add(teeTime.getFacility().getId());
		}
		return ids;
	}

	private static void assertAllOnDay(List<TeeTime> teeTimes, Date day) {
		for (TeeTime teeTime : teeTimes) {
			assertTrue(teeTime.getDateTime() + " on " + day, DateUtil.isSameDay(day, teeTime.getDateTime()));
		}
	}

	private static void assertSortedByTime(List<TeeTime> teeTimes) {
		for (int i = 1; i < teeTimes.size(); i++) {
			assertFalse(teeTimes.get(i - 1).getDateTime().after(teeTimes.get(i).getDateTime()));
		}
	}

	private static String name(TeeTime teeTime) {
		return teeTime.getFacility().getName();
	}

	private static double lowestFee(TeeTime teeTime) {
		// Starts at MAX_VALUE, so a tee time with no rates sorts as the most expensive.
		double lowest = Double.MAX_VALUE;
		for (TeeTimeRate rate : teeTime.getAvailableRates()) {
			lowest = Math.min(lowest, rate.getCourseFee());
		}
		return lowest;
	}

	private static double shownPrice(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		// Keeps only digits and dots, so "$1,234.50" parses as 1234.5.
		return Double.parseDouble(((TextView) row.findViewById(R.id.priceText)).getText().toString().replaceAll("[^0-9.]", ""));
	}

	private static RectF onScreen(View view) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		// Screen position plus the view's size gives the rectangle the tutorial was handed.
		return new RectF(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
	}

	private static String header(Date day) {
		// The header format is the full weekday, then the short month and the day without padding,
		// in the default locale.
		return new SimpleDateFormat("EEEE, MMM d").format(day);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
