/*
 * Shows one past reservation passed in by the history list and offers course info and driving
 * directions for its facility. onCreate requires the serialized reservation under
 * EXTRA_RESERVATION and hands it to bindReservation. bindReservation fills the screen through bind
 * helpers inherited from BaseDetailsActivity. The reservation field is set once there and read by
 * the two click handlers, which do nothing when the reservation has no facility.
 */
package com.meldavik.golftimes.booking;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.dalredex.lib.model.Coordinates;
import com.dalredex.lib.model.Facility;
import com.dalredex.lib.model.HistoricalReservation;
import com.meldavik.golftimes.R;
import com.meldavik.golftimes.app.Tracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class HistoryDetailActivity extends BaseDetailsActivity {

    /**
     * Intent key under which callers put the HistoricalReservation as a Serializable.
     */
    public static final String EXTRA_RESERVATION = "reservation";

    private static final String TAG = "HistoryDetailActivity";

    private HistoricalReservation reservation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_detail);

        // A missing extra ends startup with an exception rather than binding an empty screen.
        reservation = (HistoricalReservation) getIntent().getSerializableExtra(EXTRA_RESERVATION);
        if (reservation == null) {
            throw new RuntimeException("Reservation must not be null");
        }

        bindReservation(reservation);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Tracker.trackScreen("HistoryItem");
    }

    /**
     * The View parameter is unused. The facility id is passed under the key courseId.
     */
    public void onCourseInfoClick(View view) {
        Facility facility = reservation.getFacility();
        if (facility != null) {
            Intent intent = new Intent(this, CourseInfoActivity.class);
            intent.putExtra("courseId", facility.getId());
            startActivity(intent);
        }
    }

    public void onCourseDirectionsClick(View view) {
        Facility facility = reservation.getFacility();
        if (facility != null) {
            Coordinates coords = facility.getCoordinates();
            // Without coordinates nothing is launched and only an info log is written.
            if (coords == null) {
                Log.i(TAG, "No coordinates for facility: " + facility.getName());
            } else {
                String encodedFacilityName;
                try {
                    // Encodes the name for the query string, so "Pine Hills" becomes "Pine+Hills".
                    // UTF-8 is a standard Java charset, but the checked exception must still be
                    // handled, and a failure returns without launching anything.
                    encodedFacilityName = URLEncoder.encode(facility.getName(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Log.w(TAG, "Failed to encode facility name", e);
                    return;
                }
                // Locale.US keeps a dot as the decimal separator, so latitude 45.5 and longitude
                // -122.6 give "@45.500000,-122.600000" even under a locale that uses commas.
                String uri = String.format(Locale.US, "http://maps.google.com/maps?f=d&daddr=%s@%f,%f", encodedFacilityName, coords.getLatitude(), coords.getLongitude());
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                // Targets the maps app's activity by explicit class name. If that app is absent,
                // startActivity throws ActivityNotFoundException, which is only logged.
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.w(TAG, "Failed to start maps activity", e);
                }
                // The event is tracked whenever coordinates exist, even if the maps activity could
                // not be started.
                Tracker.trackEvent("History", "ViewDirectionstoCourseButton");
            }
        }
    }

    private void bindReservation(HistoricalReservation reservation) {
        //Reservation confirmation + reservation date
        bindTextView(R.id.confirmationText, Long.toString(reservation.getId()));
        bindDateTime(reservation.getDateTime());

        // Course info
        Facility facility = reservation.getFacility();
        // A reservation without a facility leaves the course fields unbound and only logs a
        // warning.
        if (facility == null) {
            Log.w(TAG, "No facility found for reservation ID: " + reservation.getId());
        } else {
            bindFacility(facility, true, true);
        }

        // Same rule as the list rows: a positive count gives the pluralised player text, while
        // zero or less shows the cancelled text.
        int playerCount = reservation.getInvoice().getPlayerCount();
        String players;
        if (playerCount > 0) {
            players = getResources().getQuantityString(R.plurals.playersOption, playerCount, playerCount);
        } else {
            players = getString(R.string.reservationCancelled);
        }
        bindTextView(R.id.playersHeader, players);
        bindRateName(reservation.getRateName());
        bindHoleCount(reservation.getHoleCount());
        bindRateTagCodes(reservation.getRateTagCodes());
    }

}
