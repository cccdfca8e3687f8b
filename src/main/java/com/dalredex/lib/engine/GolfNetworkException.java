package com.dalredex.lib.engine;

/**
 * Defines the {@code GolfNetworkException} that represents problems during
 * network operations.
 *
 * @see GolfEngine
 */
public class GolfNetworkException extends GolfException {
    /**
     * Matches GolfInternalException's value; serialization compares it per class, so changing this
     * one alone breaks reading older serialized network exceptions.
     */
    private static final long serialVersionUID = -8611438531862008172L;

    /**
     * Constructs a new exception with the specified detail message.
     * @param detailMessage the detail message
     */
    public GolfNetworkException(final String detailMessage) {
        super(detailMessage);
    }

    /**
     * Constructs a new exception with the specified detail message and cause.
     * @param detailMessage the detail message
     * @param throwable the {@link Throwable} that caused this exception
     */
    public GolfNetworkException(final String detailMessage, final Throwable throwable) {
        super(detailMessage, throwable);
    }
}
