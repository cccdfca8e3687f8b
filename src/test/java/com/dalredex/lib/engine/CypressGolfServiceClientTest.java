/*
 * Runs the real service client against a local HTTP server that records every request and answers
 * with a status and body the test can change. The checks cover the paths, query strings, headers
 * and JSON bodies the client builds, and how it turns failures into exceptions. The client gets
 * the server's address through a system property that is set before the client is built and
 * cleared after each test. Tests pick requests by their position in the shared list, so the number
 * of requests each call makes matters.
 */
package com.dalredex.lib.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalredex.lib.model.Coordinates;
import com.dalredex.lib.model.CreditCard;
import com.dalredex.lib.model.Customer;
import com.dalredex.lib.model.HeldTeeTime;
import com.dalredex.lib.model.Invoice;
import com.dalredex.lib.model.SearchCriteria;
import com.dalredex.lib.model.SearchCriteria.SortOrder;
import com.dalredex.lib.model.SearchCriteria.TimeOfDay;
import com.dalredex.lib.model.ServiceConfiguration;
import com.dalredex.lib.model.TeeTimeRate;
import com.dalredex.lib.util.DateUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How the service client turns searches and bookings into requests. */
@RunWith(RobolectricTestRunner.class)
public class CypressGolfServiceClientTest {

	/** One request as the server saw it. */
	static class Seen {
		String method;
		URI uri;
		String body;
		/**
		 * Value of the CustomerToken header; getFirst gives null when the header is absent.
		 */
		String customerToken;

		/**
		 * Splits the raw query on '&' and decodes only the values, so an encoded "golf|public"
		 * comes back with its bar. Every pair needs an '=', and a repeated key keeps its last
		 * value.
		 */
		Map<String, String> query() throws Exception {
			Map<String, String> params = new HashMap<String, String>();
			for (String pair : uri.getRawQuery().split("&")) {
				int eq = pair.indexOf('=');
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
			return params;
		}
	}

	/**
	 * One body serves every call: empty facilities and tee times for searches, and the reservation
	 * id 5 that both bookings in the booking test return.
	 */
	private static final String VALID_REPLY = "{\"Facilities\":{\"Value\":[]},\"TeeTimes\":[],\"ReservationID\":5}";

	private HttpServer server;
	/**
	 * Synchronized because the handler runs on the server's threads while the test reads the list
	 * on its own thread.
	 */
	private final List<Seen> requests = Collections.synchronizedList(new ArrayList<Seen>());
	/**
	 * volatile so that a status or body set by the test is seen by the handler thread.
	 */
	private volatile int replyStatus = 200;
	private volatile String replyBody = VALID_REPLY;
	private CypressGolfServiceClient client;

	@Before
	public void startCapturingServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to build the base URI.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// One handler on "/" captures every path.
		server.createContext("/", exchange -> {
			Seen seen = new Seen();
			seen.method = exchange.getRequestMethod();
			seen.uri = exchange.getRequestURI();
			seen.customerToken = exchange.getRequestHeaders().getFirst("CustomerToken");
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream is = exchange.getRequestBody()) {
				// The whole request body is read before the reply is sent.
				is.transferTo(body);
			}
			seen.body = body.toString("UTF-8");
			requests.add(seen);
			byte[] reply = replyBody.getBytes(StandardCharsets.UTF_8);
			// The length passed is the byte count of the UTF-8 reply, so the client gets exactly
			// that body.
			exchange.sendResponseHeaders(replyStatus, reply.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(reply);
			}
		});
		server.start();
		// Set before the client is created at the end of this method; the expected paths all begin
		// with /rest.
		System.setProperty("teeservice.baseUri", "http://127.0.0.1:" + server.getAddress().getPort() + "/rest");

		ServiceConfiguration configuration = new ServiceConfiguration();
		// Channel 7 shows up in the search paths and as InventoryChannelID in booking bodies.
		configuration.setChannelId(7);
		configuration.setProdUsername("user");
		configuration.setProdPassword("pass");
		configuration.setAppName("GolfTimes");
		// Expected later as "golf|public" in the facilitytags parameter.
		configuration.setFacilityTags(Arrays.asList("golf", "public"));
		client = new CypressGolfServiceClient(configuration);
	}

	@After
	public void stopCapturingServer() {
		System.clearProperty("teeservice.baseUri");
		server.stop(0);
	}

	/**
	 * Facility 42 makes a search a course search unless a test clears it.
	 */
	private static SearchCriteria criteria(Date day, TimeOfDay timeOfDay) {
		SearchCriteria criteria = new SearchCriteria();
		criteria.setFacilityId(42);
		criteria.setStartDate(day);
		criteria.setTimeOfDay(timeOfDay);
		return criteria;
	}

	/**
	 * Returns the query of the newest request, taken to be the one this search made.
	 */
	private Map<String, String> search(SearchCriteria criteria) throws Exception {
		client.searchTeeTimes(criteria);
		return requests.get(requests.size() - 1).query();
	}

	@Test
	public void searchCoversTheChosenPartOfTheDayAndRefusesPastDays() throws Exception {
		// Tomorrow at 3:20 pm: the time picked is replaced by the part of the day.
		Date day = DateUtil.dateFromDayTime(DateUtil.dayFromDateWithOffsets(new Date(), 0, 0, 1), 15, 20, 0, 0);
		// Builds the expected day text in US form, with no leading zeros on month or day.
		String dayText = new SimpleDateFormat("M/d/yyyy", Locale.US).format(day);

		// ANY spans the whole day, midnight to 11:59:59 PM, with the time bounds 00:00:00 and
		// 23:59:59.
		Map<String, String> any = search(criteria(day, TimeOfDay.ANY));
		assertEquals(dayText + " 12:00:00 AM", any.get("date-min"));
		assertEquals(dayText + " 11:59:59 PM", any.get("date-max"));
		assertEquals("00:00:00", any.get("time-min"));
		assertEquals("23:59:59", any.get("time-max"));

		// AM ends at 11:59:59, both in time-max and in date-max.
		Map<String, String> am = search(criteria(day, TimeOfDay.AM));
		assertEquals("00:00:00", am.get("time-min"));
		assertEquals("11:59:59", am.get("time-max"));
		assertEquals(dayText + " 11:59:59 AM", am.get("date-max"));

		// PM starts at noon, both in time-min and in date-min.
		Map<String, String> pm = search(criteria(day, TimeOfDay.PM));
		assertEquals("12:00:00", pm.get("time-min"));
		assertEquals("23:59:59", pm.get("time-max"));
		assertEquals(dayText + " 12:00:00 PM", pm.get("date-min"));

		// Today is searchable even though its midnight has passed.
		assertEquals("00:00:00", search(criteria(DateUtil.today(), TimeOfDay.ANY)).get("time-min"));
		// Four searches made exactly four requests.
		assertEquals(4, requests.size());

		// A past day raises GolfDataException before any request, so the count stays at four.
		try {
			client.searchTeeTimes(criteria(DateUtil.dayFromDateWithOffsets(new Date(), 0, 0, -1), TimeOfDay.ANY));
			fail("a search of a past day must be refused");
		} catch (GolfDataException expected) {
		}
		assertEquals("no request for a past day", 4, requests.size());
	}

	@Test
	public void searchSortsByTheServiceKeyAndChoosesCourseOrGeoSearch() throws Exception {
		// Tomorrow, so the past-day check does not refuse these searches.
		Date tomorrow = DateUtil.dayFromDateWithOffsets(new Date(), 0, 0, 1);
		// The service's sort key for each order. An order with no entry here expects no sort-by
		// parameter at all.
		Map<SortOrder, String> keys = new HashMap<SortOrder, String>();
		keys.put(SortOrder.TIME, "Date");
		keys.put(SortOrder.COURSE, "Facilities.Name");
		keys.put(SortOrder.PRICE, "GreensFees");
		keys.put(SortOrder.DISTANCE, "Facilities.Distance");
		keys.put(SortOrder.RATING, "Facilities.Rating");
		for (SortOrder order : SortOrder.values()) {
			SearchCriteria criteria = criteria(tomorrow, TimeOfDay.ANY);
			criteria.setSortOrder(order);
			// The order's name is the failure message, showing which order went wrong.
			assertEquals(order.name(), keys.get(order), search(criteria).get("sort-by"));
		}

		// A course search names the facility in the path and sends no location.
		Seen course = requests.get(0);
		assertEquals("GET", course.method);
		assertEquals("/rest/channel/7/facilities/42/tee-times", course.uri.getPath());
		Map<String, String> courseQuery = course.query();
		// The course search asks for the facilities to be expanded in the reply.
		assertEquals("Facilities", courseQuery.get("expand"));
		assertFalse(courseQuery.containsKey("latitude"));
		assertFalse(courseQuery.containsKey("proximity"));
		assertFalse("zero players means no filter", courseQuery.containsKey("players"));

		// Without a facility the search is around the coordinates, within the radius.
		SearchCriteria geo = criteria(tomorrow, TimeOfDay.ANY);
		// With the facility cleared, the client switches to the geo search path and parameters.
		geo.clearFacilityId();
		geo.setCoordinates(new Coordinates(33.4942, -111.9261));
		geo.setRadius(25);
		geo.setPlayers(2);
		Map<String, String> geoQuery = search(geo);
		Seen geoRequest = requests.get(requests.size() - 1);
		assertEquals("/rest/channel/7/facilities/tee-times", geoRequest.uri.getPath());
		assertEquals("geo-location", geoQuery.get("q"));
		assertEquals("33.4942", geoQuery.get("latitude"));
		assertEquals("-111.9261", geoQuery.get("longitude"));
		assertEquals("25", geoQuery.get("proximity"));
		// The tags are joined with a bar; query() has already decoded it.
		assertEquals("golf|public", geoQuery.get("facilitytags"));
		// Sent here because the count is nonzero, unlike the course search above.
		assertEquals("2", geoQuery.get("players"));
	}

	/**
	 * Rate id 11, three players and 1234.5 due online, values that the booking test looks for in
	 * the request body.
	 */
	private static HeldTeeTime heldTeeTime() {
		TeeTimeRate rate = new TeeTimeRate();
		rate.setId(11);
		Invoice invoice = new Invoice();
		invoice.setPlayerCount(3);
		invoice.setDueOnline(1234.5);
		HeldTeeTime held = new HeldTeeTime();
		held.setSelectedRate(rate);
		held.setInvoice(invoice);
		return held;
	}

	@Test
	public void bookingSplicesThePaymentTypeFirstIntoThePayment() throws Exception {
		Customer customer = new Customer();
		customer.setEmail("pat@example.com");
		customer.setAuthToken("tok-1");
		CreditCard card = new CreditCard();
		card.setCardNumber("4111111111111111");
		card.setExpirationMonth(9);
		card.setExpirationYear(2030);
		card.setBillingName("Pat Player");
		card.setBillingPostalCode("85251");
		// Checked below as SaveCreditCard "true" in the new-card payment.
		card.setSavedInAccount(true);

		// The second booking passes no card, which gives the saved-card payment form in
		// requests.get(1).
		assertEquals(5, client.bookTeeTime(heldTeeTime(), customer, card).getReservationId());
		assertEquals(5, client.bookTeeTime(heldTeeTime(), customer, null).getReservationId());

		Seen newCard = requests.get(0);
		assertEquals("POST", newCard.method);
		assertEquals("/rest/customers/pat@example.com/reservations", newCard.uri.getPath());
		// The customer's token travels in the CustomerToken header.
		assertEquals("tok-1", newCard.customerToken);
		// Checked on the raw text because the __type key must come first in the payment object,
		// and parsing into a JSONObject would not show key order.
		assertTrue(newCard.body, newCard.body.contains(
				"\"PaymentInformation\":[{\"__type\":\"CreditCardPayment:#DalreDex.API.Contracts.DataContracts\","));
		JSONObject body = new JSONObject(newCard.body);
		assertEquals(7, body.getInt("InventoryChannelID"));
		assertEquals(11, body.getLong("TeeTimeRateID"));
		assertEquals(3, body.getJSONObject("Invoice").getInt("PlayerCount"));
		// 1234.5 is sent as grouped text, "1,234.5", nested under Pricing.DueOnline.Value.
		assertEquals("1,234.5", body.getJSONObject("Invoice").getJSONObject("Pricing").getJSONObject("DueOnline").getString("Value"));
		JSONObject payment = body.getJSONArray("PaymentInformation").getJSONObject(0);
		assertEquals("4111111111111111", payment.getString("CreditCardNumber"));
		// In the new-card payment the amount is an object with a Value, while in the saved-card
		// payment below it is a plain string.
		assertEquals("1,234.5", payment.getJSONObject("Amount").getString("Value"));
		assertEquals("true", payment.getString("SaveCreditCard"));
		assertEquals("85251", payment.getJSONObject("BillingAddress").getString("PostalCode"));

		Seen savedCard = requests.get(1);
		assertTrue(savedCard.body, savedCard.body.contains(
				"\"PaymentInformation\":[{\"__type\":\"SavedCreditCardPayment:#DalreDex.API.Contracts.DataContracts\","));
		JSONObject savedPayment = new JSONObject(savedCard.body).getJSONArray("PaymentInformation").getJSONObject(0);
		assertEquals("1,234.5", savedPayment.getString("Amount"));
		// The saved-card form carries no card number.
		assertFalse(savedPayment.has("CreditCardNumber"));
	}

	@Test
	public void authAndServiceFailuresBecomeTypedErrors() throws Exception {
		// No token: refused before any request.
		Customer anonymous = new Customer();
		anonymous.setEmail("pat@example.com");
		// A customer without a token is refused before any request is made.
		try {
			client.listReservationHistory(anonymous);
			fail("a customer without a token must be refused");
		} catch (GolfServiceException e) {
			assertEquals(GolfServiceException.ErrorCode.CUSTOMER_AUTH_INVALID, e.getErrorCode());
		}
		assertEquals(0, requests.size());

		// 403 asks for a fresh login, whatever the body says.
		Customer customer = new Customer();
		customer.setEmail("pat@example.com");
		customer.setAuthToken("expired");
		// The body's error code is ignored: the 403 status alone makes it an auth error.
		replyStatus = 403;
		replyBody = "{\"ErrorCode\":5,\"Message\":\"Forbidden\"}";
		try {
			client.listReservationHistory(customer);
			fail("403 must fail");
		} catch (GolfServiceException e) {
			assertTrue(e.isCustomerAuthErrorCode());
		}
		// The expired token was still sent, so the refusal came from the server.
		assertEquals("expired", requests.get(0).customerToken);

		// Other failures carry the service's error kind and message.
		replyStatus = 400;
		replyBody = "{\"ErrorCode\":38,\"Message\":\"Date too far ahead\"}";
		try {
			client.searchTeeTimes(criteria(DateUtil.today(), TimeOfDay.ANY));
			fail("400 must fail");
		} catch (GolfServiceException e) {
			// The service code 38 in the body maps to DATE_OUT_OF_RANGE, and the body's Message
			// becomes the exception message.
			assertEquals(GolfServiceException.ErrorCode.DATE_OUT_OF_RANGE, e.getErrorCode());
			assertEquals("Date too far ahead", e.getMessage());
		}

		// A 2xx body that is not JSON is a data error.
		replyStatus = 200;
		// A successful status with a non-JSON body gives GolfDataException, not
		// GolfServiceException.
		replyBody = "<html>maintenance</html>";
		try {
			client.searchTeeTimes(criteria(DateUtil.today(), TimeOfDay.ANY));
			fail("a non-JSON body must fail");
		} catch (GolfDataException expected) {
		}
	}
}
