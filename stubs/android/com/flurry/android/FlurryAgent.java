package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Flurry's FlurryAgent, which no registry reachable here serves. It sends nothing
 * anywhere: every call is kept in CALLS as text, e.g. "onEvent(Search, {Action=x})", so a run can
 * see what the app reported.
 */
public class FlurryAgent {

	/** Every call, oldest first. */
	public static final List<String> CALLS = new ArrayList<String>();

	public static void setAge(int age) {
		CALLS.add("setAge(" + age + ")");
	}

	public static void setGender(byte gender) {
		CALLS.add("setGender(" + gender + ")");
	}

	public static void onStartSession(Context context, String apiKey) {
		CALLS.add("onStartSession(" + apiKey + ")");
	}

	public static void onEndSession(Context context) {
		CALLS.add("onEndSession()");
	}

	public static void onEvent(String eventId) {
		CALLS.add("onEvent(" + eventId + ")");
	}

	public static void onEvent(String eventId, Map<String, String> parameters) {
		CALLS.add("onEvent(" + eventId + ", " + parameters + ")");
	}
}
