/*
 * Holds the price parts and details of one rate for a tee time, with its rate tag codes kept as
 * plain strings. getTotalPricePerPlayer is the only derived value; every other method stores or
 * returns a field.
 */
package com.dalredex.lib.model;

import java.io.Serializable;
import java.util.List;

/**
 * Represents a rate for a particular tee time.
 */
public class TeeTimeRate implements Serializable {

	private static final long serialVersionUID = -204888585539840473L;

	private long id;
	private double dueOnline;
	private double dueAtCourse;
	private double courseFee;
	private double taxesAndFees;
	private int holeCount;
	private boolean isTradeTime;
	private String name;
	/**
	 * Stays null until set, unlike the rate list in TeeTime, so callers must check it before
	 * iterating.
	 */
	private List<String> rateTagCodes;

	/**
	 * Adds only the course fee and the taxes and fees, not the due online or due at course
	 * amounts; a course fee of 40.0 with 5.5 in taxes and fees gives 45.5.
	 */
	public double getTotalPricePerPlayer() {
		return courseFee + taxesAndFees;
	}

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

	public int getHoleCount() {
		return holeCount;
	}

	public void setHoleCount(int holeCount) {
		this.holeCount = holeCount;
	}

	public double getCourseFee() {
		return courseFee;
	}

	public void setCourseFee(double courseFee) {
		this.courseFee = courseFee;
	}
	
	public double getTaxesAndFees() {
		return taxesAndFees;
	}
	
	public void setTaxesAndFees(double taxesAndFees) {
		this.taxesAndFees = taxesAndFees;
	}
	
	public double getDueOnline() {
		return dueOnline;
	}
	
	public void setDueOnline(double dueOnline) {
		this.dueOnline = dueOnline;
	}
	
	public double getDueAtCourse() {
		return dueAtCourse;
	}
	
	public void setDueAtCourse(double dueAtCourse) {
		this.dueAtCourse = dueAtCourse;
	}
	
	public boolean isTradeTime() {
		return isTradeTime;
	}
	
	public void setTradeTime(boolean isTradeTime) {
		this.isTradeTime = isTradeTime;
	}
	
	public List<String> getRateTagCodes() {
		return rateTagCodes;
	}
	
	public void setRateTagCodes(List<String> rateTagCodes) {
		this.rateTagCodes = rateTagCodes;
	}
	
}
