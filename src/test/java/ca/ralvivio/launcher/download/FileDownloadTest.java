/*
 * Checks that ResourceDownload.downloadFile and FileDownload.run complete a file from a partial
 * .download file, and how a download handles a 503 and a body with no length. Handlers are added
 * to the shared test server, and the monitor's last message shows what the download reported.
 */
package ca.ralvivio.launcher.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import ca.ralvivio.launcher.LauncherTestSupport;
import ca.ralvivio.launcher.util.SyncProgressMonitor;
import ca.ralvivio.launcher.util.Util;

import java.io.File;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * A file download through ResourceDownload, as a sync makes it, and through FileDownload.run().
 */
public class FileDownloadTest extends LauncherTestSupport {

	/**
	 * 300 numbered lines: 10 of 7 bytes, 90 of 8 and 200 of 9, so 2590 bytes in all.
	 */
	private static byte[] data() {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 300; i++) {
			text.append("line ").append(i).append('\n');
		}
		return text.toString().getBytes(UTF8);
	}

	/**
	 * Downloads as a sync does and checks the result against the MD5 of data(). The tests expect
	 * the target File back on success and STATUS.ERROR when the download gives up.
	 */
	private Object download(String siteUrl, File target, SyncProgressMonitor monitor) throws Exception {
		Resource resource = new Resource("f.txt");
		resource.setMd5(Util.computeMd5(data()));
		resource.setFile(target);
		ResourceDownload download = new ResourceDownload();
		download.setMonitor(monitor);
		return download.downloadFile(new DownloadSite(siteUrl), resource);
	}

	/**
	 * The temp file holds the start of the file, left by an earlier attempt.
	 */
	@Test
	public void resumeEndsWithTheWholeFileWhetherTheServerHonoursTheRangeOrNot() throws Exception {
		final byte[] data = data();
		new File(site, "plain").mkdirs();
		Files.write(new File(site, "plain/f.txt").toPath(), data);
		server.createContext("/ranged/", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			// Expects an open-ended header such as bytes=100- and keeps the digits between the
			// prefix and the trailing dash, which gives from = 100.
			int from = Integer.parseInt(range.substring("bytes=".length(), range.length() - 1));
			// For from = 100 this answers 206 with the last 2490 bytes; a request from 0 gets 200
			// and the whole file.
			exchange.sendResponseHeaders(from > 0 ? 206 : 200, data.length - from);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(data, from, data.length - from);
			}
		});
		for (String siteUrl : Arrays.asList("http://localhost:8080/ranged/", "http://localhost:8080/plain/")) {
			for (boolean nio : new boolean[] { true, false }) {
				File target = tmp.newFile();
				// newFile then delete leaves a fresh path with no file at it. The .download file
				// beside it holds the first 100 bytes, as an interrupted attempt would leave them.
				target.delete();
				Files.write(new File(target + ".download").toPath(), Arrays.copyOf(data, 100));
				if (nio) {
					assertEquals(target, download(siteUrl, target, new SyncProgressMonitor()));
				} else {
					FileDownload download = new FileDownload(new URL(siteUrl + "f.txt"), target);
					download.setMonitor(new SyncProgressMonitor());
					download.run();
					assertEquals(STATUS.COMPLETE, download.getStatus());
				}
				assertEquals(siteUrl + nio, Util.computeMd5(data), Util.computeMd5(target));
			}
		}
	}

	@Test
	public void aBadAnswerIsTriedAgainAndAGiveUpKeepsItsMessage() throws Exception {
		final byte[] data = data();
		final int[] calls = { 0 };
		server.createContext("/flaky/", exchange -> {
			// calls is read before it is incremented, so the first request gets busy with 503 and
			// each later one gets the data with 200.
			byte[] body = calls[0]++ == 0 ? "busy".getBytes(UTF8) : data;
			exchange.sendResponseHeaders(calls[0] == 1 ? 503 : 200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		// A length of 0 sends the body in chunks, with no Content-Length.
		server.createContext("/nolength/", exchange -> {
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(data);
			}
		});
		SyncProgressMonitor monitor = new SyncProgressMonitor();
		File target = new File(tmp.getRoot(), "flaky.txt");
		assertEquals(target, download("http://localhost:8080/flaky/", target, monitor));
		assertEquals("Erreur 503. Essai 1", monitor.getMessage());

		target = new File(tmp.getRoot(), "nolength.txt");
		assertEquals(STATUS.ERROR, download("http://localhost:8080/nolength/", target, monitor));
		assertEquals("Erreur size < 1. Abandon", monitor.getMessage());
		assertFalse(new File(target + ".download").exists());
		assertFalse(target.exists());
	}
}
