/*
 * Serializable value object for a golf facility, filled field by field through setters;
 * coordinates and statistics are held by reference. getCityStateZip joins city, state and postal
 * code into one address line through the private append helper. That helper drops missing or empty
 * parts together with their separator.
 */
package com.dalredex.lib.model;

import java.io.Serializable;

/**
 * A golf facility (course) with its contact details, location and statistics.
 */
public class Facility implements Serializable {

	private static final long serialVersionUID = 1943775092723084181L;

	private long id;
	private String name;
	private String phone;
	private String url;
	private String imageUrl;
	/**
	 * Null until setCoordinates is called.
	 */
	private Coordinates coordinates;
	/** The ISO code of the currency the facility's prices are in, e.g. "USD" */
	private String currencyCode;
	private String address1;
	private String address2;
	private String city;
	private String stateProv;
	private String postalCode;
	private String country;
	/** Null when the service sent no statistics */
	private CourseStatistics courseStatistics;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public Coordinates getCoordinates() {
		return coordinates;
	}

	public void setCoordinates(Coordinates coordinates) {
		this.coordinates = coordinates;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setStateProv(String stateProv) {
		this.stateProv = stateProv;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public CourseStatistics getCourseStatistics() {
		return courseStatistics;
	}

	public void setCourseStatistics(CourseStatistics courseStatistics) {
		this.courseStatistics = courseStatistics;
	}

	/**
	 * The address line "City, ST 12345"; missing or empty parts are left out with their
	 * separator, e.g. "City 12345" without a state.
	 */
	public String getCityStateZip() {
		StringBuilder sb = new StringBuilder();
		// The city comes first, so its ", " separator is never written. append only adds a
		// separator once the builder already holds text.
		append(sb, ", ", city);
		// With city "Austin" and state "TX" this gives "Austin, TX". With no city, the state
		// starts the line and gets no leading comma.
		append(sb, ", ", stateProv);
		// The postal code takes a single space, e.g. "Austin, TX 78701". If city and state are
		// both missing the result is just the code, and with all three missing it is "".
		append(sb, " ", postalCode);
		return sb.toString();
	}

	private static void append(StringBuilder sb, String separator, String value) {
		// Null and "" are both skipped. A value of only spaces is kept, because only the length is
		// checked.
		if (value != null && value.length() > 0) {
			// A separator goes before a value only when something precedes it, so the line never
			// starts or ends with one.
			if (sb.length() > 0) {
				sb.append(separator);
			}
			sb.append(value);
		}
	}

}
