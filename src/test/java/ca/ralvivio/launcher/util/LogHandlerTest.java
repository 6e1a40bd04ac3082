/*
 * Checks LogHandler.flush. A buffer of only INFO records sends nothing, and a buffer with warnings
 * or severes sends a single PUT to the test server. The body is read back in two steps: a
 * serialized MedoLogApp, whose logTextZip is a gzipped serialized String.
 */
package ca.ralvivio.launcher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ca.ralvivio.launcher.LauncherTestSupport;
import ca.ralvivio.stats2.MedoLogApp;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.zip.GZIPInputStream;

import org.junit.Test;

/**
 * The summary of a run's warnings and severes sent to the stats service.
 */
public class LogHandlerTest extends LauncherTestSupport {

	/**
	 * Each call makes a fresh handler and gives it the records directly as its buffer, so each
	 * flush sees only them.
	 */
	private void flush(LogRecord... records) {
		LogHandler handler = new LogHandler("http://localhost:" + server.getAddress().getPort() + "/", "1.2.3");
		handler.setBuffer(new ArrayList<LogRecord>(Arrays.asList(records)));
		handler.flush();
	}

	@Test
	public void warningsAndSeveresAreSentOnceAndInfoAlone() throws Exception {
		flush(new LogRecord(Level.INFO, "started"));
		assertEquals(0, puts.size());

		flush(new LogRecord(Level.INFO, "started"), new LogRecord(Level.WARNING, "slow site"), new LogRecord(Level.SEVERE, "broken install"));
		assertEquals(1, puts.size());
		MedoLogApp log = (MedoLogApp) new ObjectInputStream(new ByteArrayInputStream(puts.get(0))).readObject();
		String text = (String) new ObjectInputStream(new GZIPInputStream(new ByteArrayInputStream(log.getLogTextZip()))).readObject();
		// The INFO record is not counted, which leaves 1 severe and 1 warning.
		assertTrue(text, text.startsWith("THERE ARE 1 SEVERES AND 1 WARNINGS."));
		assertTrue(text, text.contains("slow site"));
		assertTrue(text, text.contains("broken install"));
	}
}
