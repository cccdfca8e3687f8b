/*
 * Drives the booking screens in Robolectric. Each test launches the main activity, waits for the
 * first search to fill the results list, and then clicks through the rate list, details, sign-in,
 * checkout and confirmation screens. Each next screen is built from the intent the previous one
 * recorded, and `start` checks that intent names the expected class. Helpers read views by id or
 * by visible label and idle the main looper so that posted work and dialogs settle before anything
 * is read. The booking test needs its steps in order: the first purchase saves the card, so the
 * second checkout must find the card on file already checked. The history test books through the
 * engine first and only then opens the screens.
 */
package com.meldavik.golftimes.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalredex.lib.engine.GolfEngine;
import com.dalredex.lib.model.CreditCard;
import com.dalredex.lib.model.Credentials;
import com.dalredex.lib.model.Customer;
import com.dalredex.lib.model.HeldTeeTime;
import com.dalredex.lib.model.SearchCriteria;
import com.dalredex.lib.model.SelectedTeeTime;
import com.dalredex.lib.model.TeeTime;
import com.dalredex.lib.model.TeeTimeRate;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.meldavik.golftimes.AppTestBase;
import com.meldavik.golftimes.MainActivity;
import com.meldavik.golftimes.R;
import com.meldavik.golftimes.account.LoginActivity;
import com.meldavik.golftimes.app.GolfTimesApp;
import com.meldavik.golftimes.search.RateListActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The booking screens, from the launcher's results list to the confirmation and the history. Tee
 * times are booked at Papago Wash (103) four and six days ahead, so other tests searching today
 * near Scottsdale keep their tee times.
 */
public class BookingJobsTest extends AppTestBase {

	/**
	 * Compared against each result's facility id. Because McDowell Ridge has a single rate,
	 * clicking its result goes straight to DetailsActivity with no rate list.
	 */
	private static final long MCDOWELL_RIDGE = 102; // one rate per tee time, 2 to 4 players
	private static final long PAPAGO_WASH = 103;

	@Test
	public void rateListOpensDetailsForTheTappedRate() throws Exception {
		MainActivity main = launchResults();
		// The tee time needs at least two rates so that row 1 exists and the click opens the rate
		// list rather than details.
		int position = find(main, teeTime -> teeTime.getAvailableRates().size() > 1);
		TeeTime teeTime = item(main, position);
		clickResult(main, position);

		// `start` fails here if the click opened details directly, as it does for a single-rate
		// tee time.
		RateListActivity rateList = start(RateListActivity.class, started(main));
		ListView rows = rateList.getListView();
		// Rows are expected in the same order as getAvailableRates, index by index.
		assertEquals(teeTime.getAvailableRates().size(), rows.getAdapter().getCount());
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			assertEquals(teeTime.getAvailableRates().get(i).getName(), text(row(rows, i), R.id.rateText));
		}
		// The second row is tapped, so the check below proves the tapped rate reaches details, not
		// just the first one.
		rows.performItemClick(row(rows, 1), 1, 1);

		DetailsActivity details = start(DetailsActivity.class, started(rateList));
		// The scroll view turns visible only after details finish loading, so reading text any
		// earlier could see empty fields.
		waitUntil(() -> details.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
		TeeTimeRate tapped = teeTime.getAvailableRates().get(1);
		assertEquals(tapped.getName(), text(details, R.id.rateText));
		// A course fee of 45.0, for example, shows as "$45.00 per player".
		assertEquals(money(tapped.getCourseFee()) + " per player", text(details, R.id.greenFeesPerPlayerText));
	}

	@Test
	public void detailsPricesTheChosenPlayersAndAsksForPlayers() throws Exception {
		MainActivity main = launchResults();
		clickResult(main, find(main, teeTime -> teeTime.getFacility().getId() == MCDOWELL_RIDGE));
		DetailsActivity details = start(DetailsActivity.class, started(main));
		waitUntil(() -> details.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);

		// With no player count chosen, continuing raises the players-required alert instead of
		// starting another screen.
		details.findViewById(R.id.continueButton).performClick();
		assertEquals(details.getString(R.string.playersRequired), latestAlertMessage());

		// choosePlayers returns only once green fees show the fee times three, so the taxes line
		// is already updated. For example, 4.5 in taxes gives "$13.50".
		TeeTimeRate rate = choosePlayers(details, 3);
		assertEquals(money(rate.getTaxesAndFees() * 3), text(details, R.id.taxesFeesText));
	}

	@Test
	public void detailsOpenForATeeTimeWithoutPlayersAllowed() throws Exception {
		MainActivity main = launchResults();
		SelectedTeeTime selected = new SelectedTeeTime();
		// A tee time that allows one player is picked so its rates are usable; its players rule is
		// then cleared below.
		selected.setTeeTime(item(main, find(main, teeTime -> teeTime.getPlayersAllowed().check(1))));
		selected.setSelectedRate(selected.getTeeTime().getAvailableRates().get(0));
		selected.getTeeTime().setPlayersAllowed(null);
		// The intent is built by hand, without a results click, so the tee time with the null
		// players rule reaches DetailsActivity unchanged.
		DetailsActivity details = start(DetailsActivity.class,
				new Intent(main, DetailsActivity.class).putExtra("selectedTeeTime", selected));
		waitUntil(() -> details.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
		// Before any player count is chosen, green fees show the course fee once.
		assertEquals(money(selected.getSelectedRate().getCourseFee()), text(details, R.id.greenFeesText));
		assertEquals("placeholder and 1 to 4 players", 5, ((Spinner) details.findViewById(R.id.playersSpinner)).getCount());
	}

	@Test
	public void courseInfoShowsAddressStatisticsAndMapMarker() throws Exception {
		MainActivity main = launchResults();
		clickResult(main, find(main, teeTime -> teeTime.getFacility().getId() == MCDOWELL_RIDGE));
		DetailsActivity details = start(DetailsActivity.class, started(main));
		// The label must match exactly one view, or `click` fails.
		click(details, "Course Info");

		CourseInfoActivity info = start(CourseInfoActivity.class, started(details));
		// The main panel is shown only once the course data has loaded.
		waitUntil(() -> info.findViewById(R.id.mainPanel).getVisibility() == View.VISIBLE);
		assertEquals("10200 N Ridge Pkwy", text(info, R.id.address1));
		assertEquals("Suite 1", text(info, R.id.address2));
		assertEquals("Scottsdale, AZ 85260", text(info, R.id.cityStateZip));
		assertEquals("71", text(info, R.id.par));
		assertEquals("6712", text(info, R.id.yardage));
		assertEquals("71.4", text(info, R.id.rating));
		SupportMapFragment map = (SupportMapFragment) info.getSupportFragmentManager().findFragmentById(R.id.map);
		// The first marker sits at the course's coordinates, and the camera target is checked to
		// be centred on the same latitude.
		LatLng marker = map.getMap().markers.get(0).getPosition();
		assertEquals(33.5620, marker.latitude, 1e-6);
		assertEquals(-111.8950, marker.longitude, 1e-6);
		assertEquals(33.5620, map.getMap().cameraTarget.latitude, 1e-6);
	}

	@Test
	public void bookingSignsInThenBooksWithANewCardAndThenTheCardOnFile() throws Exception {
		GolfEngine engine = app().getGolfEngine();
		// The nanoTime email gives a fresh customer with no card on file and no earlier bookings.
		Customer customer = newCustomer(engine);
		MainActivity main = launchResults();
		// Four clicks of the next-day button, each waiting until the list shows that day.
		showDaysAhead(main, 4);
		// This position is kept so the second booking searches from first + 1 and takes a
		// different Papago tee time.
		int first = find(main, teeTime -> teeTime.getFacility().getId() == PAPAGO_WASH);

		DetailsActivity details = openFirstRate(main, first);
		choosePlayers(details, 2);
		// No one is signed in yet, so continue starts LoginActivity instead of checkout.
		details.findViewById(R.id.continueButton).performClick();
		Intent loginIntent = started(details);
		LoginActivity login = start(LoginActivity.class, loginIntent);
		((EditText) login.findViewById(R.id.email)).setText(customer.getEmail());
		((EditText) login.findViewById(R.id.password)).setText(customer.getPassword());
		click(login, "Sign In");
		// LoginActivity finishes itself after a successful sign-in.
		waitUntil(login::isFinishing);
		// Activities built separately do not pass results to each other, so the login result code
		// is handed to details by hand. Details then starts checkout.
		shadowOf(details).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);

		CheckoutActivity checkout = start(CheckoutActivity.class, started(details));
		((CheckBox) checkout.findViewById(R.id.agreeToTerms)).setChecked(true);
		click(checkout, "Buy");
		// Buying with no card number gives the card-required alert and stays on checkout.
		assertEquals(checkout.getString(R.string.cardNumberRequired), latestAlertMessage());
		((EditText) checkout.findViewById(R.id.cardNumber)).setText("4111111111111111");
		// Tapping the expiration field opens a dialog holding a year spinner.
		checkout.findViewById(R.id.expirationDate).performClick();
		idle();
		AlertDialog expiration = ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) expiration.findViewById(R.id.yearSpinner)).setSelection(1); // next January
		expiration.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Toggling the save-card section makes the purchase store the card on the customer, which
		// the second checkout relies on.
		checkout.findViewById(R.id.saveCardSection).performClick();
		click(checkout, "Buy");
		ConfirmationActivity confirmation = start(ConfirmationActivity.class, started(checkout));
		// The newest reservation is first in the history, and its id is the confirmation number
		// shown.
		assertEquals(Long.toString(engine.listReservationHistory().get(0).getId()), text(confirmation, R.id.confirmationText));

		// The saved card appears on the signed-in customer only later. Without this wait, the
		// second checkout could open with no card on file.
		waitUntil(() -> engine.getAuthenticatedCustomer().getSavedCreditCard() != null);
		// `main` still shows the day-four results, so the second Papago tee time is on the same
		// day.
		DetailsActivity details2 = openFirstRate(main, find(main, first + 1, teeTime -> teeTime.getFacility().getId() == PAPAGO_WASH));
		choosePlayers(details2, 2);
		details2.findViewById(R.id.continueButton).performClick();
		CheckoutActivity checkout2 = start(CheckoutActivity.class, started(details2));
		// The saved card is preselected, so no card number or expiry is entered this time.
		assertTrue(((CheckBox) checkout2.findViewById(R.id.useCardOnFile)).isChecked());
		((CheckBox) checkout2.findViewById(R.id.agreeToTerms)).setChecked(true);
		click(checkout2, "Buy");
		ConfirmationActivity confirmation2 = start(ConfirmationActivity.class, started(checkout2));
		assertEquals(Long.toString(engine.listReservationHistory().get(0).getId()), text(confirmation2, R.id.confirmationText));
		// The fresh customer has exactly the two bookings made above.
		assertEquals(2, engine.listReservationHistory().size());
	}

	@Test
	public void historyListsTheBookingAndOpensItsDetail() throws Exception {
		GolfEngine engine = app().getGolfEngine();
		Customer customer = newCustomer(engine);
		engine.loginCustomer(credentials(customer), false);
		SearchCriteria criteria = new SearchCriteria();
		criteria.setFacilityId(PAPAGO_WASH);
		// Six days ahead keeps this booking away from the booking test's day-four tee times.
		criteria.setStartDate(daysAhead(6));
		HeldTeeTime held = new HeldTeeTime();
		// This takes the first tee time found at Papago on that day, so at least one must exist.
		held.setTeeTime(engine.searchTeeTimes(criteria).get(0));
		held.setSelectedRate(held.getTeeTime().getAvailableRates().get(0));
		// The invoice is priced for 2 players, which the history row shows as "2 players".
		held.setInvoice(engine.getInvoiceForCustomer(held, 2));
		long reservationId = engine.bookTeeTime(held, card()).getReservationId();

		// This launch does not wait for results before switching to the account tab.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("myAccount");
		idle();
		main.findViewById(R.id.bookingHistory).performClick();
		HistoryActivity history = start(HistoryActivity.class, started(main));
		ListView rows = (ListView) history.findViewById(android.R.id.list);
		// History loads in the background, so its list starts empty.
		waitUntil(() -> rows.getAdapter().getCount() > 0);
		// Exactly one row, because the customer was created for this test.
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("Papago Wash Municipal", text(row(rows, 0), R.id.courseText));
		assertEquals("2 players", text(row(rows, 0), R.id.playersText));
		rows.performItemClick(row(rows, 0), 0, 0);

		HistoryDetailActivity detail = start(HistoryDetailActivity.class, started(history));
		assertEquals(Long.toString(reservationId), text(detail, R.id.confirmationText));
		assertEquals("Papago Wash Municipal", text(detail, R.id.courseText));
		assertEquals(held.getSelectedRate().getName(), text(detail, R.id.rateText));
	}

	///// driving the screens /////

	private static GolfTimesApp app() {
		return (GolfTimesApp) RuntimeEnvironment.getApplication();
	}

	/**
	 * The adapter can be null until the first search completes, hence both checks.
	 */
	private static MainActivity launchResults() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> results(main).getAdapter() != null && results(main).getAdapter().getCount() > 0);
		return main;
	}

	private static ListView results(Activity main) {
		return (ListView) main.findViewById(android.R.id.list);
	}

	private static TeeTime item(Activity main, int position) {
		return (TeeTime) results(main).getAdapter().getItem(position);
	}

	private static int find(Activity main, Predicate<TeeTime> wanted) {
		return find(main, 0, wanted);
	}

	/** The first position from start on whose tee time is wanted. */
	private static int find(Activity main, int start, Predicate<TeeTime> wanted) {
		// A search past the end throws instead of returning -1, so a missing tee time fails with a
		// message rather than an index error.
		for (int i = start; i < results(main).getAdapter().getCount(); i++) {
			if (wanted.test(item(main, i))) {
				return i;
			}
		}
		throw new AssertionError("no such tee time in the results");
	}

	private static void clickResult(Activity main, int position) {
		ListView list = results(main);
		// The adapter's item id is passed along, as a real tap would pass it.
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
	}

	/** Moves the results a day ahead at a time with the next-day button. */
	private static void showDaysAhead(MainActivity main, int days) throws Exception {
		// For days = 4 this clicks four times and waits for 1, 2, 3 and then 4 days ahead. Each
		// wait matters because the list may still hold the previous day's rows right after a
		// click.
		for (int day = 1; day <= days; day++) {
			main.findViewById(R.id.nextButton).performClick();
			String wanted = dayOf(daysAhead(day));
			// Days are compared as yyyyMMdd strings, so the time of day does not matter.
			waitUntil(() -> results(main).getAdapter().getCount() > 0 && dayOf(item(main, 0).getDateTime()).equals(wanted));
		}
	}

	/** Clicks a multi-rate tee time in the results and its first rate in the rate list. */
	private static DetailsActivity openFirstRate(MainActivity main, int position) throws Exception {
		clickResult(main, position);
		RateListActivity rateList = start(RateListActivity.class, started(main));
		// Row 0 is the first rate, with position and id both 0.
		rateList.getListView().performItemClick(row(rateList.getListView(), 0), 0, 0);
		DetailsActivity details = start(DetailsActivity.class, started(rateList));
		waitUntil(() -> details.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
		return details;
	}

	/** Picks the player count in the spinner and waits until the invoice for it is shown. */
	private static TeeTimeRate choosePlayers(DetailsActivity details, int players) throws Exception {
		Spinner spinner = (Spinner) details.findViewById(R.id.playersSpinner);
		// Labels read like "3 players". There is no break, and if nothing matches, nothing is
		// selected and the wait below cannot be met.
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).toString().equals(players + " players")) {
				spinner.setSelection(i);
			}
		}
		// The rate comes from the intent that started details, the same object the screen prices.
		TeeTimeRate rate = ((SelectedTeeTime) details.getIntent().getSerializableExtra("selectedTeeTime")).getSelectedRate();
		// A fee of 40 with 2 players, for example, waits for "$80.00".
		waitUntil(() -> text(details, R.id.greenFeesText).equals(money(rate.getCourseFee() * players)));
		return rate;
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// A wrong navigation fails here, showing both class names.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The next activity the given one started, waiting for background tasks to start it. */
	private static Intent started(Activity activity) throws Exception {
		// The rate-the-app prompt that a confirmation starts can be recorded at any later point; it
		// is never the screen a step waits for.
		waitUntil(() -> {
			// Peeking leaves the intent recorded until the wait is over.
			Intent next = shadowOf(activity).peekNextStartedActivity();
			if (next != null && next.getComponent().getClassName().equals(RatingDialogActivity.class.getName())) {
				// The rating prompt is consumed and the wait goes on for the real next screen.
				shadowOf(activity).getNextStartedActivity();
				return false;
			}
			return next != null;
		});
		// This consumes the intent, so the next call sees the screen started after it.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void click(Activity activity, String label) {
		ArrayList<View> found = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches text that contains the label, ignoring case, so exactly one
		// match is asserted.
		activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		assertEquals(label, 1, found.size());
		found.get(0).performClick();
		// Idling runs the work the click posted, such as dialogs and started activities.
		idle();
	}

	private static View row(ListView list, int position) {
		// A fresh row view is built each time, with no recycled view, so it reflects the current
		// item.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String latestAlertMessage() {
		idle();
		// Idling first lets a dialog shown from posted work exist before the latest one is read.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String money(double amount) {
		// Uses US grouping, so 1234.5 becomes "$1,234.50".
		return String.format(Locale.US, "$%,.2f", amount);
	}

	private static Date daysAhead(int days) {
		// Keeps the current time of day; only the day is compared.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTime();
	}

	private static String dayOf(Date date) {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(date);
	}

	///// customers /////

	private static Customer newCustomer(GolfEngine engine) {
		Customer customer = new Customer();
		// The nanoTime suffix keeps emails distinct between tests that share the engine.
		customer.setEmail("booker" + System.nanoTime() + "@example.com");
		customer.setPassword("tee-off-42");
		customer.setFirstName("Bea");
		customer.setLastName("Booker");
		customer.setAddress1("1400 N Papago Dr");
		customer.setCity("Tempe");
		customer.setState("AZ");
		customer.setPostalCode("85281");
		customer.setCountryCode("US");
		engine.createCustomer(customer);
		return customer;
	}

	private static Credentials credentials(Customer customer) {
		Credentials credentials = new Credentials();
		credentials.setLoginId(customer.getEmail());
		credentials.setPassword(customer.getPassword());
		return credentials;
	}

	private static CreditCard card() {
		CreditCard card = new CreditCard();
		card.setCardNumber("4111111111111111");
		card.setCardType(CreditCard.CardType.VISA);
		card.setExpirationMonth(12);
		// Expires in December two years ahead, so the card is never expired when used.
		card.setExpirationYear(Calendar.getInstance().get(Calendar.YEAR) + 2);
		card.setBillingName("Bea Booker");
		card.setBillingAddress("1400 N Papago Dr");
		card.setBillingPostalCode("85281");
		card.setBillingCountryCode("US");
		return card;
	}
}
