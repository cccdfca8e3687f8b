/*
 * Holds a fixed point. Both values are set once by the constructor and there are no setters, so an
 * instance never changes after it is created.
 */
package com.dalredex.lib.model;

import java.io.Serializable;

/**
 * A latitude / longitude pair in degrees.
 */
public class Coordinates implements Serializable {

	private static final long serialVersionUID = -5342221948661223021L;

	private double latitude;
	private double longitude;

	public Coordinates(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

}
