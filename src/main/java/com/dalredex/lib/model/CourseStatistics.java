/*
 * Serializable holder for a course's par, hole count, yardage, slope and rating, filled through
 * setters. Every field starts at zero, so a zero can mean it was never set.
 */
package com.dalredex.lib.model;

import java.io.Serializable;

/**
 * The published statistics of a golf course.
 */
public class CourseStatistics implements Serializable {

	private static final long serialVersionUID = 4098802833444496235L;

	private int par;
	private int holes;
	private int yardage;
	private int slope;
	/**
	 * This is the only fractional statistic, which is why it is a double and the others are ints.
	 */
	private double rating;

	public int getPar() {
		return par;
	}

	public void setPar(int par) {
		this.par = par;
	}

	public int getHoles() {
		return holes;
	}

	public void setHoles(int holes) {
		this.holes = holes;
	}

	public int getYardage() {
		return yardage;
	}

	public void setYardage(int yardage) {
		this.yardage = yardage;
	}

	public int getSlope() {
		return slope;
	}

	public void setSlope(int slope) {
		this.slope = slope;
	}

	public double getRating() {
		return rating;
	}

	public void setRating(double rating) {
		this.rating = rating;
	}

}
