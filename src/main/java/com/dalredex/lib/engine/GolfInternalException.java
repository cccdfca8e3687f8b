package com.dalredex.lib.engine;

/**
 * Defines the {@code GolfInternalException} used to report internal error
 * conditions.
 *
 * @see GolfEngine
 */
public class GolfInternalException extends GolfException {
    /**
     * Same value as GolfNetworkException's; each class is checked on its own, so the shared number
     * only matters if one class's serialized form changes.
     */
    private static final long serialVersionUID = -8611438531862008172L;

    /**
     * Constructs a new exception with the specified detail message.
     * @param detailMessage the detail message
     */
    public GolfInternalException(final String detailMessage) {
        super(detailMessage);
    }

    /**
     * Constructs a new exception with the specified detail message and cause.
     * @param detailMessage the detail message
     * @param throwable the {@link Throwable} that caused this exception
     */
    public GolfInternalException(final String detailMessage, final Throwable throwable) {
        super(detailMessage, throwable);
    }
}
