/*
 * Implements GolfServiceClient as JSON calls over HTTP. Each public operation builds a relative
 * URI, adds query parameters or a JSON body, and passes it to get, post or put; these prefix the
 * base URI and hand the request to sendRequest. sendRequest adds the fixed headers and runs the
 * request on this instance's HttpClient with a ResponseHandler built around a ResponseParser. The
 * handler maps 403 to an auth error, parses 2xx bodies and turns any other status into an error
 * built by ErrorParser, and it always releases the entity. A static environment chooses the base
 * URI for every instance, and each instance keeps a session ID that is renewed after an hour
 * without calls.
 */
package com.dalredex.lib.engine;

import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.dalredex.lib.model.BookedTeeTime;
import com.dalredex.lib.model.CreditCard;
import com.dalredex.lib.model.Customer;
import com.dalredex.lib.model.Facility;
import com.dalredex.lib.model.FacilitySuggestion;
import com.dalredex.lib.model.HeldTeeTime;
import com.dalredex.lib.model.HistoricalReservation;
import com.dalredex.lib.model.Invoice;
import com.dalredex.lib.model.SearchCriteria;
import com.dalredex.lib.model.SelectedTeeTime;
import com.dalredex.lib.model.ServiceConfiguration;
import com.dalredex.lib.model.TeeTime;
import com.dalredex.lib.model.TeeTimeList;
import com.dalredex.lib.model.TeeTimeRate;
import com.dalredex.lib.util.DateUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances share the static environment but each holds its own configuration, HTTP client, user
 * agent and session state.
 */
public class CypressGolfServiceClient implements GolfServiceClient {
	
	/**
	 * Each constant pairs a display name, which setEnvironmentName matches, with the base URI that
	 * getBaseUri puts in front of every relative path unless the system property is set.
	 */
	public enum Environment {
		PROD("Prod", "https://2-1-17.api.teeservice.example/rest"),
		DEV("Dev", "https://2-1-17.devapi.teeservice.example/rest"),
		SANDBOX("Sandbox", "https://2-1-17-sandbox.api.teeservice.example/rest"),
		RC("RC", "https://rcapi.teeservice.example/rest");
		
		/**
		 * Compared with equals in setEnvironmentName, so the lookup is case-sensitive.
		 */
		private String name;
		private String baseUri;
		
		private Environment(String name, String baseUri) {
			this.name = name;
			this.baseUri = baseUri;
		}
		
		public String getName() {
			return name;
		}
		
		public String getBaseUri() {
			return baseUri;
		}
	}
	
	private static final String TAG = "CypressGolfServiceClient";
	
	// regenerate session ID every hour
	private static final long SESSION_TIMEOUT_MS = 60 * 60 * 1000; // 1 hour
	
	/**
	 * Static, so a change affects every instance from its next request onward; setEnvironment
	 * never stores null here.
	 */
	private static Environment environment = Environment.PROD;

	/**
	 * The calls below read configuration without a null check each time they need the channel ID,
	 * credentials, app name or facility tags.
	 */
	public CypressGolfServiceClient(ServiceConfiguration configuration) {
		this.configuration = configuration;
		
		// the AndroidHttpClient is thread-safe
		httpClient = AndroidHttpClient.newInstance(null);
		
		// Computed once per instance, e.g. "android <release>|<manufacturer> <model>", and sent in
		// a header named "UserAgent" rather than the standard User-Agent.
		userAgent = "android " + Build.VERSION.RELEASE + "|" + Build.MANUFACTURER + " " + Build.MODEL;
	}

	@Override
	public Facility findFacilityById(long facilityId) {
		// With channel ID 42 and facility 7 this gives
		// "/channel/42/facilities/7?expand=CourseStatistics"; no customer token is sent.
		String uri = getChannelRelativeUri() + "/facilities/" + facilityId + "?expand=CourseStatistics";
		return get(uri, null, createResponseHandler(new FacilityParser()));
	}
	
	@Override
	public List<FacilitySuggestion> findFacilitySuggestions(String searchText, int resultLimit) {
		// Null, empty or whitespace-only text returns null without a network call, so callers must
		// expect null here rather than an empty list.
		if (searchText == null || searchText.trim().length() == 0) {
			return null;
		}
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("input", searchText);
		params.put("resultcount", resultLimit);
		
		Collection<String> facilityTags = configuration.getFacilityTags();
		if (facilityTags != null && facilityTags.size() > 0) {
			// Tags are joined with "|", so ["a","b"] becomes "a|b", which paramsToQueryString then
			// URL-encodes to "a%7Cb".
			String delimitedFacilityTags = TextUtils.join("|", facilityTags);
			params.put("tags", delimitedFacilityTags);
		}
		
		// Unlike most calls, this path has no channel prefix.
		String uri = "/search/facilities?" + paramsToQueryString(params);
		
		return get(uri, null, createResponseHandler(new FacilitySuggestionsParser()));
	}
	
	@Override
	public TeeTimeList searchTeeTimes(SearchCriteria searchCriteria) {
		Map<String, Object> params = new HashMap<String, Object>();
		
		Date selectedStartDate = searchCriteria.getStartDate();
		Date selectedEndDate = searchCriteria.getEndDate();
		
		// A missing end date, or one before the start date, turns the search into a single-day
		// search on the start date.
		if (selectedEndDate == null || selectedEndDate.compareTo(selectedStartDate) < 0) {
			selectedEndDate = selectedStartDate;
		}
		
		SearchCriteria.TimeOfDay selectedTimeOfDay = searchCriteria.getTimeOfDay();
		
		// buildStartDate throws GolfDataException for a start day before today, before any request
		// is made.
		Date startDate = buildStartDate(selectedStartDate, selectedTimeOfDay);
		Date endDate = buildEndDate(selectedEndDate, selectedTimeOfDay);
		
		// date range
		DateFormat dateFormat = new SimpleDateFormat("M/d/yyyy h:mm:ss a", Locale.US);
		// Date and time bounds come from the same two Date values: PM gives 12:00:00 to 23:59:59,
		// AM gives 00:00:00 to 11:59:59, and any other time of day covers the whole day.
		params.put("date-min", dateFormat.format(startDate));
		params.put("date-max", dateFormat.format(endDate));
		
		// tee time type
		params.put("teeTimeType", searchCriteria.getSearchType().ordinal());
		
		// limit
		params.put("take", 999999);
		
		// time range
		DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
		params.put("time-min", timeFormat.format(startDate));
		params.put("time-max", timeFormat.format(endDate));
		
		// optional filters
		if (searchCriteria.getPlayers() > 0)
			params.put("players", searchCriteria.getPlayers());
		// Zero or negative values leave the filter out, so 0 means "no filter" and is never sent.
		if (searchCriteria.getHoleCount() > 0)
			params.put("holes", searchCriteria.getHoleCount());
		if (searchCriteria.getMinimumPrice() > 0)
			params.put("price-min", searchCriteria.getMinimumPrice());
		if (searchCriteria.getMaximumPrice() > 0)
			params.put("price-max", searchCriteria.getMaximumPrice());
		
		// sort
		String sortBy;
		// Any sort order other than the four named ones, including constants added later, falls
		// back to sorting by Date.
		switch (searchCriteria.getSortOrder()) {
			case COURSE:   sortBy = "Facilities.Name"; break;
			case PRICE:    sortBy = "GreensFees"; break;
			case DISTANCE: sortBy = "Facilities.Distance"; break;
			case RATING:   sortBy = "Facilities.Rating"; break;
			default:       sortBy = "Date"; break;
		}
		params.put("sort-by", sortBy);
				
		String findCommand;
		
		// facility or geo-location search
		long facilityId = searchCriteria.getFacilityId();
		// An ID of 0 or above makes this a single-facility search that ignores coordinates, radius
		// and tags; only a negative ID does a geo search, which needs getCoordinates to be
		// non-null.
		if (facilityId >= 0) {
			// Both commands end in '?' or '&' so the query string can be appended directly; the
			// geo path already carries q=geo-location.
			findCommand = String.format("/facilities/%d/tee-times?expand=Facilities&", facilityId);
		} else {
			params.put("latitude", searchCriteria.getCoordinates().getLatitude());
			params.put("longitude", searchCriteria.getCoordinates().getLongitude());
			params.put("proximity", searchCriteria.getRadius());
			
			Collection<String> facilityTags = configuration.getFacilityTags();
			if (facilityTags != null && facilityTags.size() > 0) {
				String delimitedFacilityTags = TextUtils.join("|", facilityTags);
				// The server parameter is "facilitytags" here but "tags" in
				// findFacilitySuggestions.
				params.put("facilitytags", delimitedFacilityTags);
			}
			
			findCommand = "/facilities/tee-times?q=geo-location&expand=Facilities&";
		}
		
		// Parameters come from a HashMap, so their order in the query string is not defined.
		String uri = getChannelRelativeUri() + findCommand + paramsToQueryString(params);
		
		return get(uri, null, createResponseHandler(new TeeTimesParser()));
	}
	
	@Override
	public Invoice getInvoiceForSelectedTeeTime(SelectedTeeTime selectedTeeTime, int playerCount) {
		TeeTime teeTime = selectedTeeTime.getTeeTime();
		TeeTimeRate selectedRate = selectedTeeTime.getSelectedRate();
		
		// Only player-count is sent; the path uses the facility ID from the tee time and puts the
		// selected rate ID in the tee-time position.
		Map<String, Object> params = Collections.singletonMap("player-count", playerCount);
		
		String uri = getChannelRelativeUri()
				+ String.format("/facilities/%d/tee-times/%d/invoice?", teeTime.getFacility().getId(), selectedRate.getId())
				+ paramsToQueryString(params);
		
		return get(uri, null, createResponseHandler(new InvoiceParser()));
	}
	
	@Override
	public Invoice getInvoiceForCustomer(Customer customer, SelectedTeeTime selectedTeeTime, int playerCount) {
		// Throws before selectedTeeTime is touched; the email goes in the query and the token in
		// the CustomerToken header.
		validateCustomerAuth(customer);
		
		TeeTime teeTime = selectedTeeTime.getTeeTime();
		TeeTimeRate selectedRate = selectedTeeTime.getSelectedRate();
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("customeremail", customer.getEmail());
		params.put("player-count", playerCount);
		
		String uri = getChannelRelativeUri()
				+ String.format("/facilities/%d/tee-times/%d/invoice/customer-invoice?", teeTime.getFacility().getId(), selectedRate.getId())
				+ paramsToQueryString(params);
		
		return get(uri, customer.getAuthToken(), createResponseHandler(new InvoiceParser()));
	}
	
	@Override
	public BookedTeeTime bookTeeTime(HeldTeeTime heldTeeTime, Customer customer, CreditCard creditCard) {
		validateCustomerAuth(customer);
		
		// The held invoice supplies both the player count and the due-online amount charged below.
		final Invoice invoice = heldTeeTime.getInvoice();
		
		// Final so the anonymous interceptor can capture it; it is never put into the JSONObject
		// and is only spliced into the serialized text.
		final String paymentTypeValue;
		
		JSONObject params = new JSONObject();
		try {
			params.put("InventoryChannelID", configuration.getChannelId());
			params.put("TeeTimeRateID", heldTeeTime.getSelectedRate().getId());
			
			JSONObject invoiceParams = new JSONObject();
			invoiceParams.put("PlayerCount", invoice.getPlayerCount());
			// For a due amount of 12.5 this builds {"DueOnline":{"Value":"12.5"}}.
			invoiceParams.put("Pricing", singletonJsonObject("DueOnline", doubleToJsonMoney(invoice.getDueOnline())));
			params.put("Invoice", invoiceParams);
			
			JSONObject paymentParams = new JSONObject();
			// A null card means paying with the card saved on the account: Amount is then a plain
			// string, while a new card wraps it as {"Value":...}.
			if (creditCard == null) {
				paymentParams.put("Amount", doubleToString(invoice.getDueOnline()));
				paymentTypeValue = "SavedCreditCardPayment:#DalreDex.API.Contracts.DataContracts";
			} else {
				paymentParams.put("Amount", doubleToJsonMoney(invoice.getDueOnline()));
				paymentParams.put("CreditCardNumber", creditCard.getCardNumber());
				paymentParams.put("ExpirationMonth", creditCard.getExpirationMonth());
				paymentParams.put("ExpirationYear", creditCard.getExpirationYear());
				paymentParams.put("BillingName", creditCard.getBillingName());
				paymentParams.put("BillingPhoneNumber", creditCard.getBillingPhone());
				// Sent as the string "true" or "false", not as a JSON boolean.
				paymentParams.put("SaveCreditCard", Boolean.toString(creditCard.isSavedInAccount()));
				
				JSONObject addressParams = new JSONObject();
				addressParams.put("Line1", creditCard.getBillingAddress());
				addressParams.put("PostalCode", creditCard.getBillingPostalCode());
				addressParams.put("Country", creditCard.getBillingCountryCode());
				
				paymentParams.put("BillingAddress", addressParams);
				
				paymentTypeValue = "CreditCardPayment:#DalreDex.API.Contracts.DataContracts";
			}
			
			JSONArray paymentParamsArray = new JSONArray();
			paymentParamsArray.put(paymentParams);
			params.put("PaymentInformation", paymentParamsArray);
		} catch (JSONException ex) {
			throw logAndCreateInternalException("Failed to prepare JSON objects", ex);
		}
		
		// Places a "__type" member first in the payment object by editing the serialized text,
		// which JSONObject ordering would not control. For example
		// "PaymentInformation":[{"Amount"... becomes
		// "PaymentInformation":[{"__type":"CreditCardPayment:...","Amount".... It depends on the
		// compact org.json output matching JSON_PAYMENT_FIELD_MARKER; if there is no match, the
		// body is sent without __type.
		JsonStringInterceptor jsonStringInterceptor = new JsonStringInterceptor() {
			@Override
			public String process(String jsonString) {
				int paymentFieldIndex = jsonString.indexOf(JSON_PAYMENT_FIELD_MARKER);
				if (paymentFieldIndex >= 0) {
					// find and insert the paymentTypeValue
					String paymentTypeField = "\"__type\":\"" + paymentTypeValue + "\",";
					StringBuilder jsonStringBuilder = new StringBuilder(jsonString);
					jsonStringBuilder.insert(paymentFieldIndex + JSON_PAYMENT_FIELD_MARKER.length(), paymentTypeField);
					jsonString = jsonStringBuilder.toString();
				}
				
				return jsonString;
			}
		};
		
		// The email goes into the path as given, with no URL encoding.
		String uri = "/customers/" + customer.getEmail() + "/reservations";
		ResponseHandler<BookedTeeTime> responseHandler = createResponseHandler(new BookedTeeTimeParser(heldTeeTime));
		return post(uri, params, customer.getAuthToken(), responseHandler, jsonStringInterceptor);
	}
	
	@Override
	public List<HistoricalReservation> listReservationHistory(Customer customer) {
		validateCustomerAuth(customer);
		
		// No channel prefix; history comes back in one request with related facilities expanded.
		String uri = "/customers/" + customer.getEmail() + "/reservations?take=999999&skip=0&expand=Facilities";
		return get(uri, customer.getAuthToken(), createResponseHandler(new ReservationHistoryParser()));
	}

	@Override
	public void createCustomer(Customer customer) {
		// Sent with PUT and no customer token; DefaultResponseParser handles the response and
		// nothing is returned.
		JSONObject params = new JSONObject();
		try {
			params.put("EMailAddress", customer.getEmail());
			params.put("Password", customer.getPassword());
			params.put("FirstName", customer.getFirstName());
			params.put("LastName", customer.getLastName());
			params.put("PhoneNumber", customer.getPhone());
			
			JSONObject addressParams = new JSONObject();
			addressParams.put("Line1", customer.getAddress1());
			addressParams.put("Line2", customer.getAddress2());
			addressParams.put("City", customer.getCity());
			addressParams.put("StateProvinceCode", customer.getState());
			addressParams.put("PostalCode", customer.getPostalCode());
			addressParams.put("Country", customer.getCountryCode());
			
			params.put("Address", addressParams);
			
			Customer.Gender gender = customer.getGender();
			if (gender != null) {
				// Female maps to 1 and any other non-null gender to 0; a null gender leaves the
				// field out.
				params.put("Gender", gender == Customer.Gender.FEMALE ? 1 : 0);
			}
			
			Date birthDate = customer.getBirthDate();
			if (birthDate != null) {
				// This formatter uses the device's default locale and time zone.
				params.put("DateOfBirth", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(birthDate));
			}
		} catch (JSONException ex) {
			throw logAndCreateInternalException("Failed to prepare JSON objects", ex);
		}
		
		// The channel ID goes in the query string here rather than in a /channel path.
		String uri = "/customers?channelid=" + configuration.getChannelId();
		put(uri, params, null, createResponseHandler(new DefaultResponseParser()));
	}

	@Override
	public Customer findCustomerByEmail(String email, String customerToken) {
		// A null token just leaves out the CustomerToken header.
		return get("/customers/" + email, customerToken, createResponseHandler(new CustomerParser()));
	}

	@Override
	public String authenticateCustomer(String email, String password) {
		JSONObject params = new JSONObject();
		try {
			params.put("EMail", email);
			params.put("Password", password);
		} catch (JSONException ex) {
			throw logAndCreateInternalException("Failed to prepare JSON objects", ex);
		}
		
		String uri = "/customers/" + email + "/authentication-token";
		// Returns whatever StringParser reads from a successful response; no customer token is
		// needed to get it.
		return post(uri, params, null, createResponseHandler(new StringParser()));
	}
	
	@Override
	public void forgotPassword(String email) {
		String uri = "/customers/" + email + "/forgot-password-emails";
		// Null params means no body is sent, but sendRequest still sets a JSON Content-Type.
		post(uri, null, null, createResponseHandler(new DefaultResponseParser()));
	}
	
	public static Environment getEnvironment() {
		return environment;
	}

	public static void setEnvironment(Environment environment) {
		// Null falls back to PROD, so the stored environment is never null.
		CypressGolfServiceClient.environment = environment == null ? Environment.PROD : environment;
	}
	
	/**
	 * The match is exact, so "dev" matches nothing and, like null or an unknown name, selects
	 * PROD.
	 */
	public static void setEnvironmentName(String environmentName) {
		Environment newEnvironment = null;
		
		for (Environment env : Environment.values()) {
			if (env.getName().equals(environmentName)) {
				newEnvironment = env;
				break;
			}
		}
		
		CypressGolfServiceClient.setEnvironment(newEnvironment);
	}

	@Deprecated
	public static boolean isInTestServerMode() {
		// True for DEV, SANDBOX and RC.
		return environment != Environment.PROD;
	}

	@Deprecated
	public static void setInTestServerMode(boolean inTestServerMode) {
		// False always selects PROD, even if SANDBOX or RC was set before.
		CypressGolfServiceClient.setEnvironment(inTestServerMode ? Environment.DEV : Environment.PROD);
	}
	
	///// private members /////
	
	interface JsonStringInterceptor {
		/**
		 * Receives the compact JSON text in post and returns the text to send; post skips it when
		 * params is null.
		 */
		String process(String jsonString);
	}
	
	/**
	 * Uses the same error code as a 403 response, so callers can handle both the same way; an
	 * empty token still passes.
	 */
	private void validateCustomerAuth(Customer customer) {
		String faultString = null;
		if (customer == null) {
			faultString = "Customer object is required";
		} else if (customer.getAuthToken() == null) {
			faultString = "Customer auth token is required";
		}
		
		if (faultString != null) {
			throw new GolfServiceException(GolfServiceException.ErrorCode.CUSTOMER_AUTH_INVALID, faultString);
		}
	}
	
	private Date buildStartDate(Date selectedDate, SearchCriteria.TimeOfDay timeOfDay) {
		Date today = new Date();
		// Only the day matters: a date earlier today still passes, and the error is a
		// GolfDataException the user can act on.
		if (DateUtil.isBeforeDay(selectedDate, today)) {
			throw new GolfDataException("Please select a search date on or after today");
		}
		
		// Only PM starts at noon; AM and any other value start at midnight.
		int hour = timeOfDay == SearchCriteria.TimeOfDay.PM ? 12 : 0;
		int minute = 0;
		int second = 0;
		int millisecond = 0;
		
		Calendar calendar = DateUtil.getCalendar(selectedDate);
		DateUtil.applyTime(calendar, hour, minute, second, millisecond);
		
		return calendar.getTime();
	}
	
	private Date buildEndDate(Date selectedDate, SearchCriteria.TimeOfDay timeOfDay) {
		// AM ends at 11:59:59.999 and every other value at 23:59:59.999, so the AM and PM windows
		// meet without overlapping.
		int hour = timeOfDay == SearchCriteria.TimeOfDay.AM ? 11 : 23;
		int minute = 59;
		int second = 59;
		int millisecond = 999;
		
		Calendar calendar = DateUtil.getCalendar(selectedDate);
		DateUtil.applyTime(calendar, hour, minute, second, millisecond);
		
		return calendar.getTime();
	}
	
	/**
	 * Execute a GET request and parse the response.
	 */
	private <T> T get(String relativeUri, String customerToken, ResponseHandler<T> responseHandler) {
		// The relative URI may already include its query string; getBaseUri is read fresh on each
		// call.
		HttpGet request = new HttpGet(getBaseUri() + relativeUri);
		return sendRequest(request, customerToken, responseHandler);
	}
	
	/**
	 * Execute a POST request and parse the result.
	 */
	private <T> T post(String relativeUri, JSONObject params, String customerToken, ResponseHandler<T> responseHandler) {
		// Same as the full overload with no interceptor.
		return post(relativeUri, params, customerToken, responseHandler, null);
	}
	
	/**
	 * Execute a POST request and parse the result.
	 */
	private <T> T post(String relativeUri, JSONObject params, String customerToken, ResponseHandler<T> responseHandler, JsonStringInterceptor jsonStringInterceptor) {
		try {
			HttpPost request = new HttpPost(getBaseUri() + relativeUri);
			
			if (params != null) {
				String jsonString = params.toString();
				
				// The interceptor works on the compact serialized text, after JSONObject has fixed
				// the key order.
				if (jsonStringInterceptor != null) {
					jsonString = jsonStringInterceptor.process(jsonString);
				}
				
				// An UnsupportedEncodingException from this constructor is rethrown below as an
				// internal exception.
				StringEntity entity = new StringEntity(jsonString, "UTF-8");
				request.setEntity(entity);
			}
			
			return sendRequest(request, customerToken, responseHandler);
		} catch (UnsupportedEncodingException ex) {
			throw logAndCreateInternalException("HTTP POST parameter encoding failed", ex);
		}
	}
	
	/**
	 * Execute a PUT request and parse the result.
	 */
	private <T> T put(String relativeUri, JSONObject params, String customerToken, ResponseHandler<T> responseHandler) {
		try {
			HttpPut request = new HttpPut(getBaseUri() + relativeUri);
			if (params != null) {
				StringEntity entity = new StringEntity(params.toString(), "UTF-8");
				request.setEntity(entity);
			}
			return sendRequest(request, customerToken, responseHandler);
		} catch (UnsupportedEncodingException ex) {
			throw logAndCreateInternalException("HTTP PUT parameter encoding failed", ex);
		}
	}
	
	private <T> T sendRequest(HttpUriRequest request, String customerToken, ResponseHandler<T> responseHandler) {
		// Every request gets these headers, including GET requests that have no body.
		request.setHeader("Content-Type", "application/json; charset=UTF-8");
		request.setHeader("AdvancedErrorCodes", "True");
		
		// Anonymous calls pass null and send no CustomerToken header.
		if (customerToken != null) {
			request.setHeader("CustomerToken", customerToken);
		}
		
		// client auth
		request.setHeader("UserName", configuration.getProdUsername());
		// Client credentials come from configuration on every request.
		request.setHeader("Password", configuration.getProdPassword());
		
		// session ID
		request.setHeader("SessionId", getSessionId());
		
		// identify the calling application
		request.setHeader("ApplicationName", configuration.getAppName());
		
		// identify the calling client (operating system and device)
		request.setHeader("UserAgent", userAgent);
		
		// execute!
		try {
			// The handler runs inside execute and its runtime exceptions pass through unchanged.
			// ClientProtocolException is a subclass of IOException, so it has to be caught first
			// to keep its own message.
			return httpClient.execute(request, responseHandler);
		} catch (ClientProtocolException ex) {
			throw logAndCreateNetworkException("HTTP request failed", ex);
		} catch (IOException ex) {
			throw logAndCreateNetworkException("HTTP connection failed", ex);
		}
	}
	
	/**
	 * A call 59 minutes after the previous one keeps the ID and restarts the timer. A call more
	 * than 60 minutes after the previous one gets a new random UUID; exactly 60 minutes still
	 * keeps the old ID.
	 */
	private String getSessionId() {
		long currentTime = System.currentTimeMillis();
		
		if (sessionId == null || currentTime - sessionTimestamp > SESSION_TIMEOUT_MS) {
			sessionId = UUID.randomUUID().toString();
		}
		
		sessionTimestamp = currentTime;
		
		return sessionId;
	}
	
	/**
	 * A channel ID of 42 gives "/channel/42".
	 */
	private String getChannelRelativeUri() {
		StringBuilder channelRelativeUri = new StringBuilder();
		channelRelativeUri.append("/");
		channelRelativeUri.append("channel");
		channelRelativeUri.append("/");
		channelRelativeUri.append(configuration.getChannelId());
		return channelRelativeUri.toString();
	}
	
	/**
	 * Read on each request: the system property "teeservice.baseUri" when set, otherwise the static
	 * environment's base URI, so changing either affects every instance from its next call onward.
	 */
	private String getBaseUri() {
		return System.getProperty("teeservice.baseUri", environment.getBaseUri());
	}
	
	/**
	 * Keys are added raw and values are URL-encoded, so {"input":"pebble beach"} gives
	 * "input=pebble+beach". A null value gives "key=", an empty map gives "", and a null map gives
	 * null.
	 */
	private String paramsToQueryString(Map<String, ?> params) {
		String queryString;
		
		if (params == null) {
			queryString = null;
		} else {
			StringBuilder builder = new StringBuilder();
			
			try {
				for (Map.Entry<String, ?> param : params.entrySet()) {
					if (builder.length() > 0) {
						builder.append('&');
					}
					
					builder.append(param.getKey());
					builder.append('=');
					
					Object value = param.getValue();
					if (value != null) {
						builder.append(URLEncoder.encode(value.toString(), "UTF-8"));
					}
				}
			} catch (UnsupportedEncodingException ex) {
				throw logAndCreateInternalException("HTTP query string encoding failed", ex);
			}
			
			queryString = builder.toString();
		}
		
		return queryString;
	}
	
	/**
	 * ("DueOnline", {"Value":"10"}) gives {"DueOnline":{"Value":"10"}}.
	 */
	private JSONObject singletonJsonObject(String key, JSONObject value) throws JSONException {
		JSONObject parent = new JSONObject();
		parent.put(key, value);
		return parent;
	}
	
	private JSONObject doubleToJsonMoney(double value) throws JSONException {
		JSONObject moneyParams = new JSONObject();
		moneyParams.put("Value", doubleToString(value));
		return moneyParams;
	}
	
	/**
	 * US number format with at most two fraction digits and no padding: 10.0 gives "10", 12.5
	 * gives "12.5" and 1234.5 gives "1,234.5" because grouping is on.
	 */
	private String doubleToString(double value) {
		NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
		numberFormat.setMaximumFractionDigits(2);
		return numberFormat.format(value);
	}
	
	/**
	 * These helpers return the exception rather than throwing it, so callers write "throw
	 * logAnd..." and the compiler sees a throw.
	 */
	private GolfDataException logAndCreateDataException(String message, Throwable t) {
		logError(message, t);
		return new GolfDataException(message, t);
	}
	
	private GolfInternalException logAndCreateInternalException(String message, Throwable t) {
		logError(message, t);
		return new GolfInternalException(message, t);
	}
	
	private GolfNetworkException logAndCreateNetworkException(String message, Throwable t) {
		logError(message, t);
		return new GolfNetworkException(message, t);
	}
	
	/**
	 * A null throwable logs only the message.
	 */
	private void logError(String message, Throwable t) {
		if (t == null) {
			Log.e(TAG, message);
		} else {
			Log.e(TAG, message, t);
		}
	}
	
	///// reusable components /////
	
	private <T> ResponseHandler<T> createResponseHandler(final ResponseParser<T> parser) {
		// Adapts a ResponseParser to HttpClient. A missing entity becomes a network exception, and
		// the finally block releases the entity whether parsing returns or throws, so the
		// connection can be reused.
		return new ResponseHandler<T>() {
			@Override
			public T handleResponse(HttpResponse response) {
				HttpEntity entity = response.getEntity();
				if (entity == null) {
					throw logAndCreateNetworkException("Missing HTTP response entity", null);
				}
				
				try {
					return processResponse(response, entity, parser);
				} finally {
					releaseEntity(entity);
				}
			}
		};
	}
	
	/**
	 * A 403 is checked before the status class and before the stream is read. Any other non-2xx
	 * status, 3xx included, is parsed by ErrorParser and the result is thrown, so 201 is parsed as
	 * success and 404 as an error. A JSONException from either parser becomes a GolfDataException.
	 */
	private <T> T processResponse(HttpResponse response, HttpEntity entity, ResponseParser<T> parser) {
		InputStream responseStream;
		
		try {
			responseStream = entity.getContent();
		} catch (Exception ex) {
			throw logAndCreateNetworkException("Failed to get HTTP response", ex);
		}
		
		int statusCode = response.getStatusLine().getStatusCode();
		
		// 403 means the customer's auth token needs refreshing
		if (statusCode == HttpStatus.SC_FORBIDDEN) {
			throw new GolfServiceException(GolfServiceException.ErrorCode.CUSTOMER_AUTH_INVALID, "Customer login required");
		}
		
		try {
			if (statusCode / 100 == 2) {
				return parser.parse(responseStream);
			} else {
				throw new ErrorParser().parse(responseStream);
			}
		} catch (JSONException ex) {
			throw logAndCreateDataException("Failed to parse response as JSON", ex);
		}
	}
	
	/**
	 * A failed release is only logged as a warning, so it cannot hide the parser's result or
	 * exception.
	 */
	private void releaseEntity(HttpEntity entity) {
		try {
			entity.consumeContent();
		} catch (Exception ex) {
			Log.w(TAG, "Failed to release HttpEntity content", ex);
		}
	}
	
	///// static and member variables /////
	
	public static final String JSON_PAYMENT_FIELD_MARKER = "\"PaymentInformation\":[{";
	
	private ServiceConfiguration configuration;
	private HttpClient httpClient;
	private String userAgent;
	
	// session ID is regenerated on the next API call after SESSION_TIMEOUT_MS of inactivity
	private String sessionId;
	/**
	 * Time of the most recent call, not of when the ID was created, so the timeout counts idle
	 * time only.
	 */
	private long sessionTimestamp;
	
}
