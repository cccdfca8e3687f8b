package com.dalredex.lib.model;

import java.util.Collection;

/**
 * The settings an app uses to call the tee time service.
 */
public class ServiceConfiguration {

	/** The inventory channel the app books through */
	private int channelId;
	/** The client credentials sent with every request */
	private String prodUsername;
	private String prodPassword;
	/** Identifies the calling app to the service */
	private String appName;
	/** Restricts facility searches to facilities with any of these tags; may be null */
	private Collection<String> facilityTags;

	public int getChannelId() {
		return channelId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public String getProdUsername() {
		return prodUsername;
	}

	public void setProdUsername(String prodUsername) {
		this.prodUsername = prodUsername;
	}

	public String getProdPassword() {
		return prodPassword;
	}

	public void setProdPassword(String prodPassword) {
		this.prodPassword = prodPassword;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public Collection<String> getFacilityTags() {
		// The collection itself, as given to setFacilityTags, not a copy.
		return facilityTags;
	}

	public void setFacilityTags(Collection<String> facilityTags) {
		this.facilityTags = facilityTags;
	}

}
