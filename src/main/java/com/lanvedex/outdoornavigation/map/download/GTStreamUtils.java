/*
 * Small stream helpers: a buffered copy that returns the byte count, a close that ignores null and
 * errors, and a string write.
 */
package com.lanvedex.outdoornavigation.map.download;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GTStreamUtils {
	public static final int IO_BUFFER_SIZE = 8*1024;
	
	private GTStreamUtils() {}
	
	public static long copy(InputStream in, OutputStream out) throws IOException {
		long length = 0;
		byte[] buffer = new byte[IO_BUFFER_SIZE];
		int read;
		// Reads up to 8 KB at a time until end of stream and writes only the bytes read. Neither
		// stream is flushed or closed.
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
			length += read;
		}
		return length;
	}
	
	public static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				// Any IOException from close is swallowed.
				stream.close();
			} catch (IOException e) {}
		}
	}
	
	public static void write(OutputStream aOs, String aStr) throws IOException {
		// Encodes with the platform default charset.
		aOs.write(aStr.getBytes());
	}
}
