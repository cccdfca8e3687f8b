package com.fiksu.asotracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Fiksu's FiksuTrackingManager, which no registry reachable here serves. It uploads
 * nothing: every event is kept in EVENTS as text, e.g. "purchase(, 42.0, USD)", so a run can see
 * what the app reported.
 */
public class FiksuTrackingManager {

	/** Every event, oldest first. */
	public static final List<String> EVENTS = new ArrayList<String>();

	public static void uploadPurchaseEvent(Context context, String username, double price, String currency) {
		EVENTS.add("purchase(" + username + ", " + price + ", " + currency + ")");
	}

	public static void uploadRegistrationEvent(Context context, String username) {
		EVENTS.add("registration(" + username + ")");
	}
}
