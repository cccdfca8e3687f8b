/*
 * Builds a customer's reservation history from one JSON response. parseJsonReservations first
 * indexes the response's facility list by ID, then walks the Reservations array. Each entry is
 * paired with its facility, its nested Invoice object is converted with InvoiceParser, and its
 * numeric status is mapped to an enum. Entries whose facility is not in the index are logged and
 * dropped, so the result can be shorter than the array.
 */
package com.dalredex.lib.engine;

import android.util.Log;

import com.dalredex.lib.model.Facility;
import com.dalredex.lib.model.HistoricalReservation;
import com.dalredex.lib.model.Invoice;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a JSON response and builds a list of HistoricalReservation objects.
 *
 */
public class ReservationHistoryParser extends AbstractResponseParser<List<HistoricalReservation>> {
    private static final String TAG = "ReservationHistoryParser";
    /**
     * Pattern for the invoice Time value: whole seconds, with no time zone or fractional part.
     */
    private static final String RESERVATION_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * {@inheritDoc}
     */
    @Override
    public List<HistoricalReservation> parse(final InputStream contentStream) throws JSONException {
        final JSONObject jsonRoot = parseJson(contentStream);
        return parseJsonReservations(jsonRoot);
    }

    public List<HistoricalReservation> parseJsonReservations(final JSONObject jsonRoot) throws JSONException {
        // Index the facilities by ID so reservations can be linked to them
        final JSONArray jsonFacilities = optJsonArrayAtPath(jsonRoot, "Facilities", "Value");
        final List<Facility> facilities = new FacilityParser().parseJsonFacilities(jsonFacilities);
        // Facilities that share an ID overwrite one another in this map, so the last one in the
        // array wins; the long facility IDs looked up below are autoboxed to match the Long keys.
        final Map<Long, Facility> facilitiesMap = new HashMap<Long, Facility>(facilities.size());
        for (final Facility facility : facilities) {
            facilitiesMap.put(facility.getId(), facility);
        }

        final List<HistoricalReservation> reservations = new ArrayList<HistoricalReservation>();
        final JSONArray jsonReservations = jsonRoot.optJSONArray("Reservations");
        final int count = jsonReservations.length();
        for (int i = 0; i < count; i++) {
            final JSONObject jsonReservation = jsonReservations.getJSONObject(i);
            final JSONObject jsonInvoice = jsonReservation.getJSONObject("Invoice");
            // The facility ID is read from the nested Invoice, not from the reservation itself; a
            // missing Invoice or FacilityID throws JSONException and aborts the whole list rather
            // than skipping that entry.
            final long facilityId = jsonInvoice.getLong("FacilityID");
            final Facility facility = facilitiesMap.get(facilityId);
            if (facility == null) {
                Log.e(TAG, "Skipping history item with unknown facility ID: " + facilityId);
                continue;
            }
            final InvoiceParser invoiceParser = new InvoiceParser();
            final Invoice invoice = invoiceParser.parseJsonInvoice(jsonInvoice);
            final HistoricalReservation reservation = new HistoricalReservation();
            reservation.setId(jsonReservation.optLong("ReservationID"));
            reservation.setConfirmationNumber(optString(jsonReservation, "ConfirmationNumber"));
            reservation.setInvoice(invoice);
            reservation.setFacility(facility);

            // Status 0 maps to CANCELLED and 1 to RESERVED; a missing key yields the default -1,
            // and any other number, such as 2, falls through to UNKNOWN.
            switch (jsonReservation.optInt("Status", -1)) {
                case 0:
                    reservation.setStatus(HistoricalReservation.Status.CANCELLED);
                    break;
                case 1:
                    reservation.setStatus(HistoricalReservation.Status.RESERVED);
                    break;
                default:
                    reservation.setStatus(HistoricalReservation.Status.UNKNOWN);
                    break;
            }
            reservation.setDateTime(optJsonDate(jsonInvoice, "Time", RESERVATION_DATE_FORMAT));
            reservation.setRateName(optString(jsonInvoice, "RateName"));
            reservation.setHoleCount(jsonInvoice.optInt("HoleCount"));

            // RateTagCodes is required, since getJSONArray throws when it is absent; its entries
            // are copied in order into a list of code strings, and an empty array gives an empty
            // list.
            final JSONArray jsonRateTagCodes = jsonInvoice.getJSONArray("RateTagCodes");
            final int rateTagCount = jsonRateTagCodes.length();
            final List<String> rateTagCodes = new ArrayList<String>(rateTagCount);
            for (int rateTagIndex = 0; rateTagIndex < rateTagCount; rateTagIndex++) {
                final String rateTagCode = jsonRateTagCodes.getString(rateTagIndex);
                rateTagCodes.add(rateTagCode);
            }
            
            reservation.setRateTagCodes(rateTagCodes);
            reservations.add(reservation);
        }

        return reservations;
    }
}
