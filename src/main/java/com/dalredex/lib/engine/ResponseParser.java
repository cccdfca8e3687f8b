package com.dalredex.lib.engine;

import java.io.InputStream;

import org.json.JSONException;

/**
 * Defines the interface for a class that can parse a JSON response.
 *
 * @param <T> the type of object to construct from the data in the input stream
 *
 */
public interface ResponseParser <T> {
    /**
     * Parses data in the specified input stream into an object of type
     * {@code T}.
     * @param inputStream the data input stream with JSON response data
     * @return the parsed object (type {@code T}) created
     * @throws JSONException if a problem occurred creating JSON values
     */
    T parse(InputStream inputStream) throws JSONException;
}
