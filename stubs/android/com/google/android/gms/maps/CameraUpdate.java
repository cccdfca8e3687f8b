package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Google Play services' CameraUpdate, which no registry reachable here serves: just
 * the point the camera moves to. Built by CameraUpdateFactory.
 */
public class CameraUpdate {

	final LatLng target;

	CameraUpdate(LatLng target) {
		this.target = target;
	}
}
