package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play services' analytics Tracker, which no registry reachable here serves.
 * It sends nothing anywhere: every hit is kept in HITS so a run can see what the app tracked.
 */
public class Tracker {

	/**
	 * Every hit sent by any tracker, oldest first, each with "&tid" set to the tracking id and,
	 * once setScreenName was called, "&cd" set to the screen name.
	 */
	public static final List<Map<String, String>> HITS = new ArrayList<Map<String, String>>();

	private final String trackingId;
	private String screenName;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	/**
	 * Does nothing: no crash handler is installed, so uncaught exceptions are not tracked.
	 */
	public void enableExceptionReporting(boolean enable) {}

	/**
	 * Kept for every later hit, until set again.
	 */
	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(params);
		hit.put("&tid", trackingId);
		if (screenName != null) {
			hit.put("&cd", screenName);
		}
		HITS.add(hit);
	}
}
