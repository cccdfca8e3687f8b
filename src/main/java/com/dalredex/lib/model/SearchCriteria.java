package com.dalredex.lib.model;

import java.util.Date;

/**
 * The criteria of a tee time search: where (a facility, or coordinates and a radius), when and
 * which filters, plus the sort order of the results.
 */
public class SearchCriteria {

	/**
	 * ANY applies no time-of-day filter.
	 */
	public enum TimeOfDay {
		ANY, AM, PM
	}

	public enum SortOrder {
		TIME, COURSE, PRICE, DISTANCE, RATING
	}

	/**
	 * The kind of tee times searched for; the ordinal is sent as the service's teeTimeType.
	 */
	public enum SearchType {
		/**
		 * Adding a constant before ALL would change the ordinal sent for it.
		 */
		ALL
	}

	/** The "no facility" value: the search is around the coordinates instead */
	private static final long NO_FACILITY_ID = -1L;

	/**
	 * Starts with no facility, so coordinates and radius apply until a facility id is set.
	 */
	private long facilityId = NO_FACILITY_ID;
	private Coordinates coordinates;
	/**
	 * 0 until set.
	 */
	private int radius;
	private Date startDate;
	/** Never set, so the search covers the start day alone */
	private Date endDate;
	private TimeOfDay timeOfDay = TimeOfDay.ANY;
	/**
	 * No setter exists, so this is always ALL.
	 */
	private SearchType searchType = SearchType.ALL;
	// Zero players, holes or prices mean no filter
	private int players;
	private int holeCount;
	private double minimumPrice;
	private double maximumPrice;
	private SortOrder sortOrder = SortOrder.TIME;

	public long getFacilityId() {
		return facilityId;
	}

	public void setFacilityId(long facilityId) {
		this.facilityId = facilityId;
	}

	/**
	 * Switches the search back to coordinates and radius.
	 */
	public void clearFacilityId() {
		setFacilityId(NO_FACILITY_ID);
	}

	public Coordinates getCoordinates() {
		return coordinates;
	}

	public void setCoordinates(Coordinates coordinates) {
		this.coordinates = coordinates;
	}

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public TimeOfDay getTimeOfDay() {
		return timeOfDay;
	}

	public void setTimeOfDay(TimeOfDay timeOfDay) {
		this.timeOfDay = timeOfDay;
	}

	public SearchType getSearchType() {
		return searchType;
	}

	public int getPlayers() {
		return players;
	}

	public void setPlayers(int players) {
		this.players = players;
	}

	public int getHoleCount() {
		return holeCount;
	}

	public void setHoleCount(int holeCount) {
		this.holeCount = holeCount;
	}

	public double getMinimumPrice() {
		return minimumPrice;
	}

	public void setMinimumPrice(double minimumPrice) {
		this.minimumPrice = minimumPrice;
	}

	public double getMaximumPrice() {
		return maximumPrice;
	}

	public void setMaximumPrice(double maximumPrice) {
		this.maximumPrice = maximumPrice;
	}

	public SortOrder getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(SortOrder sortOrder) {
		this.sortOrder = sortOrder;
	}

}
