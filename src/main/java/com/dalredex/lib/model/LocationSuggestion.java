package com.dalredex.lib.model;

import java.io.Serializable;

/**
 * A named location the user can search around, as picked from suggestions or the location
 * history.
 */
public class LocationSuggestion implements Serializable {

	private static final long serialVersionUID = -1953556085801790125L;

	private String name;

	/**
	 * Leaves the name null.
	 */
	public LocationSuggestion() {}

	public LocationSuggestion(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Only a PlaceSuggestion can stand for the current location.
	 */
	public boolean isCurrentLocation() {
		return false;
	}

	/**
	 * Equal when of the same class with the same name (two nulls match), so a facility and a place
	 * of the same name differ.
	 */
	@Override
	public boolean equals(Object o) {
		boolean ret;
		// Comparing classes rather than using instanceof keeps equals symmetric across subclasses:
		// a FacilitySuggestion never equals a plain LocationSuggestion of the same name.
		if (o != null && o.getClass() == getClass()) {
			String otherName = ((LocationSuggestion)o).getName();
			ret = (name == null ? otherName == null : name.equals(otherName));
		} else {
			ret = false;
		}
		return ret;
	}

	/** The name, as a suggestion row shows it. */
	@Override
	public String toString() {
		// Null when the name is null.
		return name;
	}

	@Override
	public int hashCode() {
		// Consistent with equals: equal suggestions share a name and so a hash.
		return name != null ? name.hashCode() : 0;
	}
}
