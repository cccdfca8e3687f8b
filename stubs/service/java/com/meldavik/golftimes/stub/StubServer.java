/*
 * Serves, on a loopback HttpServer, an in-memory tee-time booking API under /rest, a Places-style
 * API under /maps/api/place and course images under /images, all built from seed JSON. handle runs
 * the JSON routes under the server's lock, so the customer, token, reservation and booking maps
 * need no other guard. It turns a Fail into an ErrorCode/Message body with that status, and any
 * other exception into a 500. Tee times are recomputed from each course's tee sheet and rates, and
 * a rate id packs facility, date, time and seed rate so offer can rebuild the slot. Customer
 * routes need a token from the authentication route, sent in the CustomerToken header.
 */
package com.meldavik.golftimes.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.DateTimeException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stand-in for the tee-time REST service and the Places web API, computed from stub-seed.json.
 * Base URIs: {@link #getBaseUri()} for the system property "teeservice.baseUri" and
 * {@link #getPlacesBaseUrl()} for "places.baseUrl". All of today's tee times are offered, including
 * those already past; days run from today to today + 30.
 */
public final class StubServer {
	private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
	private static final DateTimeFormatter QUERY_DATE = DateTimeFormatter.ofPattern("M/d/yyyy", Locale.US);
	private static final int DAYS_AHEAD = 30;

	private final HttpServer http;
	private final Map<Long, JSONObject> courses = new LinkedHashMap<Long, JSONObject>();
	private final List<JSONObject> places = new ArrayList<JSONObject>();
	private final Map<String, JSONObject> customers = new HashMap<String, JSONObject>(); // by lower-case email
	private final Map<String, String> tokens = new HashMap<String, String>(); // token -> lower-case email
	private final Map<String, List<JSONObject>> reservations = new HashMap<String, List<JSONObject>>();
	private final Set<String> bookedTeeTimes = new HashSet<String>(); // facilityId + "@" + time
	private long nextReservationId = 700001;

	/** Thrown by a handler to answer an error in the shape ErrorParser reads. */
	private static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status, code;
		Fail(int status, int code, String message) { super(message); this.status = status; this.code = code; }
	}

	private StubServer(int port, JSONObject seed) throws IOException, JSONException {
		JSONArray c = seed.getJSONArray("courses");
		for (int i = 0; i < c.length(); i++) courses.put(c.getJSONObject(i).getLong("id"), c.getJSONObject(i));
		JSONArray p = seed.optJSONArray("places");
		for (int i = 0; p != null && i < p.length(); i++) places.add(p.getJSONObject(i));
		JSONArray cu = seed.optJSONArray("customers");
		for (int i = 0; cu != null && i < cu.length(); i++) {
			JSONObject customer = new JSONObject(cu.getJSONObject(i).toString());
			customers.put(customer.getString("EMailAddress").toLowerCase(Locale.US), customer);
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; }));
		http.createContext("/", this::handle);
	}

	/** Starts on the given port (0 = a free port) with the seed resource /stub-seed.json. */
	public static StubServer start(int port) throws IOException {
		try (InputStream in = StubServer.class.getResourceAsStream("/stub-seed.json")) {
			if (in == null) throw new IOException("stub-seed.json is not on the classpath");
			return start(port, new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	public static StubServer start(int port, String seedJson) throws IOException {
		try {
			StubServer server = new StubServer(port, new JSONObject(seedJson));
			server.http.start();
			return server;
		} catch (JSONException ex) {
			throw new IOException("Bad seed data", ex);
		}
	}

	public int getPort() { return http.getAddress().getPort(); }
	public String getBaseUri() { return "http://127.0.0.1:" + getPort() + "/rest"; }
	public String getPlacesBaseUrl() { return "http://127.0.0.1:" + getPort() + "/maps/api/place"; }

	/** Arguments: [port (0 or none = free port)] [seed file path (default: classpath /stub-seed.json)]. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		StubServer server = args.length > 1
				? start(port, new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8)) : start(port);
		System.out.println("teeservice.baseUri=" + server.getBaseUri());
		System.out.println("places.baseUrl=" + server.getPlacesBaseUrl());
		Thread.currentThread().join();
	}

	///// dispatch /////

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		try {
			byte[] request = ex.getRequestBody().readAllBytes();
			Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
			String path = ex.getRequestURI().getRawPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			if (host == null) host = "127.0.0.1:" + getPort();
			if (path.startsWith("/images/")) {
				body = image(path.substring("/images/".length()));
				type = "image/png";
			} else {
				Object result;
				synchronized (this) {
					if (path.startsWith("/maps/api/place/")) {
						result = places(path.substring("/maps/api/place/".length()), q);
					} else if (path.startsWith("/rest/")) {
						String body1 = new String(request, StandardCharsets.UTF_8);
						result = rest(ex.getRequestMethod() + " " + path.substring(5), q, body1, ex.getRequestHeaders().getFirst("CustomerToken"), host);
					} else {
						throw new Fail(404, 1, "No such resource: " + path);
					}
				}
				body = (result instanceof String ? (String) result : result.toString()).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Fail f) {
			status = f.status;
			body = error(f.code, f.getMessage()).getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			status = 500;
			body = error(0, String.valueOf(e)).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) { out.write(body); }
	}

	private Object rest(String route, Map<String, String> q, String body, String token, String host) throws JSONException {
		Matcher m;
		if ((m = match(route, "GET /channel/\\d+/facilities/tee-times")) != null) return teeTimes(null, q, host);
		if ((m = match(route, "GET /channel/\\d+/facilities/(\\d+)/tee-times")) != null) return teeTimes(course(m.group(1)), q, host);
		if ((m = match(route, "GET /channel/\\d+/facilities/(\\d+)")) != null)
			return facilityJson(course(m.group(1)), host, expands(q, "CourseStatistics"), null);
		if ((m = match(route, "GET /channel/\\d+/facilities/(\\d+)/tee-times/(\\d+)/invoice")) != null)
			return invoice(offer(m.group(1), m.group(2)), intParam(q, "player-count", 0));
		if ((m = match(route, "GET /channel/\\d+/facilities/(\\d+)/tee-times/(\\d+)/invoice/customer-invoice")) != null) {
			authorize(token, q.get("customeremail"));
			return invoice(offer(m.group(1), m.group(2)), intParam(q, "player-count", 0));
		}
		if (match(route, "GET /search/facilities") != null) return suggestions(q);
		if (match(route, "PUT /customers") != null) return createCustomer(json(body));
		if ((m = match(route, "POST /customers/([^/]+)/authentication-token")) != null) return authenticate(decode(m.group(1)), json(body));
		if ((m = match(route, "POST /customers/([^/]+)/forgot-password-emails")) != null) return forgotPassword(decode(m.group(1)));
		if ((m = match(route, "POST /customers/([^/]+)/reservations")) != null)
			return book(authorize(token, decode(m.group(1))), json(body));
		if ((m = match(route, "GET /customers/([^/]+)/reservations")) != null)
			return history(authorize(token, decode(m.group(1))), q, host);
		if ((m = match(route, "GET /customers/([^/]+)")) != null) return customerJson(authorize(token, decode(m.group(1))));
		throw new Fail(404, 1, "No such resource: " + route);
	}

	///// tee times /////

	private static final class Slot {
		final JSONObject course; final LocalDateTime time; final List<JSONObject> rates; final Double distance;
		Slot(JSONObject course, LocalDateTime time, List<JSONObject> rates, Double distance) {
			this.course = course; this.time = time; this.rates = rates; this.distance = distance;
		}
		double minFee() { return rates.stream().mapToDouble(r -> r.optDouble("greensFee")).min().orElse(0); }
	}

	private JSONObject teeTimes(JSONObject onlyCourse, Map<String, String> q, String host) throws JSONException {
		LocalDate dayMin = queryDate(q, "date-min"), dayMax = queryDate(q, "date-max");
		if (dayMax.isBefore(dayMin)) throw new Fail(400, 4, "date-max is before date-min");
		checkWindow(dayMin, dayMax);
		LocalTime timeMin = queryTime(q, "time-min", LocalTime.MIN), timeMax = queryTime(q, "time-max", LocalTime.MAX);
		int players = intParam(q, "players", 0), holes = intParam(q, "holes", 0), take = intParam(q, "take", Integer.MAX_VALUE);
		double priceMin = doubleParam(q, "price-min", 0), priceMax = doubleParam(q, "price-max", Double.MAX_VALUE);

		List<Slot> slots = new ArrayList<Slot>();
		for (JSONObject course : courses.values()) {
			Double distance = null;
			if (onlyCourse != null) {
				if (course != onlyCourse) continue;
			} else {
				if (!"geo-location".equals(q.get("q"))) throw new Fail(400, 4, "Unsupported query: " + q.get("q"));
				distance = miles(doubleParam(q, "latitude", Double.NaN), doubleParam(q, "longitude", Double.NaN),
						course.getDouble("lat"), course.getDouble("lng"));
				if (!(distance <= doubleParam(q, "proximity", 25)) || !hasTag(course, q.get("facilitytags"))) continue;
			}
			if (players > 0 && !allows(course, players)) continue;
			for (LocalDate day = dayMin; !day.isAfter(dayMax); day = day.plusDays(1)) {
				for (LocalDateTime time : teeSheet(course, day)) {
					if (time.toLocalTime().isBefore(timeMin) || time.toLocalTime().isAfter(timeMax) || isBooked(course, time)) continue;
					List<JSONObject> rates = new ArrayList<JSONObject>();
					for (JSONObject rate : ratesAt(course, time)) {
						double fee = rate.getDouble("greensFee");
						if ((holes <= 0 || rate.getInt("holes") == holes) && fee >= priceMin && fee <= priceMax) rates.add(rate);
					}
					rates.sort(Comparator.comparingDouble(r -> r.optDouble("greensFee")));
					if (!rates.isEmpty()) slots.add(new Slot(course, time, rates, distance));
				}
			}
		}

		Comparator<Slot> byTime = Comparator.comparing(s -> s.time);
		Comparator<Slot> order;
		switch (q.getOrDefault("sort-by", "Date")) {
			case "Facilities.Name": order = Comparator.<Slot, String>comparing(s -> s.course.optString("name")).thenComparing(byTime); break;
			case "GreensFees": order = Comparator.comparingDouble(Slot::minFee).thenComparing(byTime); break;
			case "Facilities.Distance": order = Comparator.<Slot>comparingDouble(s -> s.distance == null ? 0 : s.distance).thenComparing(byTime); break;
			case "Facilities.Rating": order = Comparator.<Slot>comparingDouble(s -> -stats(s.course).optDouble("rating", 0)).thenComparing(byTime); break;
			default: order = byTime.thenComparing(s -> s.course.optString("name"));
		}
		slots.sort(order);

		JSONArray teeTimes = new JSONArray();
		Map<Long, JSONObject> facilities = new LinkedHashMap<Long, JSONObject>();
		for (Slot slot : slots.subList(0, Math.min(Math.max(take, 0), slots.size()))) {
			long fid = slot.course.getLong("id");
			JSONArray rates = new JSONArray();
			for (JSONObject rate : slot.rates) rates.put(rateJson(slot.course, slot.time, rate));
			teeTimes.put(new JSONObject().put("FacilityID", fid).put("Time", slot.time.format(TIME_FORMAT))
					.put("PlayerRule", slot.course.getInt("playerRule")).put("Rates", rates));
			if (!facilities.containsKey(fid)) facilities.put(fid, facilityJson(slot.course, host, expands(q, "CourseStatistics"), slot.distance));
		}
		JSONObject result = new JSONObject().put("TeeTimes", teeTimes).put("LimitReached", slots.size() > take);
		if (expands(q, "Facilities")) result.put("Facilities", new JSONObject().put("Value", new JSONArray(facilities.values())));
		return result;
	}

	private List<LocalDateTime> teeSheet(JSONObject course, LocalDate day) throws JSONException {
		JSONObject sheet = course.getJSONObject("teeSheet");
		List<LocalDateTime> times = new ArrayList<LocalDateTime>();
		LocalTime last = LocalTime.parse(sheet.getString("last"));
		for (LocalTime t = LocalTime.parse(sheet.getString("first")); !t.isAfter(last); t = t.plusMinutes(sheet.getInt("interval"))) {
			times.add(day.atTime(t));
			if (t.plusMinutes(sheet.getInt("interval")).isBefore(t)) break; // wrapped past midnight
		}
		return times;
	}

	private List<JSONObject> ratesAt(JSONObject course, LocalDateTime time) throws JSONException {
		List<JSONObject> result = new ArrayList<JSONObject>();
		JSONArray rates = course.getJSONArray("rates");
		for (int i = 0; i < rates.length(); i++) {
			JSONObject rate = rates.getJSONObject(i);
			LocalTime t = time.toLocalTime();
			boolean weekend = time.getDayOfWeek() == DayOfWeek.SATURDAY || time.getDayOfWeek() == DayOfWeek.SUNDAY;
			String days = rate.optString("days", "");
			if (rate.has("from") && t.isBefore(LocalTime.parse(rate.getString("from")))) continue;
			if (rate.has("to") && t.isAfter(LocalTime.parse(rate.getString("to")))) continue;
			if (days.equals("WEEKDAY") && weekend || days.equals("WEEKEND") && !weekend) continue;
			result.add(rate);
		}
		return result;
	}

	/** Rate id = facilityId * 10^14 + yyyyMMdd * 10^6 + HHmm * 100 + seed rate id (1..99). */
	static long rateId(long facilityId, LocalDateTime time, int rateId) {
		long ymd = time.getYear() * 10000L + time.getMonthValue() * 100 + time.getDayOfMonth();
		return facilityId * 100000000000000L + ymd * 1000000L + (time.getHour() * 100 + time.getMinute()) * 100L + rateId;
	}

	/** A bookable rate found again from its id: [course, rate] plus the tee time. */
	private static final class Offer {
		final JSONObject course, rate; final LocalDateTime time; final long id;
		Offer(JSONObject course, JSONObject rate, LocalDateTime time, long id) { this.course = course; this.rate = rate; this.time = time; this.id = id; }
	}

	private Offer offer(String facilityId, String rateIdText) throws JSONException {
		long id;
		try { id = Long.parseLong(rateIdText); } catch (NumberFormatException e) { throw new Fail(404, 31, "Unknown tee time rate " + rateIdText); }
		long fid = id / 100000000000000L, ymd = id / 1000000L % 100000000L, hhmm = id / 100 % 10000;
		int rid = (int) (id % 100);
		JSONObject course = courses.get(fid);
		if (course == null || (facilityId != null && !facilityId.equals(String.valueOf(fid)))) throw new Fail(404, 31, "Unknown tee time rate " + id);
		LocalDateTime time;
		try {
			time = LocalDateTime.of((int) (ymd / 10000), (int) (ymd / 100 % 100), (int) (ymd % 100), (int) (hhmm / 100), (int) (hhmm % 100));
		} catch (DateTimeException e) {
			throw new Fail(404, 31, "Unknown tee time rate " + id);
		}
		if (teeSheet(course, time.toLocalDate()).contains(time)) {
			for (JSONObject rate : ratesAt(course, time)) if (rate.getInt("id") == rid) return new Offer(course, rate, time, id);
		}
		throw new Fail(404, 31, "Unknown tee time rate " + id);
	}

	private JSONObject rateJson(JSONObject course, LocalDateTime time, JSONObject rate) throws JSONException {
		return new JSONObject().put("TeeTimeRateID", rateId(course.getLong("id"), time, rate.getInt("id")))
				.put("RateName", rate.getString("name")).put("HoleCount", rate.getInt("holes"))
				.put("IsHotDeal", rate.optBoolean("hotDeal")).put("RateTagCodes", rate.optJSONArray("tags") == null ? new JSONArray() : rate.getJSONArray("tags"))
				.put("SinglePlayerPrice", pricing(rate, 1));
	}

	private JSONObject pricing(JSONObject rate, int players) throws JSONException {
		JSONObject result = new JSONObject();
		for (String[] k : new String[][] {{"GreensFees", "greensFee"}, {"TaxesAndFees", "taxesAndFees"}, {"DueOnline", "dueOnline"}, {"DueAtCourse", "dueAtCourse"}})
			result.put(k[0], money(amount(rate, k[1], players)));
		return result;
	}

	private static BigDecimal amount(JSONObject rate, String key, int players) throws JSONException {
		return new BigDecimal(rate.getString(key)).multiply(BigDecimal.valueOf(players)).setScale(2, RoundingMode.HALF_UP);
	}

	private JSONObject invoice(Offer offer, int players) throws JSONException {
		checkWindow(offer.time.toLocalDate(), offer.time.toLocalDate());
		if (isBooked(offer.course, offer.time)) throw new Fail(400, 21, "This tee time is no longer available");
		if (players < 1 || players > 4 || !allows(offer.course, players)) throw new Fail(400, 32, players + " players are not allowed for this tee time");
		return new JSONObject().put("FacilityID", offer.course.getLong("id")).put("TeeTimeRateID", offer.id)
				.put("Time", offer.time.format(TIME_FORMAT)).put("RateName", offer.rate.getString("name"))
				.put("HoleCount", offer.rate.getInt("holes")).put("RateTagCodes", rateJson(offer.course, offer.time, offer.rate).getJSONArray("RateTagCodes"))
				.put("PlayerCount", players).put("TeeTimeNotes", offer.course.optString("notes"))
				.put("TermsAndConditions", offer.course.optString("terms"))
				.put("TotalReservationPrice", money(amount(offer.rate, "greensFee", players).add(amount(offer.rate, "taxesAndFees", players))))
				.put("Pricing", pricing(offer.rate, players));
	}

	private void checkWindow(LocalDate first, LocalDate last) {
		LocalDate today = LocalDate.now();
		if (first.isBefore(today)) throw new Fail(400, 39, "Please select a date on or after today");
		if (last.isAfter(today.plusDays(DAYS_AHEAD))) throw new Fail(400, 38, "Tee times are available up to " + DAYS_AHEAD + " days ahead");
	}

	private boolean isBooked(JSONObject course, LocalDateTime time) { return bookedTeeTimes.contains(course.optLong("id") + "@" + time); }

	private static boolean allows(JSONObject course, int players) { return players >= 1 && players <= 4 && (course.optInt("playerRule") & (1 << (players - 1))) != 0; }

	private static boolean hasTag(JSONObject course, String tags) {
		JSONArray own = course.optJSONArray("tags");
		if (tags == null || tags.isEmpty() || own == null) return true; // untagged courses belong to every channel
		for (String tag : tags.split("\\|")) for (int i = 0; i < own.length(); i++) if (tag.equalsIgnoreCase(own.optString(i))) return true;
		return false;
	}

	private static double miles(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 3958.8 * Math.asin(Math.sqrt(a));
	}

	///// facilities /////

	private JSONObject course(String id) {
		JSONObject course = id.length() > 18 ? null : courses.get(Long.parseLong(id));
		if (course == null) throw new Fail(404, 30, "Facility " + id + " was not found");
		return course;
	}

	private static JSONObject stats(JSONObject course) { return course.optJSONObject("stats") == null ? new JSONObject() : course.optJSONObject("stats"); }

	private JSONObject facilityJson(JSONObject course, String host, boolean withStats, Double distance) throws JSONException {
		JSONObject a = course.optJSONObject("address") == null ? new JSONObject() : course.optJSONObject("address");
		JSONObject result = new JSONObject().put("ID", course.getLong("id")).put("Name", course.getString("name"))
				.put("PhoneNumber", course.optString("phone")).put("WebsiteAddress", course.optString("website"))
				.put("Latitude", course.getDouble("lat")).put("Longitude", course.getDouble("lng"))
				.put("CurrencyCode", course.optString("currency", "USD"))
				.put("Address", new JSONObject().put("Line1", a.optString("line1")).put("Line2", a.optString("line2"))
						.put("City", a.optString("city")).put("StateProvinceCode", a.optString("state"))
						.put("PostalCode", a.optString("postalCode")).put("Country", a.optString("country")));
		if (course.has("image")) result.put("ThumbnailImagePath", host + "/images/" + course.getString("image"));
		if (distance != null) result.put("Distance", Math.round(distance * 10) / 10.0);
		if (withStats) {
			JSONObject s = stats(course);
			result.put("Statistics", new JSONObject().put("Value", new JSONObject().put("Par", s.optInt("par")).put("Holes", s.optInt("holes"))
					.put("Yardage", s.optInt("yardage")).put("Slope", s.optInt("slope")).put("Rating", s.optDouble("rating", 0))));
		}
		return result;
	}

	private JSONObject suggestions(Map<String, String> q) throws JSONException {
		String input = q.getOrDefault("input", "").trim().toLowerCase(Locale.US);
		if (input.isEmpty()) throw new Fail(400, 4, "input is required");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject course : courses.values()) {
			String city = course.optJSONObject("address") == null ? "" : course.getJSONObject("address").optString("city");
			if ((course.getString("name").toLowerCase(Locale.US).contains(input) || city.toLowerCase(Locale.US).contains(input))
					&& hasTag(course, q.get("tags"))) found.add(course);
		}
		found.sort(Comparator.<JSONObject, Boolean>comparing(c -> !c.optString("name").toLowerCase(Locale.US).startsWith(input))
				.thenComparing(c -> c.optString("name")));
		JSONArray items = new JSONArray();
		for (JSONObject course : found.subList(0, Math.min(found.size(), Math.max(0, intParam(q, "resultcount", 10))))) {
			JSONObject a = course.optJSONObject("address") == null ? new JSONObject() : course.getJSONObject("address");
			items.put(new JSONObject().put("FacilityID", course.getLong("id"))
					.put("Text", course.getString("name") + ", " + a.optString("city") + ", " + a.optString("state")));
		}
		return new JSONObject().put("Items", items);
	}

	///// customers /////

	private String authorize(String token, String email) {
		String owner = token == null ? null : tokens.get(token);
		if (owner == null || email == null || !owner.equals(email.toLowerCase(Locale.US))) throw new Fail(403, 0, "Customer login required");
		return owner;
	}

	private JSONObject createCustomer(JSONObject body) throws JSONException {
		for (String key : new String[] {"EMailAddress", "Password", "FirstName", "LastName"})
			if (body.optString(key).trim().isEmpty()) throw new Fail(400, 12, key + " is required");
		String email = body.getString("EMailAddress").trim();
		if (!email.matches("[^@\\s/]+@[^@\\s/]+\\.[^@\\s/]+")) throw new Fail(400, 12, "EMailAddress is not valid");
		if (customers.containsKey(email.toLowerCase(Locale.US))) throw new Fail(400, 11, "An account already exists for " + email);
		if (body.has("DateOfBirth")) {
			try { LocalDateTime.parse(body.getString("DateOfBirth"), TIME_FORMAT); } catch (DateTimeException e) { throw new Fail(400, 12, "DateOfBirth is not valid"); }
		}
		JSONObject customer = new JSONObject(body.toString()).put("EMailAddress", email);
		customer.remove("SavedCreditCard");
		customers.put(email.toLowerCase(Locale.US), customer);
		return customerJson(email.toLowerCase(Locale.US));
	}

	private String authenticate(String email, JSONObject body) {
		JSONObject customer = customers.get(email.toLowerCase(Locale.US));
		if (customer == null || !email.equalsIgnoreCase(body.optString("EMail", email))
				|| !customer.optString("Password").equals(body.optString("Password"))) throw new Fail(403, 0, "Invalid email or password");
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, email.toLowerCase(Locale.US));
		return JSONObject.quote(token);
	}

	private JSONObject customerJson(String key) throws JSONException {
		JSONObject c = customers.get(key), result = new JSONObject();
		for (String k : new String[] {"EMailAddress", "FirstName", "LastName", "PhoneNumber", "Address", "Gender", "DateOfBirth", "SavedCreditCard"})
			if (c.has(k)) result.put(k, c.get(k));
		return result;
	}

	private String forgotPassword(String email) {
		if (!customers.containsKey(email.toLowerCase(Locale.US))) throw new Fail(404, 24, "No account was found for " + email);
		return "{}";
	}

	///// bookings /////

	private JSONObject book(String key, JSONObject body) throws JSONException {
		Offer offer;
		try { offer = offer(null, body.get("TeeTimeRateID").toString()); } catch (JSONException e) { throw new Fail(400, 4, "TeeTimeRateID is required"); }
		JSONObject invoiceBody = body.optJSONObject("Invoice");
		JSONObject invoice = invoice(offer, invoiceBody == null ? 0 : invoiceBody.optInt("PlayerCount"));
		BigDecimal due = new BigDecimal(invoice.getJSONObject("Pricing").getJSONObject("DueOnline").get("Value").toString());
		JSONArray payments = body.optJSONArray("PaymentInformation");
		JSONObject payment = payments == null ? null : payments.optJSONObject(0);
		if (payment == null) throw new Fail(400, 40, "Payment information is required");
		String type = payment.optString("__type");
		if (parseMoney(payment.opt("Amount")).compareTo(due) != 0) throw new Fail(400, 33, "The amount does not match the amount due online (" + due + ")");
		JSONObject customer = customers.get(key);
		if (type.startsWith("CreditCardPayment:")) {
			JSONObject card = validateCard(payment);
			if ("true".equalsIgnoreCase(payment.optString("SaveCreditCard"))) customer.put("SavedCreditCard", card);
		} else if (type.startsWith("SavedCreditCardPayment:")) {
			if (!customer.has("SavedCreditCard")) throw new Fail(400, 41, "There is no credit card on file");
		} else {
			throw new Fail(400, 40, "Unsupported payment type: " + type);
		}
		long id = nextReservationId++;
		String confirmation = "GT" + offer.course.getLong("id") + "-" + id;
		bookedTeeTimes.add(offer.course.getLong("id") + "@" + offer.time);
		reservations.computeIfAbsent(key, k -> new ArrayList<JSONObject>()).add(0, new JSONObject().put("ReservationID", id)
				.put("ConfirmationNumber", confirmation).put("Status", 1).put("Invoice", invoice));
		return new JSONObject().put("ReservationID", id).put("ConfirmationNumber", confirmation);
	}

	private JSONObject validateCard(JSONObject payment) throws JSONException {
		String number = payment.optString("CreditCardNumber").replaceAll("[\\s-]", "");
		int month = payment.optInt("ExpirationMonth"), year = payment.optInt("ExpirationYear");
		if (year > 0 && year < 100) year += 2000;
		if (!number.matches("\\d{13,19}") || !luhn(number)) throw new Fail(400, 40, "The credit card number is not valid");
		String cardType = number.startsWith("4") ? "VISA" : number.matches("5[1-5].*") ? "MASTERCARD"
				: number.matches("3[47].*") ? "AMEX" : number.matches("(6011|65|64[4-9]).*") || inRange(number, 622126, 622925) ? "DISCOVER" : null;
		if (cardType == null) throw new Fail(400, 40, "The credit card type is not accepted");
		LocalDate today = LocalDate.now();
		if (month < 1 || month > 12 || year * 12 + month < today.getYear() * 12 + today.getMonthValue()) throw new Fail(400, 40, "The credit card has expired");
		return new JSONObject().put("CardType", cardType).put("LastFourDigits", number.substring(number.length() - 4))
				.put("ExpirationMonth", month).put("ExpirationYear", year);
	}

	private static boolean inRange(String number, int low, int high) {
		int prefix = Integer.parseInt(number.substring(0, 6));
		return prefix >= low && prefix <= high;
	}

	private static boolean luhn(String number) {
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			int d = number.charAt(number.length() - 1 - i) - '0';
			if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
			sum += d;
		}
		return sum % 10 == 0;
	}

	private JSONObject history(String key, Map<String, String> q, String host) throws JSONException {
		List<JSONObject> all = reservations.getOrDefault(key, new ArrayList<JSONObject>());
		int skip = Math.max(0, intParam(q, "skip", 0));
		List<JSONObject> page = all.subList(Math.min(skip, all.size()), (int) Math.min(all.size(), (long) skip + Math.max(0, intParam(q, "take", Integer.MAX_VALUE))));
		Map<Long, JSONObject> facilities = new LinkedHashMap<Long, JSONObject>();
		for (JSONObject r : page) {
			long fid = r.getJSONObject("Invoice").getLong("FacilityID");
			if (!facilities.containsKey(fid)) facilities.put(fid, facilityJson(courses.get(fid), host, false, null));
		}
		JSONObject result = new JSONObject().put("Reservations", new JSONArray(page)).put("TotalCount", all.size());
		if (expands(q, "Facilities")) result.put("Facilities", new JSONObject().put("Value", new JSONArray(facilities.values())));
		return result;
	}

	///// places and images /////

	private JSONObject places(String route, Map<String, String> q) throws JSONException {
		// Any non-empty key is accepted here, unlike Google's Places API, which answers
		// REQUEST_DENIED for a key it does not recognise.
		if (q.getOrDefault("key", "").isEmpty()) return new JSONObject().put("status", "REQUEST_DENIED").put("error_message", "key is required");
		if (route.equals("autocomplete/json")) {
			String input = q.getOrDefault("input", "").trim().toLowerCase(Locale.US);
			if (input.isEmpty()) return new JSONObject().put("status", "INVALID_REQUEST").put("predictions", new JSONArray());
			// Every seeded place whose description contains the input, case-insensitively, is
			// returned in seed order with no cap, whereas Google's autocomplete ranks its
			// predictions and returns at most five.
			JSONArray predictions = new JSONArray();
			for (JSONObject place : places)
				if (place.getString("description").toLowerCase(Locale.US).contains(input))
					predictions.put(new JSONObject().put("description", place.getString("description")).put("reference", place.getString("reference")));
			return new JSONObject().put("status", predictions.length() > 0 ? "OK" : "ZERO_RESULTS").put("predictions", predictions);
		}
		if (route.equals("details/json")) {
			// Only name, formatted_address, reference and the location are returned, where
			// Google's details result carries many more fields.
			for (JSONObject place : places)
				if (place.getString("reference").equals(q.get("reference")))
					return new JSONObject().put("status", "OK").put("result", new JSONObject().put("name", place.getString("name"))
							.put("formatted_address", place.getString("description")).put("reference", place.getString("reference"))
							.put("geometry", new JSONObject().put("location", new JSONObject().put("lat", place.getDouble("lat")).put("lng", place.getDouble("lng")))));
			return new JSONObject().put("status", q.containsKey("reference") ? "NOT_FOUND" : "INVALID_REQUEST");
		}
		throw new Fail(404, 1, "No such Places resource: " + route);
	}

	private byte[] image(String name) throws IOException {
		for (JSONObject course : courses.values()) {
			if (name.equals(course.optString("image"))) {
				try (InputStream in = StubServer.class.getResourceAsStream("/" + name)) {
					if (in != null) return in.readAllBytes();
				}
			}
		}
		throw new Fail(404, 1, "No such image: " + name);
	}

	///// helpers /////

	private static Matcher match(String route, String pattern) {
		Matcher m = Pattern.compile(pattern).matcher(route);
		return m.matches() ? m : null;
	}

	private static String error(int code, String message) {
		try {
			return new JSONObject().put("ErrorCode", code).put("Message", message).toString();
		} catch (JSONException e) {
			return "{\"ErrorCode\":0}";
		}
	}

	private static JSONObject json(String body) {
		try {
			return new JSONObject(body);
		} catch (JSONException e) {
			throw new Fail(400, 4, "The request body is not a JSON object");
		}
	}

	private static boolean expands(Map<String, String> q, String what) {
		for (String e : q.getOrDefault("expand", "").split(",")) if (e.trim().equalsIgnoreCase(what)) return true;
		return false;
	}

	/** Decodes %xx escapes in a path segment, keeping '+' (emails are sent unencoded). */
	private static String decode(String segment) {
		return URLDecoder.decode(segment.replace("+", "%2B"), StandardCharsets.UTF_8);
	}

	private static Map<String, String> parseQuery(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) for (String pair : raw.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return q;
	}

	private static int intParam(Map<String, String> q, String key, int fallback) {
		String v = q.get(key);
		if (v == null || v.isEmpty()) return fallback;
		try { return (int) Math.min(Integer.MAX_VALUE, Long.parseLong(v.trim())); } catch (NumberFormatException e) { throw new Fail(400, 4, key + " is not a whole number"); }
	}

	private static double doubleParam(Map<String, String> q, String key, double fallback) {
		String v = q.get(key);
		if (v == null || v.isEmpty()) return fallback;
		try { return Double.parseDouble(v.trim()); } catch (NumberFormatException e) { throw new Fail(400, 4, key + " is not a number"); }
	}

	/** Reads the day of a "M/d/yyyy h:mm:ss a" value; the time of day comes from time-min/time-max. */
	private static LocalDate queryDate(Map<String, String> q, String key) {
		try { return LocalDate.parse(q.getOrDefault(key, "").trim().split(" ")[0], QUERY_DATE); }
		catch (DateTimeException e) { throw new Fail(400, 4, key + " is missing or not a M/d/yyyy date"); }
	}

	private static LocalTime queryTime(Map<String, String> q, String key, LocalTime fallback) {
		String v = q.get(key);
		if (v == null || v.isEmpty()) return fallback;
		try { return LocalTime.parse(v.trim()); } catch (DateTimeException e) { throw new Fail(400, 4, key + " is not a HH:mm:ss time"); }
	}

	private static JSONObject money(BigDecimal value) throws JSONException { return new JSONObject().put("Value", value); }

	private static BigDecimal parseMoney(Object value) {
		if (value instanceof JSONObject) value = ((JSONObject) value).opt("Value");
		try { return new BigDecimal(String.valueOf(value).replace(",", "").trim()).setScale(2, RoundingMode.HALF_UP); }
		catch (NumberFormatException e) { throw new Fail(400, 4, "Amount is not a number"); }
	}
}
