package com.dalredex.lib.engine;

import com.dalredex.lib.model.BookedTeeTime;
import com.dalredex.lib.model.HeldTeeTime;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a booking response into a BookedTeeTime that carries over the held tee time's details.
 */
public class BookedTeeTimeParser extends AbstractResponseParser<BookedTeeTime> {

	private HeldTeeTime heldTeeTime;

	/**
	 * heldTeeTime must be non-null; parse reads it without a check.
	 */
	public BookedTeeTimeParser(HeldTeeTime heldTeeTime) {

		this.heldTeeTime = heldTeeTime;

	}

	/**
	 * ReservationID is required and throws JSONException if missing.
	 */
	@Override
	public BookedTeeTime parse(InputStream is) throws JSONException {

		JSONObject json = parseJson(is);

		BookedTeeTime result = new BookedTeeTime();

		// Only ReservationID comes from the response; the tee time, rate and invoice are taken
		// from the held tee time.
		result.setTeeTime(heldTeeTime.getTeeTime());
		result.setSelectedRate(heldTeeTime.getSelectedRate());
		result.setInvoice(heldTeeTime.getInvoice());
		result.setReservationId(json.getLong("ReservationID"));

		return result;

	}

}
