/*
 * Serializes one object with Java serialization through a GZIP stream into an in-memory buffer and
 * returns the compressed bytes.
 */
package ca.ralvivio.launcher.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Turns an object into its Java serialization, GZIP-compressed.
 */
public class ByteSerialiser {

	public static byte[] serialize(Object object) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(bytes));
		try {
			out.writeObject(object);
		} finally {
			out.close();
		}
		// Read only after close, because closing writes the GZIP trailer that the returned bytes
		// need.
		return bytes.toByteArray();
	}
}
