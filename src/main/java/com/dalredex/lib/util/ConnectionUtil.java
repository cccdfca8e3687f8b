package com.dalredex.lib.util;

import java.net.HttpURLConnection;

public class ConnectionUtil {

	/**
	 * Null-safe, so this can sit in a finally block.
	 */
	public static void close(HttpURLConnection conn) {
		if (conn != null) {
			// Disconnecting also closes the connection's streams, so read the response before
			// calling this.
			conn.disconnect();
		}
	}

}
