package com.dalredex.lib.model;

/**
 * An InvoicedTeeTime model that represents a held booking.
 */
public class HeldTeeTime extends InvoicedTeeTime {

	/**
	 * Adds no fields. It differs from InvoicedTeeTime only by type.
	 */
	private static final long serialVersionUID = -7262832219798313028L;
	
}
