/*
 * Feeds hand-built JSON through each engine response parser and checks the model objects it
 * returns, including how missing, null, malformed and unknown-reference fields are handled. Every
 * input goes through in(), so the JSON is written with single quotes inside the Java strings. The
 * shared FACILITIES fragment supplies the facility table that tee times and reservations refer to
 * by FacilityID. Most parsers are built fresh for each parse, while ErrorParser and StringParser
 * are reused across several inputs. Each failure case expects parse to throw JSONException.
 */
package com.dalredex.lib.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalredex.lib.engine.GolfServiceException.ErrorCode;
import com.dalredex.lib.model.Facility;
import com.dalredex.lib.model.FacilitySuggestion;
import com.dalredex.lib.model.HistoricalReservation;
import com.dalredex.lib.model.Invoice;
import com.dalredex.lib.model.TeeTime;
import com.dalredex.lib.model.TeeTimeList;
import com.dalredex.lib.model.TeeTimeRate;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The response parsers the search, checkout and history jobs read the service through. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

	/** The JSON text with single quotes turned into double quotes, as a stream. */
	private static InputStream in(String text) {
		// Because every single quote is swapped, no test value can carry a literal apostrophe; the
		// StringParser test swaps the quotes back before comparing.
		return new ByteArrayInputStream(text.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * ID 1 carries currency and coordinates, ID 2 only a name, and no entry has ID 99, which the
	 * tests below use as the unknown facility.
	 */
	private static final String FACILITIES = "'Facilities':{'Value':["
			+ "{'ID':1,'Name':'Pine Hills','CurrencyCode':'CAD','Latitude':33.5,'Longitude':-111.9},"
			+ "{'ID':2,'Name':'Lone Oak'}]}";

	@Test
	public void facilityReadsNestedFieldsAndDefaultsTheOptionalOnes() throws Exception {
		// Statistics sit under a Value wrapper, as money fields do elsewhere, so the parser has to
		// unwrap it to reach Par, Holes and Rating.
		Facility full = new FacilityParser().parse(in("{'ID':7,'Name':'Pine Hills','PhoneNumber':'555-0100',"
				+ "'WebsiteAddress':'http://pine.example','CurrencyCode':'CAD','Latitude':33.5,'Longitude':-111.9,"
				+ "'Address':{'Line1':'1 Fairway','City':'Scottsdale','StateProvinceCode':'AZ','PostalCode':'85251'},"
				+ "'Statistics':{'Value':{'Par':72,'Holes':18,'Yardage':6800,'Slope':130,'Rating':72.4}}}"));
		assertEquals(7, full.getId());
		assertEquals("Pine Hills", full.getName());
		assertEquals("555-0100", full.getPhone());
		assertEquals("CAD", full.getCurrencyCode());
		assertEquals(33.5, full.getCoordinates().getLatitude(), 0);
		assertEquals(-111.9, full.getCoordinates().getLongitude(), 0);
		// City, state code and postal code are joined as "City, ST Zip"; the bare facility below,
		// with no Address at all, yields the empty string instead.
		assertEquals("Scottsdale, AZ 85251", full.getCityStateZip());
		// No Line2 key was given, so the second address line reads null rather than empty.
		assertNull(full.getAddress2());
		assertEquals(72, full.getCourseStatistics().getPar());
		assertEquals(18, full.getCourseStatistics().getHoles());
		assertEquals(72.4, full.getCourseStatistics().getRating(), 0);

		// Missing currency is USD, missing coordinates NaN (not 0, which is a real place), no
		// statistics object gives null statistics, and JSON null text reads as null.
		Facility bare = new FacilityParser().parse(in("{'ID':8,'Name':'Lone Oak','CurrencyCode':'','PhoneNumber':null}"));
		// An empty CurrencyCode string counts as missing and falls back like an absent one.
		assertEquals("USD", bare.getCurrencyCode());
		assertTrue(Double.isNaN(bare.getCoordinates().getLatitude()));
		assertNull(bare.getCourseStatistics());
		assertNull(bare.getPhone());
		assertEquals("", bare.getCityStateZip());

		// An ID alone is not enough: Name is required, and its absence surfaces as JSONException
		// rather than as a facility with a null name.
		try {
			new FacilityParser().parse(in("{'ID':9}"));
			fail("a facility without a name must be refused");
		} catch (JSONException expected) {
		}
	}

	@Test
	public void suggestionsTakeTheNameBeforeTheFirstCommaAndRequireItems() throws Exception {
		// Name is the Text up to its first comma and description the whole Text; a Text with no
		// comma serves as both.
		List<FacilitySuggestion> suggestions = new FacilitySuggestionsParser().parse(in("{'Items':["
				+ "{'FacilityID':3,'Text':'Pine Hills, Austin, TX'},{'FacilityID':4,'Text':'Lone Oak'}]}"));
		assertEquals(2, suggestions.size());
		assertEquals(3, suggestions.get(0).getId());
		assertEquals("Pine Hills", suggestions.get(0).getName());
		assertEquals("Pine Hills, Austin, TX", suggestions.get(0).getDescription());
		assertEquals("Lone Oak", suggestions.get(1).getName());
		assertEquals("Lone Oak", suggestions.get(1).getDescription());

		// An empty object lacks the Items array, so parsing fails instead of giving an empty list.
		try {
			new FacilitySuggestionsParser().parse(in("{}"));
			fail("a response without Items must be refused");
		} catch (JSONException expected) {
		}
	}

	@Test
	public void teeTimesLinkFacilitiesDecodePlayerRulesAndSkipUnknownFacilities() throws Exception {
		// Input order: facility 1 with one full rate, unknown facility 99, facility 2 with rule
		// 31, then facility 2 again with a bad time and no PlayerRule.
		TeeTimeList list = new TeeTimesParser().parse(in("{" + FACILITIES + ",'LimitReached':true,'TeeTimes':["
				+ "{'FacilityID':1,'Time':'2026-08-02T07:30:00','PlayerRule':10,'Rates':["
				+ "  {'TeeTimeRateID':11,'RateName':'Twilight','HoleCount':18,'IsHotDeal':true,'RateTagCodes':['CART','TWI'],"
				+ "   'SinglePlayerPrice':{'GreensFees':{'Value':40.5},'TaxesAndFees':{'Value':'1,234.5'},"
				+ "     'DueOnline':{'Value':null}}}]},"
				+ "{'FacilityID':99,'Time':'2026-08-02T08:00:00','PlayerRule':15,'Rates':[]},"
				+ "{'FacilityID':2,'Time':'2026-08-02T09:10:00','PlayerRule':31,'Rates':[]},"
				+ "{'FacilityID':2,'Time':'bad','Rates':[]}]}"));

		// LimitReached is read from the root and kept on the list itself, not on any tee time.
		assertTrue(list.isLimitReached());
		// The rate set of facility 99 is dropped, the others keep their order.
		assertEquals(3, list.size());
		TeeTime first = list.get(0);
		assertEquals("Pine Hills", first.getFacility().getName());
		// The tee time's currency matches the CurrencyCode of its linked facility, ID 1 here.
		assertEquals("CAD", first.getCurrencyCode());
		// Time carries no zone, so it must equal the same wall-clock time parsed in the default
		// zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse("2026-08-02 07:30"), first.getDateTime());
		// Rule 10 is binary 1010: two or four players.
		assertEquals(new TeeTime.PlayersAllowed(2, 4), first.getPlayersAllowed());
		// Bit n-1 stands for n players; rule 10 leaves bits 0 and 2 clear, so 1 and 3 players are
		// refused.
		assertFalse(first.getPlayersAllowed().check(1));
		assertFalse(first.getPlayersAllowed().check(3));

		TeeTimeRate rate = first.getAvailableRates().get(0);
		assertEquals(11, rate.getId());
		assertEquals("Twilight", rate.getName());
		assertEquals(18, rate.getHoleCount());
		// IsHotDeal is what sets isTradeTime.
		assertTrue(rate.isTradeTime());
		assertEquals(Arrays.asList("CART", "TWI"), rate.getRateTagCodes());
		// Money: a number, a US-formatted string, a JSON null value and an absent object (0).
		assertEquals(40.5, rate.getCourseFee(), 0);
		// The string "1,234.5" is read with US grouping, comma for thousands and dot for decimals,
		// giving 1234.5.
		assertEquals(1234.5, rate.getTaxesAndFees(), 0);
		assertEquals(0, rate.getDueOnline(), 0);
		assertEquals(0, rate.getDueAtCourse(), 0);

		// Bits above the fourth are ignored; a missing rule allows nobody; a bad time reads null.
		assertEquals(new TeeTime.PlayersAllowed(1, 2, 3, 4), list.get(1).getPlayersAllowed());
		// Index 2 is now the fourth input, since facility 99 was skipped; it has no PlayerRule, so
		// its set is empty.
		assertTrue(list.get(2).getPlayersAllowed().isEmpty());
		assertNull(list.get(2).getDateTime());
		assertEquals("Lone Oak", list.get(2).getFacility().getName());

		// "free" is neither a number nor a US-formatted amount, so the whole parse fails instead
		// of reading 0.
		try {
			new TeeTimesParser().parse(in("{" + FACILITIES + ",'TeeTimes':[{'FacilityID':1,'Rates':["
					+ "{'TeeTimeRateID':12,'RateTagCodes':[],'SinglePlayerPrice':{'GreensFees':{'Value':'free'}}}]}]}"));
			fail("an unreadable money value must be refused");
		} catch (JSONException expected) {
		}
	}

	@Test
	public void invoiceTakesTheTotalFromTheRootAndTheSplitFromPricing() throws Exception {
		// The total comes from TotalReservationPrice at the root, while course fee, taxes and the
		// due amounts come from Pricing; the strings "1,350.75" and "10" are read like numbers.
		Invoice invoice = new InvoiceParser().parse(in("{'PlayerCount':3,'TeeTimeNotes':'Carts only',"
				+ "'TotalReservationPrice':{'Value':'1,350.75'},"
				+ "'Pricing':{'GreensFees':{'Value':1200},'TaxesAndFees':{'Value':150.75},'DueOnline':{'Value':'10'},"
				+ "'DueAtCourse':{'Value':1340.75}}}"));
		assertEquals(3, invoice.getPlayerCount());
		assertEquals("Carts only", invoice.getTeeTimeNotes());
		// With no TermsAndConditions key the value is null.
		assertNull(invoice.getTermsAndConditions());
		assertEquals(1350.75, invoice.getTotalPrice(), 0);
		assertEquals(1200, invoice.getTotalCourseFee(), 0);
		assertEquals(150.75, invoice.getTotalTaxesAndFees(), 0);
		assertEquals(10, invoice.getDueOnline(), 0);
		assertEquals(1340.75, invoice.getDueAtCourse(), 0);

		// An absent total is 0, but the Pricing object is required.
		assertEquals(0, new InvoiceParser().parse(in("{'PlayerCount':1,'Pricing':{}}")).getTotalPrice(), 0);
		try {
			new InvoiceParser().parse(in("{'PlayerCount':1}"));
			fail("an invoice without Pricing must be refused");
		} catch (JSONException expected) {
		}
	}

	@Test
	public void historyMapsStatusesAndSkipsReservationsOfUnknownFacilities() throws Exception {
		// Time, RateName, HoleCount and RateTagCodes live inside the invoice, yet the reservation
		// exposes them directly.
		String invoice = "'PlayerCount':2,'Pricing':{},'Time':'2026-07-01T10:00:00','RateName':'Morning','HoleCount':9,"
				+ "'RateTagCodes':['CART']";
		// Reservation 101 has no ConfirmationNumber and 104 has no Status, while 103 carries a
		// status with no mapping.
		List<HistoricalReservation> history = new ReservationHistoryParser().parse(in("{" + FACILITIES
				+ ",'Reservations':["
				+ "{'ReservationID':100,'ConfirmationNumber':'C100','Status':0,'Invoice':{'FacilityID':1," + invoice + "}},"
				+ "{'ReservationID':101,'Status':1,'Invoice':{'FacilityID':2," + invoice + "}},"
				// Unknown facility: skipped before its (malformed) invoice is read.
				+ "{'ReservationID':102,'Status':1,'Invoice':{'FacilityID':99}},"
				+ "{'ReservationID':103,'Status':7,'Invoice':{'FacilityID':1," + invoice + "}},"
				+ "{'ReservationID':104,'Invoice':{'FacilityID':1," + invoice + "}}]}"));

		// Five reservations go in and four come out: only 102 is skipped, and 103 and 104 are kept
		// despite their statuses.
		assertEquals(4, history.size());
		HistoricalReservation first = history.get(0);
		assertEquals(100, first.getId());
		assertEquals("C100", first.getConfirmationNumber());
		// Status 0 maps to CANCELLED and 1 to RESERVED.
		assertEquals(HistoricalReservation.Status.CANCELLED, first.getStatus());
		assertEquals("Pine Hills", first.getFacility().getName());
		assertEquals(2, first.getInvoice().getPlayerCount());
		assertEquals("Morning", first.getRateName());
		assertEquals(9, first.getHoleCount());
		assertEquals(Arrays.asList("CART"), first.getRateTagCodes());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse("2026-07-01 10:00"), first.getDateTime());

		assertEquals(HistoricalReservation.Status.RESERVED, history.get(1).getStatus());
		assertEquals("Lone Oak", history.get(1).getFacility().getName());
		assertEquals(103, history.get(2).getId());
		// Neither an unmapped status (7) nor a missing one fails the parse; both become UNKNOWN.
		assertEquals(HistoricalReservation.Status.UNKNOWN, history.get(2).getStatus());
		assertEquals(HistoricalReservation.Status.UNKNOWN, history.get(3).getStatus());
	}

	@Test
	public void errorCodesMapToKindsAndUnknownGetsAFixedMessage() throws Exception {
		// One instance is reused for every input below.
		ErrorParser parser = new ErrorParser();
		// For code 0 the service's Message is replaced by a fixed text, so internal detail never
		// reaches getMessage.
		GolfServiceException unknown = parser.parse(in("{'ErrorCode':0,'Message':'Internal trace 0x1f'}"));
		assertEquals(ErrorCode.UNKNOWN, unknown.getErrorCode());
		assertEquals("Request could not be completed. Please try again.", unknown.getMessage());
		// A missing ErrorCode is treated like code 0.
		assertEquals(ErrorCode.UNKNOWN, parser.parse(in("{'Message':'no code'}")).getErrorCode());

		// Both 38 and 39 map to DATE_OUT_OF_RANGE, and the service's message is kept as is.
		for (int code : new int[] { 38, 39 }) {
			GolfServiceException e = parser.parse(in("{'ErrorCode':" + code + ",'Message':'Too far ahead'}"));
			assertEquals(ErrorCode.DATE_OUT_OF_RANGE, e.getErrorCode());
			assertEquals("Too far ahead", e.getMessage());
		}
		// Codes 21 and 24 both map to RESOURCE_UNAVAILABLE.
		for (int code : new int[] { 21, 24 }) {
			assertEquals(ErrorCode.RESOURCE_UNAVAILABLE,
					parser.parse(in("{'ErrorCode':" + code + ",'Message':'Gone'}")).getErrorCode());
		}
		// Any other code, 5 here, falls to GENERAL with the message passed through, and it is not
		// reported as a customer-auth code.
		GolfServiceException general = parser.parse(in("{'ErrorCode':5,'Message':'Card declined'}"));
		assertEquals(ErrorCode.GENERAL, general.getErrorCode());
		assertEquals("Card declined", general.getMessage());
		assertFalse(general.isCustomerAuthErrorCode());
	}

	@Test
	public void stringParserStripsOneQuoteAtEachEnd() throws Exception {
		// The body is raw text, not JSON: at most one quote is removed from each end, after in()
		// has turned the quotes into double quotes.
		StringParser parser = new StringParser();
		assertEquals("tok-123", parser.parse(in("'tok-123'")));
		assertEquals("tok-123", parser.parse(in("tok-123")));
		// Only the outermost pair goes, so doubled quotes leave one on each side; the replace
		// turns them back into single quotes for the comparison.
		assertEquals("'inner'", parser.parse(in("''inner''")).replace('"', '\''));
		// A lone quote is both the first and the last character, so stripping it leaves the empty
		// string, as does an empty body.
		assertEquals("", parser.parse(in("'")));
		assertEquals("", parser.parse(in("")));
	}
}
