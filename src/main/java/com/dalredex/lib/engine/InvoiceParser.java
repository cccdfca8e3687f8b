/*
 * Turns a JSON invoice into an Invoice model. parse reads the stream into a JSON object and hands
 * it to parseJsonInvoice. parseJsonInvoice is public so that invoice objects nested inside larger
 * responses can be converted too, as the reservation history parser does.
 */
package com.dalredex.lib.engine;

import com.dalredex.lib.model.Invoice;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a JSON response and builds an Invoice object.
 *
 */
public class InvoiceParser extends AbstractResponseParser<Invoice> {

    /**
     * {@inheritDoc}
     */
    @Override
    public Invoice parse(final InputStream contentStream) throws JSONException {
        final JSONObject jsonInvoice = parseJson(contentStream);
        return parseJsonInvoice(jsonInvoice);
    }

    public Invoice parseJsonInvoice(final JSONObject jsonInvoice) throws JSONException {
        final Invoice invoice = new Invoice();
        // PlayerCount and the Pricing object are read with getters that throw JSONException when
        // the key is absent, so an invoice lacking either fails the whole parse; the remaining
        // fields go through the opt helpers.
        invoice.setPlayerCount(jsonInvoice.getInt("PlayerCount"));
        invoice.setTeeTimeNotes(optString(jsonInvoice, "TeeTimeNotes"));
        invoice.setTermsAndConditions(optString(jsonInvoice, "TermsAndConditions"));
        invoice.setTotalPrice(optJsonMoneyValue(jsonInvoice, "TotalReservationPrice"));

        final JSONObject jsonPriceSet = jsonInvoice.getJSONObject("Pricing");
        invoice.setTotalCourseFee(optJsonMoneyValue(jsonPriceSet, "GreensFees"));
        invoice.setTotalTaxesAndFees(optJsonMoneyValue(jsonPriceSet, "TaxesAndFees"));
        invoice.setDueOnline(optJsonMoneyValue(jsonPriceSet, "DueOnline"));
        invoice.setDueAtCourse(optJsonMoneyValue(jsonPriceSet, "DueAtCourse"));

        return invoice;
    }
}
