/*
 * Serializable record of one reservation from a customer's history, filled through setters and
 * with no logic of its own. It holds a Facility and an Invoice by reference. The rate tag code
 * list is stored as given without a copy, so later changes to the caller's list show through.
 */
package com.dalredex.lib.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A past or upcoming reservation from the customer's history.
 */
public class HistoricalReservation implements Serializable {

	private static final long serialVersionUID = 4023036266594914018L;

	public enum Status {
		/**
		 * UNKNOWN is a named state separate from null; a status that was never set is still null.
		 */
		CANCELLED, RESERVED, UNKNOWN
	}

	private long id;
	private String confirmationNumber;
	private Status status;
	/**
	 * A single Date carries both the day and the time of the reservation.
	 */
	private Date dateTime;
	private Facility facility;
	private Invoice invoice;
	private String rateName;
	/**
	 * Zero until set, like the id.
	 */
	private int holeCount;
	/**
	 * Codes matching the RateTag ID_ constants.
	 */
	private List<String> rateTagCodes;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getConfirmationNumber() {
		return confirmationNumber;
	}

	public void setConfirmationNumber(String confirmationNumber) {
		this.confirmationNumber = confirmationNumber;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Date getDateTime() {
		return dateTime;
	}

	public void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}

	public Facility getFacility() {
		return facility;
	}

	public void setFacility(Facility facility) {
		this.facility = facility;
	}

	public Invoice getInvoice() {
		return invoice;
	}

	public void setInvoice(Invoice invoice) {
		this.invoice = invoice;
	}

	public String getRateName() {
		return rateName;
	}

	public void setRateName(String rateName) {
		this.rateName = rateName;
	}

	public int getHoleCount() {
		return holeCount;
	}

	public void setHoleCount(int holeCount) {
		this.holeCount = holeCount;
	}

	public List<String> getRateTagCodes() {
		return rateTagCodes;
	}

	public void setRateTagCodes(List<String> rateTagCodes) {
		this.rateTagCodes = rateTagCodes;
	}

}
