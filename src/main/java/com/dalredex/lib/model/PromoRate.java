package com.dalredex.lib.model;

import java.io.Serializable;

/**
 * The rate for a particular number of players based on a promoCode that has been applied.
 */
public class PromoRate implements Serializable {
	
	private static final long serialVersionUID = 6125065069541264991L;
	
	private String promoCode;
	private int playerCount;
	private double totalCourseFee;
	private double totalBookingFee;
	private double totalTaxAmount;
	private double totalDueOnline;
	private double totalDueAtCourse;
	
	/**
	 * The promotion code associated with this rate.
	 */
	public String getPromoCode() {
		return promoCode;
	}
	
	/**
	 * 
	 * @see PromoRate#getPromoCode()
	 */
	public void setPromoCode(String promoCode) {
		this.promoCode = promoCode;
	}
	
	/**
	 * The number of players this rate is applied to.
	 * @return 
	 */
	public int getPlayerCount() {
		return playerCount;
	}
	
	/**
	 * 
	 * @see PromoRate#getPlayerCount()
	 */
	public void setPlayerCount(int playerCount) {
		this.playerCount = playerCount;
	}
	
	/**
	 * The total amount due from the customer to the course.
	 */
	public double getTotalCourseFee() {
		return totalCourseFee;
	}
	
	/**
	 * 
	 * @see PromoRate#getTotalCourseFee()
	 */
	public void setTotalCourseFee(double totalCourseFee) {
		this.totalCourseFee = totalCourseFee;
	}

	/**
	 * The total booking fee.
	 */
	public double getTotalBookingFee() {
		return totalBookingFee;
	}
	
	/**
	 * 
	 * @see PromoRate#getTotalBookingFee()
	 */
	public void setTotalBookingFee(double totalBookingFee) {
		this.totalBookingFee = totalBookingFee;
	}
	
	/**
	 * The total amount of taxes due by the customer.
	 */
	public double getTotalTaxAmount() {
		return totalTaxAmount;
	}
	
	/**
	 * 
	 * @see PromoRate#getTotalTaxAmount()
	 */
	public void setTotalTaxAmount(double totalTaxAmount) {
		this.totalTaxAmount = totalTaxAmount;
	}
	
	/**
	 * The total amount due online by the customer.
	 */
	public double getTotalDueOnline() {
		return totalDueOnline;
	}
	
	/**
	 * 
	 * @see PromoRate#getTotalDueOnline()
	 */
	public void setTotalDueOnline(double totalDueOnline) {
		this.totalDueOnline = totalDueOnline;
	}
	
	/**
	 * The total amount due at the course by the customer.
	 */
	public double getTotalDueAtCourse() {
		return totalDueAtCourse;
	}
	
	/**
	 * 
	 * @see PromoRate#getTotalDueAtCourse()
	 */
	public void setTotalDueAtCourse(double totalDueAtCourse) {
		this.totalDueAtCourse = totalDueAtCourse;
	}
	
	
	/**
	 * The total cost of this PromoRate: due online plus due at course.
	 */
	public double getTotalPrice() {
		// Computed rather than stored, so it always reflects the current due-online and
		// due-at-course values. For example, 20.0 + 35.5 = 55.5.
		return getTotalDueOnline() + getTotalDueAtCourse();
	}
	
}
