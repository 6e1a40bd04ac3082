/*
 * Run on its own thread, it copies a process's output stream to its end, then its error stream,
 * into one in-memory buffer, and stores the joined text in streamInString.
 */
package ca.ralvivio.launcher.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

/**
 * Reads a process's output and error streams to their end; their text is left in streamInString.
 */
public class StreamGobbler implements Runnable {
	private final InputStream out;
	private final InputStream err;

	public String streamInString;

	public StreamGobbler(InputStream out, InputStream err) {
		this.out = out;
		this.err = err;
	}

	@Override
	public void run() {
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		try {
			copy(out, text);
			copy(err, text);
		} catch (IOException e) {
			LauncherLogger.getInstance().log(Level.WARNING, "Unable to read the process output", e);
		}
		// Set even after a read failure, holding whatever was copied before it; the field stays
		// null until run reaches this line.
		streamInString = text.toString();
	}

	private static void copy(InputStream in, ByteArrayOutputStream to) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			to.write(buffer, 0, read);
		}
	}
}
