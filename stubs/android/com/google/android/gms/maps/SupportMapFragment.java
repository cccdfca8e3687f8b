package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for Google Play services' SupportMapFragment, which no registry reachable here serves.
 * No map is drawn: the view is a plain green placeholder, and the GoogleMap only keeps what it
 * was told.
 */
public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	/**
	 * Never null, unlike Play services before the view exists.
	 */
	public GoogleMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(getActivity());
		view.setBackgroundColor(Color.rgb(0x4c, 0xaf, 0x50));
		return view;
	}
}
