/*
 * Wraps one Google Analytics tracker behind static methods so any screen can send screen views,
 * events, timings and errors. init must run before any other call, because every send goes through
 * the shared static tracker field, which is null until then. The short trackEvent and trackTiming
 * overloads pass null for the missing arguments and delegate to the full versions. Those versions
 * add a label, value, custom dimensions and custom metrics only when the argument is non-null.
 * trackError reuses trackEvent under the error category and carries the message as a custom
 * dimension.
 */
package com.meldavik.golftimes.app;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;

import java.util.Collections;
import java.util.Map;

public class Tracker {

	private static final String GOOGLE_TRACKING_ID = "UA-00000000-0";
	/**
	 * Dimension and metric indices are used as the keys of the maps given to trackEvent and
	 * trackTiming, then passed to setCustomDimension and setCustomMetric. Dimensions and metrics
	 * are numbered separately, so both sets start at 1.
	 */
	public static final int DIMENSION_INDEX_PRICE_MAX = 1;
	public static final int DIMENSION_INDEX_PRICE_MIN = 2;
	public static final int DIMENSION_INDEX_GOLFERS = 3;
	public static final int DIMENSION_INDEX_TIME_OF_DAY = 4;
	public static final int DIMENSION_INDEX_HOLE_COUNT = 5;
	public static final int DIMENSION_INDEX_COURSE_ID = 6;
	public static final int DIMENSION_INDEX_PURCHASE_PLAYER_COUNT = 7;
	public static final int DIMENSION_INDEX_FEE_PER_PLAYER = 8;
	public static final int DIMENSION_INDEX_KEEP_SIGNED_IN = 9;
	public static final int DIMENSION_INDEX_ERROR_MESSAGE = 10;

	public static final int METRIC_INDEX_RESULT_COUNT = 1;
	public static final int METRIC_INDEX_SEARCH_COUNT = 2;
	public static final int METRIC_INDEX_DAYS_IN_ADVANCE = 3;

	/**
	 * Category names are passed as the first argument of trackEvent or trackTiming.
	 */
	public static final String CATEGORY_LAUNCH = "Launch";
	public static final String CATEGORY_SEARCH = "Search";
	public static final String CATEGORY_ADVANCED_SEARCH = "AdvancedSearch";
	public static final String CATEGORY_BOOK = "Book";
	public static final String CATEGORY_HISTORY = "History";
	public static final String CATEGORY_ACCOUNT = "Account";
	public static final String CATEGORY_INFORMATION = "Information";
	public static final String CATEGORY_ERROR = "Error";
	public static final String CATEGORY_RATE_APP_PROMPT = "RateAppPrompt";

	/**
	 * Shared by all static methods and assigned only in init; calling init again replaces it with
	 * a new tracker.
	 */
	private static com.google.android.gms.analytics.Tracker tracker;

	public static void init(Context context) {
		tracker = GoogleAnalytics.getInstance(context).newTracker(
				GOOGLE_TRACKING_ID);
		tracker.enableExceptionReporting(true);
	}

	public static void trackScreen(String screenName) {
		// The screen name is stored on the tracker, not on this hit, so later hits also carry it
		// until it is set again.
		tracker.setScreenName(screenName);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	public static void trackEvent(String category, String action) {
		trackEvent(category, action, null, null, null, null);
	}

	public static void trackEvent(String category, String action, String label) {
		trackEvent(category, action, label, null, null, null);
	}

	public static void trackEvent(String category, String action, String label,
			Long value) {
		trackEvent(category, action, label, value, null, null);
	}

	/**
	 * Null arguments leave that field unset, and an empty map adds nothing. Metric values are
	 * unboxed with longValue, so a null value inside customMetrics throws NullPointerException.
	 */
	public static void trackEvent(String category, String action, String label,
			Long value, Map<Integer, String> customDimensions,
			Map<Integer, Long> customMetrics) {
		HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder(category, action);
		if (label != null)
			eventBuilder.setLabel(label);
		if (value != null)
			eventBuilder.setValue(value);
		if (customDimensions != null)
			for (Map.Entry<Integer, String> dimension : customDimensions
					.entrySet())
				eventBuilder.setCustomDimension(dimension.getKey(),
						dimension.getValue());
		if (customMetrics != null)
			for (Map.Entry<Integer, Long> metric : customMetrics.entrySet())
				eventBuilder.setCustomMetric(metric.getKey(),
						metric.getValue().longValue());
		tracker.send(eventBuilder.build());
	}

	public static void trackTiming(String category, long value,
			String variable, String label) {
		trackTiming(category, value, variable, label, null, null);
	}

	public static void trackTiming(String category, long value,
			String variable, String label,
			Map<Integer, String> customDimensions,
			Map<Integer, Long> customMetrics) {
		// The builder takes category, variable, value, which differs from this method's parameter
		// order.
		HitBuilders.TimingBuilder timingBuilder = new HitBuilders.TimingBuilder(category, variable, value);
		if (label != null)
			timingBuilder.setLabel(label);
		if (customDimensions != null)
			for (Map.Entry<Integer, String> dimension : customDimensions
					.entrySet())
				timingBuilder.setCustomDimension(dimension.getKey(),
						dimension.getValue());
		if (customMetrics != null)
			for (Map.Entry<Integer, Long> metric : customMetrics.entrySet())
				timingBuilder.setCustomMetric(metric.getKey(),
						metric.getValue().longValue());
		tracker.send(timingBuilder.build());
	}

	public static void trackError(String action, Throwable error) {
		// getMessage may return null, and that null becomes the error-message dimension value.
		trackError(action, error.getMessage());
	}

	public static void trackError(String action, String errorMessage) {
		// The map holds exactly one entry: the message under the error-message dimension.
		Map<Integer, String> customDimensions = Collections.singletonMap(
				DIMENSION_INDEX_ERROR_MESSAGE, errorMessage);
		trackEvent(CATEGORY_ERROR, action, null, null, customDimensions, null);
	}

	public static String toParamString(boolean b) {
		// true gives "1" and false gives "0".
		return b ? "1" : "0";
	}
}
