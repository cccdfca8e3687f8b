package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services' HitBuilders, which no registry reachable here serves. Each
 * builder collects a hit as Measurement Protocol style parameters, e.g. "&t" = "event", "&ec" =
 * category, "&cd3" = custom dimension 3, for Tracker.send().
 */
public class HitBuilders {

	public static class HitBuilder {
		final Map<String, String> params = new HashMap<String, String>();

		/**
		 * Returns void here, unlike Play services, whose setters return the builder for chaining.
		 */
		public void setCustomDimension(int index, String dimension) {
			params.put("&cd" + index, dimension);
		}

		public void setCustomMetric(int index, long metric) {
			params.put("&cm" + index, Long.toString(metric));
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(params);
		}
	}

	public static class ScreenViewBuilder extends HitBuilder {
		public ScreenViewBuilder() {
			params.put("&t", "screenview");
		}
	}

	public static class EventBuilder extends HitBuilder {
		public EventBuilder(String category, String action) {
			params.put("&t", "event");
			params.put("&ec", category);
			params.put("&ea", action);
		}

		public void setLabel(String label) {
			params.put("&el", label);
		}

		public void setValue(long value) {
			params.put("&ev", Long.toString(value));
		}
	}

	public static class TimingBuilder extends HitBuilder {
		public TimingBuilder(String category, String variable, long value) {
			params.put("&t", "timing");
			params.put("&utc", category);
			params.put("&utv", variable);
			params.put("&utt", Long.toString(value));
		}

		public void setLabel(String label) {
			params.put("&utl", label);
		}
	}
}
