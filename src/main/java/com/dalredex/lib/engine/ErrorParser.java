/*
 * Turns a service error JSON body into a GolfServiceException by mapping numeric ErrorCode values
 * to enum categories.
 */
package com.dalredex.lib.engine;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorParser extends AbstractResponseParser<GolfServiceException> {

	@Override
	public GolfServiceException parse(InputStream is) throws JSONException {

		JSONObject json = parseJson(is);

		return parseJsonError(json);

	}

	public GolfServiceException parseJsonError(JSONObject json) throws JSONException {

		// A missing ErrorCode reads as 0.
		int code = json.optInt("ErrorCode");
		String message = optString(json, "Message");

		GolfServiceException.ErrorCode errorCode;

		switch (code) {

			case 0:
				{

					errorCode = GolfServiceException.ErrorCode.UNKNOWN;
					// The server message is replaced by a generic retry message for code 0.
					message = "Request could not be completed. Please try again.";

				}
				break;

			case 38:
			case 39:
				{

					errorCode = GolfServiceException.ErrorCode.DATE_OUT_OF_RANGE;

				}
				break;

			case 21:
			case 24:
				{

					errorCode = GolfServiceException.ErrorCode.RESOURCE_UNAVAILABLE;

				}
				break;

			// Any other code, for example 5, becomes GENERAL and keeps the server's message.
			default: errorCode = GolfServiceException.ErrorCode.GENERAL;

		}

		return new GolfServiceException(errorCode, message);

	}

}
