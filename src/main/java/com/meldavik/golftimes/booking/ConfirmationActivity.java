/*
 * Shows a completed reservation, read from a serialized booked tee time in the launching intent.
 * onCreate fails fast if it is absent and fills the layout with the shared binding helpers. It may
 * then open a rating prompt on top. The click handlers either open course info for the tee time's
 * facility or close this screen.
 */
package com.meldavik.golftimes.booking;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalredex.lib.app.RatingHelper;
import com.dalredex.lib.model.BookedTeeTime;
import com.dalredex.lib.model.Facility;
import com.dalredex.lib.model.Invoice;
import com.dalredex.lib.model.TeeTime;
import com.meldavik.golftimes.R;
import com.meldavik.golftimes.app.GolfTimesApp;
import com.meldavik.golftimes.app.Tracker;

/**
 * This activity is presented after the reservation is confirmed.
 */
public class ConfirmationActivity extends BaseDetailsActivity {

	/* Intent extra keys */

	/** The booked tee time, passed as a serializable extra. */
	public static final String EXTRA_BOOKED_TEE_TIME = "bookedTeeTime";

	/* Member variables */

	/** The booked tee time. */
	private BookedTeeTime bookedTeeTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirmation);

		Intent intent = getIntent();
		// A missing extra is treated as a programming error, because every later bind reads this
		// field.
		bookedTeeTime = (BookedTeeTime) intent.getSerializableExtra(EXTRA_BOOKED_TEE_TIME);
		if (bookedTeeTime == null) {
			throw new RuntimeException("Booked tee time must not be null");
		}

		bindBookedTeeTime();

		// If it's a good time to rate the app, start that process.
		RatingHelper ratingHelper = ((GolfTimesApp)getApplication()).getRatingHelper();
		// This runs after binding, so the confirmation is already filled in beneath the rating
		// screen.
		if (ratingHelper.promptOnThisLaunch()) {
			Intent ratingIntent = new Intent(this, RatingDialogActivity.class);
			startActivity(ratingIntent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Tracked in onResume, so each return to this screen is counted, not only its creation.
		Tracker.trackScreen("Confirmation");
	}

	public void onCourseInfoClick(View view) {
		// Without a facility, the click does nothing.
		Facility facility = bookedTeeTime.getTeeTime().getFacility();
		if (facility != null) {
			Intent intent = new Intent(this, CourseInfoActivity.class);
			intent.putExtra(CourseInfoActivity.EXTRA_FACILITY_ID, facility.getId());
			startActivity(intent);
		}
	}

	public void onMakeAnotherReservationClick(View view) {
		finish();
	}

	private void bindBookedTeeTime() {
		Invoice invoice = bookedTeeTime.getInvoice();
		TeeTime teeTime = bookedTeeTime.getTeeTime();

		bindTextView(R.id.confirmationText, Long.toString(bookedTeeTime.getReservationId()));

		bindDateTime(teeTime.getDateTime());

		bindFacility(teeTime.getFacility(), true, true);

		bindRateInfo(bookedTeeTime.getSelectedRate());

		bindTotalFees(invoice, bookedTeeTime, true, true);

		int playersCount = invoice.getPlayerCount();
		// The count both picks the plural form and fills its format argument, so 3 selects the
		// plural text with 3 filled in.
		String playersText = getResources().getQuantityString(R.plurals.playersOption, playersCount, playersCount);
		bindTextView(R.id.playersHeader, playersText);
	}
}
