package com.dalredex.lib.model;

/**
 * A SelectedTeeTime with the invoice of its charges.
 */
public class InvoicedTeeTime extends SelectedTeeTime {

	private static final long serialVersionUID = 3358621927367148987L;

	/**
	 * Null until set; BookedTeeTimeParser carries it over from the held tee time.
	 */
	private Invoice invoice;

	public Invoice getInvoice() {
		return invoice;
	}

	public void setInvoice(Invoice invoice) {
		this.invoice = invoice;
	}

}
