package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' GoogleMap, which no registry reachable here serves. Nothing
 * is rendered; the camera target and the markers are kept so a test can read them.
 */
public class GoogleMap {

	/** Where the last moveCamera() pointed; null until then. */
	public LatLng cameraTarget;

	/** Every marker added, oldest first. */
	public final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();

	GoogleMap() {}

	public void moveCamera(CameraUpdate update) {
		cameraTarget = update.target;
	}

	/**
	 * Play services returns the added Marker; this returns nothing.
	 */
	public void addMarker(MarkerOptions options) {
		markers.add(options);
	}
}
