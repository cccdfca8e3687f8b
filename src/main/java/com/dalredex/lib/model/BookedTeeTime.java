package com.dalredex.lib.model;

/**
 * An InvoicedTeeTime that has been booked, with the id of its reservation.
 */
public class BookedTeeTime extends InvoicedTeeTime {

	private static final long serialVersionUID = 862493975059846780L;

	/**
	 * 0 until setReservationId is called.
	 */
	private long reservationId;

	public long getReservationId() {
		return reservationId;
	}

	public void setReservationId(long reservationId) {
		this.reservationId = reservationId;
	}

}
