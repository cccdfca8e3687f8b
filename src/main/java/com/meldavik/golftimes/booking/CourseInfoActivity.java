/*
 * Displays one facility, looked up by the numeric ID passed in the launching intent. onCreate
 * hides the main panel and starts a lookup through the app's golf engine under a progress dialog.
 * When a facility comes back, its details, map position, course statistics and a separately
 * downloaded image are bound, and the panel is shown. The loaded facility stays in a field that
 * the directions handler later reads to build a maps request.
 */
package com.meldavik.golftimes.booking;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalredex.lib.app.BackgroundTask;
import com.dalredex.lib.app.ProgressDialogTask;
import com.dalredex.lib.engine.GolfEngine;
import com.dalredex.lib.model.Coordinates;
import com.dalredex.lib.model.CourseStatistics;
import com.dalredex.lib.model.Facility;
import com.dalredex.lib.util.StreamUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.meldavik.golftimes.R;
import com.meldavik.golftimes.app.GolfTimesApp;
import com.meldavik.golftimes.app.Tracker;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * This activity shows details about a facility.
 */
public class CourseInfoActivity extends BaseDetailsActivity {

	/** The tag used for log messages. */
	private static final String TAG = "CourseInfoActivity";

	/* Intent extra keys */

	public static final String EXTRA_FACILITY_ID = "courseId";

	/* Member variables */

	/** A container for the main components in this activity. */
	private View mainPanel;

	/** The facility that is being displayed. */
	private Facility facility;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_info);

		mainPanel = findViewById(R.id.mainPanel);

		Intent intent = getIntent();
		// -1 marks a missing extra, and any negative ID skips loading, so the panel stays
		// invisible.
		long facilityId = intent.getLongExtra(EXTRA_FACILITY_ID, -1L);
		// The panel is hidden before loading so partly bound views are not shown; only a non-null
		// result reveals it.
		mainPanel.setVisibility(View.INVISIBLE);
		if (facilityId >= 0L) {
			loadCourseInfo(facilityId);
		}
	}

	/* (non-Javadoc)
	 * @see com.meldavik.golftimes.booking.BaseDetailsActivity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();

		Tracker.trackScreen("CourseInfo");
	}

	/**
	 * Called when the get directions button is clicked.  Opens Google Maps with
	 * directions to the course.
	 * 
	 * @param view The view that was clicked.
	 */
	public void onCourseDirectionsClick(View view) {
		Coordinates coord = facility.getCoordinates();
		if (coord == null) {
			Log.i(TAG, "No coordinates for facility: " + facility.getName());
		}
		else {
			String encodedName;
			try {
				// The name goes into a URL query, so spaces and reserved characters must be
				// percent-encoded. If encoding fails, the catch only logs and the click has no
				// effect.
				encodedName = URLEncoder.encode(facility.getName(), "UTF-8");
			}
			catch (UnsupportedEncodingException e) {
				// Very unlikely
				Log.w(TAG, "Failed to encode facility name", e);
				return;
			}
			// Locale.US keeps the decimal separator a dot on any device. %f prints six decimals,
			// so latitude 37.5 and longitude -122.25 become "37.500000,-122.250000" after the
			// encoded name and the @.
			String queryStr = String.format(Locale.US, "http://maps.google.com/maps?f=d&daddr=%s@%f,%f",
					encodedName, coord.getLatitude(), coord.getLongitude());
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(queryStr));
			// Setting the class name sends the intent to the Maps app's activity instead of to any
			// handler of the URL.
			intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
			startActivity(intent);

			Tracker.trackEvent("Search", "ViewDirectionstoCourse");
		}
	}

	/**
	 * Load the facility info asynchronously.
	 * 
	 * @param facilityId The ID of the facility to load.
	 */
	private void loadCourseInfo(long facilityId) {
		final GolfEngine golfEngine = ((GolfTimesApp)getApplication()).getGolfEngine();
		new ProgressDialogTask<Facility>(this, getString(R.string.loading), true) {
			@Override
			public Facility runBackgroundTask() {
				// The lookup runs in the task's background step, and its possibly null result is
				// handed to processResult.
				return golfEngine.findFacilityById(facilityId);
			}
			@Override
			public void processResult(Facility result) {
				facility = result;
				// A null result leaves facility null and the panel hidden.
				if (facility != null) {
					bindCourseInfo();
					mainPanel.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onError(Exception e) {
				Tracker.trackError("ErrorCourseInfo", e);
				// After the error is recorded, the base task's own error handling still runs.
				super.onError(e);
			}
		}.execute();
	}

	/**
	 * Display the loaded facility info on the screen.
	 */
	private void bindCourseInfo() {
		// Asynchronously load the image
		loadCourseImageAsync(facility.getImageUrl());

		bindFacility(facility, true, true);

		// Add the map view
		Coordinates coordinates = facility.getCoordinates();
		// The map is positioned only when coordinates exist; otherwise it keeps its default view.
		if (coordinates != null) {
			bindMapView(coordinates.getLatitude(), coordinates.getLongitude());
		}

		CourseStatistics courseStats = facility.getCourseStatistics();
		// Without statistics, the five fields keep their layout text. Otherwise, a par of 72 shows
		// as "72" and a rating of 71.3 as "71.3".
		if (courseStats != null) {
			bindTextField(R.id.par, Integer.toString(courseStats.getPar()));
			bindTextField(R.id.holes, Integer.toString(courseStats.getHoles()));
			bindTextField(R.id.yardage, Integer.toString(courseStats.getYardage()));
			bindTextField(R.id.slope, Integer.toString(courseStats.getSlope()));
			bindTextField(R.id.rating, Double.toString(courseStats.getRating()));
		}
	}

	private void bindTextField(int resId, String value) {
		TextView tv = (TextView)findViewById(resId);
		tv.setText(value);
	}

	/**
	 * Configure the map.
	 */
	private void bindMapView(double latitude, double longitude) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		SupportMapFragment mapFragment = (SupportMapFragment)fragmentManager.findFragmentById(R.id.map);
		// When getMap returns null, no camera move or marker is made.
		GoogleMap map = mapFragment.getMap();
		
		if (map != null) {
			LatLng position = new LatLng(latitude, longitude);
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(position);
			map.moveCamera(cameraUpdate);
            	 
			map.addMarker(new MarkerOptions()
				.position(position));
		}
	}

	/**
	 * Prefixed to the facility's image URL, which is stored without a scheme.
	 */
	private static final String IMAGE_URL_BASE = "http://";

	/**
	 * Load the image of the course.
	 * 
	 * @param relativeUrl The image URL without its scheme.
	 */
	private void loadCourseImageAsync(final String relativeUrl) {
		// A null or empty URL skips the download and leaves the layout's image in place.
		if (relativeUrl != null && relativeUrl.length() != 0) {

			new BackgroundTask<Bitmap>() {
				@Override
				public Bitmap runBackgroundTask() {
					InputStream is = null;
					Bitmap bitmap = null;
					try {
						URL url = new URL(IMAGE_URL_BASE + relativeUrl);
						HttpURLConnection connection = (HttpURLConnection)url.openConnection();
						// Every image request carries this fixed User-Agent header.
						connection.setRequestProperty("User-Agent", "TeeTimes");
						is = StreamUtil.buffer(connection.getInputStream());
						// The whole response is read into memory and then decoded; decodeByteArray
						// returns null when the bytes are not a decodable image.
						byte[] imageBytes = StreamUtil.toByteArray(is);
						bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
					}
					catch (Exception e) {
						// Any failure is logged here and leaves bitmap null, which is why onError
						// below does nothing.
						Log.w(TAG, "Failed to load course image", e);
					}
					finally {
						// Runs on success and on failure alike, so the stream is closed in every
						// path.
						StreamUtil.close(is);
					}
					return bitmap;
				}
				@Override
				public void onSuccess(Bitmap result) {
					ImageView imageView = (ImageView)findViewById(R.id.courseImage);
					// After a failed download, the null bitmap is passed in and the image view is
					// cleared.
					imageView.setImageBitmap(result);
				}
				@Override
				public void onError(Exception e) { }
				@Override
				public void onCancel() { }
			}.execute();
		}
	}
}
