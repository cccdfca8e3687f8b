package com.dalredex.lib.engine;

/***
 * This exception type is thrown when an error occurs during internal processing (outside of a service
 * call); it is NOT thrown for service-related errors (a GolfServiceException is thrown for those)
 */
public class GolfDataException extends GolfException {

	/**
	 * Fixed so the serialized form stays compatible when the class changes.
	 */
	private static final long serialVersionUID = 2172600243191493235L;

	public GolfDataException(String message) {

		super(message);

	}

	public GolfDataException(String message, Throwable cause) {

		super(message, cause);

	}
	
}
