/*
 * Holds one tag shown with a rate: a short code, a description and an image resource id, all set
 * by the constructor and never changed, since no setters exist. The ID_ constants name the codes a
 * caller can pass as id.
 */
package com.dalredex.lib.model;

import java.io.Serializable;

/**
 * Information about promotions or other information that relates to a TeeTimeRate.
 */
public class RateTag implements Serializable {
	
	private static final long serialVersionUID = 5539537014010601234L;

	/**
	 * The hot deal code has three letters, the others two; the constructor does not check that an
	 * id is one of these.
	 */
	public static final String ID_COURSE_ALERT = "CA";
	public static final String ID_OVERSEEDING_ALERT = "OS";
	public static final String ID_FROST_WARNING = "FW";
	public static final String ID_AERIFICATION_ALERT = "AA";
	public static final String ID_CART_INCLUDED = "CI";
	public static final String ID_HOT_DEAL = "PPO";
	
	private String id;
	private String description;
	private int imageResourceId;
	
	public RateTag(String id, String description, int imageResourceId) {
		this.id = id;
		this.description = description;
		this.imageResourceId = imageResourceId;
	}

	public String getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public int getImageResourceId() {
		return imageResourceId;
	}
	
}
