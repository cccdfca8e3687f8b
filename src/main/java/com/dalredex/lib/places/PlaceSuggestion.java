/*
 * A location suggestion that also carries a place reference and a flag for the synthetic "Current
 * Location" entry. Equality requires the parent's equality plus a matching reference and flag,
 * while the hash mixes in only the reference.
 */
package com.dalredex.lib.places;

import com.dalredex.lib.model.LocationSuggestion;

public class PlaceSuggestion extends LocationSuggestion {
	private static final long serialVersionUID = -7659122407932430209L;

	private String reference;
	private boolean currentLocation;

	public PlaceSuggestion() {}

	/**
	 * Defaults the flag to false, so this builds an ordinary suggestion.
	 */
	public PlaceSuggestion(String name, String reference) {
		this(name, reference, false);
	}

	public PlaceSuggestion(String name, String reference, boolean currentLocation) {
		super(name);

		this.reference = reference;
		this.currentLocation = currentLocation;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	@Override
	public boolean isCurrentLocation() {
		return currentLocation;
	}

	public void setCurrentLocation(boolean currentLocation) {
		this.currentLocation = currentLocation;
	}

	@Override
	public boolean equals(Object o) {
		boolean ret;
		if (o != null && o instanceof PlaceSuggestion) {
			if (!super.equals(o)) {
				ret = false;
			} else {
				PlaceSuggestion other = (PlaceSuggestion)o;
				// References compare null-safely: two null references count as equal, while null
				// against non-null does not.
				ret = (reference == null ? other.getReference() == null : reference.equals(other.getReference()));
				ret = ret && (currentLocation == other.currentLocation);
			}
		} else {
			ret = false;
		}
		return ret;
	}

	@Override
	public int hashCode() {
		int ret = super.hashCode();
		if (reference != null) {
			// currentLocation is not mixed in, and a null reference leaves the parent hash
			// unchanged.
			ret = ret ^ reference.hashCode();
		}
		return ret;
	}
}
