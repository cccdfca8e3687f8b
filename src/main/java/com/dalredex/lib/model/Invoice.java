package com.dalredex.lib.model;

import java.io.Serializable;

/** 
 * A description of the invoice / charges to be billed to the customer
 */
public class Invoice implements Serializable {

	private static final long serialVersionUID = 8237126051418071695L;
	
	/** The total of all the due online and due at course amounts */
	private double totalPrice;
	/** The amount due online by the customer */
	private double dueOnline;
	/** The amount due at the course by the customer */
	private double dueAtCourse;
	/** The total fee the course is to receive from the customer */
	private double totalCourseFee;
	/** The total of the taxes and fees the customer will be charged */
	private double totalTaxesAndFees;
	/** The number of players being invoiced */
	private int playerCount;
	/** Additional notes from the course available at checkout time */
	private String teeTimeNotes;
	/** The terms and conditions to be adhered to for the booking */
	private String termsAndConditions;
	
	/**
	 * The number of players these charges cover.
	 */
	public int getPlayerCount() {
		return playerCount;
	}
	
	public void setPlayerCount(int playerCount) {
		this.playerCount = playerCount;
	}
	
	public double getTotalCourseFee() {
		return totalCourseFee;
	}

	
	public void setTotalCourseFee(double totalCourseFee) {
		this.totalCourseFee = totalCourseFee;
	}

	
	public double getTotalTaxesAndFees() {
		return totalTaxesAndFees;
	}

	
	public void setTotalTaxesAndFees(double totalTaxesAndFees) {
		this.totalTaxesAndFees = totalTaxesAndFees;
	}

	public double getTotalPrice() {
		return totalPrice;
	}

	
	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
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

	
	public String getTeeTimeNotes() {
		return teeTimeNotes;
	}

	
	public void setTeeTimeNotes(String teeTimeNotes) {
		this.teeTimeNotes = teeTimeNotes;
	}

	
	public String getTermsAndConditions() {
		return termsAndConditions;
	}

	
	public void setTermsAndConditions(String termsAndConditions) {
		this.termsAndConditions = termsAndConditions;
	}
	
}
