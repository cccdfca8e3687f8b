package com.dalredex.lib.engine;

/**
 * Defines the {@code GolfException} base class for exceptions raised by the
 * {@code API}.
 *
 * @see GolfEngine
 */
public abstract class GolfException extends RuntimeException {
    /**
     * Unchecked, so engine callers are not forced to catch it; subclasses split internal faults
     * from network faults under one catchable base type.
     */
    private static final long serialVersionUID = 2771007706191977095L;

    /**
     * Constructs a new exception with the specified detail message.
     * @param detailMessage the detail message
     */
    public GolfException(final String detailMessage) {
        super(detailMessage);
    }

    /**
     * Constructs a new exception with the specified detail message and cause.
     * @param detailMessage the detail message
     * @param throwable the {@link Throwable} that caused this exception
     */
    public GolfException(final String detailMessage, final Throwable throwable) {
        super(detailMessage, throwable);
    }
}
