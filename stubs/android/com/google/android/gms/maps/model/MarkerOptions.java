package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services' MarkerOptions, which no registry reachable here serves: a
 * marker's position.
 */
public class MarkerOptions {

	private LatLng position;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}
}
