package com.dalredex.lib.engine;

/**
 * Defines the {@code GolfPromoCodeException} that is thrown when an operation
 * involving a promo code fails.
 */
public class GolfPromoCodeException extends RuntimeException {
    /**
     * Extends RuntimeException directly, so a catch of GolfException never catches promo code
     * failures.
     */
    private static final long serialVersionUID = -245894604267872310L;

    /**
     * Constructs a new exception with the specified detail message.
     * @param detailMessage the detail message
     */
    public GolfPromoCodeException(final String detailMessage) {
        super(detailMessage);
    }
}
