package com.dalredex.lib.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {

	/**
	 * Null-safe; a failure to close is ignored, so this can sit in a finally block.
	 */
	public static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException ex) {
				// Do nothing
			}
		}
	}

	public static InputStream buffer(InputStream in) {
		// Closing the returned stream closes in as well.
		return new BufferedInputStream(in);
	}

	/**
	 * Reads the stream to its end. The stream is left open.
	 */
	public static byte[] toByteArray(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Only the number of reads depends on this size.
		byte[] buff = new byte[8 * 1024];
		int read;
		while ((read = in.read(buff)) != -1) {
			out.write(buff, 0, read);
		}
		// The whole content is held in memory, so its size is limited only by the heap.
		return out.toByteArray();
	}

}
