package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Play services' GoogleAnalytics, which no registry reachable here serves.
 * It only hands out Trackers, which keep their hits in memory and send nothing.
 */
public class GoogleAnalytics {

	private static final GoogleAnalytics instance = new GoogleAnalytics();

	public static GoogleAnalytics getInstance(Context context) {
		return instance;
	}

	private GoogleAnalytics() {}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
