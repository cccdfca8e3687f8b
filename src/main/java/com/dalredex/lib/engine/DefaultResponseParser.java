/*
 * Parses a response whose body is ignored, returning null without reading the stream.
 */
package com.dalredex.lib.engine;

import java.io.InputStream;

import org.json.JSONException;

public class DefaultResponseParser extends AbstractResponseParser<Void> {

	@Override
	public Void parse(InputStream is) throws JSONException {

		return null;

	}

}
