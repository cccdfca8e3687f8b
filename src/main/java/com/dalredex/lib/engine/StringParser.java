package com.dalredex.lib.engine;

import java.io.InputStream;

import org.json.JSONException;

/**
 * Parses a JSON response and strips double quotations from the beginning and
 * ending of the string.
 *
 */
public class StringParser extends AbstractResponseParser<String> {

    /**
     * {@inheritDoc}
     */
    @Override
    public String parse(final InputStream contentStream) throws JSONException {
        // Strips at most one quote at each end, so a JSON string body like "abc" becomes abc;
        // escape sequences inside are left as sent.
        final StringBuilder sb = new StringBuilder(convertToString(contentStream));
        if (sb.length() > 0 && sb.charAt(0) == '\"') {
            sb.deleteCharAt(0);
        }
        // Taken after the first deletion, so a lone quote is emptied at the first step and the
        // length check stops a second delete.
        final int lastIndex = sb.length() - 1;
        if (lastIndex >= 0 && sb.charAt(lastIndex) == '\"') {
            sb.deleteCharAt(lastIndex);
        }
        return sb.toString();
    }
}
