package com.dalredex.lib.places;

/**
 * A place resolved from a suggestion: its name and location.
 */
public class Place {

	private String name;
	/**
	 * Latitude and longitude default to 0.0, which is a real point, so an unset place looks
	 * located.
	 */
	private double latitude;
	private double longitude;

	public void setName(String name) {
		this.name = name;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
