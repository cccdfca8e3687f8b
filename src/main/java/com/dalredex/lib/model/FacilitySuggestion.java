package com.dalredex.lib.model;

/**
 * A suggested facility: its id, a short name and the full descriptive text.
 */
public class FacilitySuggestion extends LocationSuggestion {

	private static final long serialVersionUID = -2583363511360155120L;

	private long id;
	/** The full suggestion text, e.g. "Pine Hills, Austin, TX" */
	private String description;

	public FacilitySuggestion(long id, String name, String description) {
		super(name);

		this.id = id;
		this.description = description;
	}

	public long getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Two facilities with the same name but different ids or descriptions differ.
	 */
	@Override
	public boolean equals(Object o) {
		boolean ret;
		// super.equals requires the same class, so the cast cannot fail.
		if (super.equals(o)) {
			FacilitySuggestion other = (FacilitySuggestion)o;
			ret = id == other.id
					&& (description == null ? other.description == null : description.equals(other.description));
		} else {
			ret = false;
		}
		return ret;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into 32 bits the way Long.hashCode does. Leaving out description
		// still keeps equal objects hashing equally.
		return super.hashCode() ^ (int)(id ^ (id >>> 32));
	}
}
