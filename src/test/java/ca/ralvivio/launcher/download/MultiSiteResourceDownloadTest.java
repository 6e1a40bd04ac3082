/*
 * Checks that MultiSiteResourceDownload.downloadString moves on from a site that refuses
 * connections to a working one, and throws NoMoreDownloadProdiderException when every site fails.
 */
package ca.ralvivio.launcher.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import ca.ralvivio.launcher.LauncherTestSupport;
import ca.ralvivio.launcher.exception.NoMoreDownloadProdiderException;

import java.io.File;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.Test;

public class MultiSiteResourceDownloadTest extends LauncherTestSupport {

	@Test
	public void failsOverFromADeadSiteToALiveOneAndThrowsWhenAllAreDead() throws Exception {
		// Binding port 0 picks a free port. Closing the socket leaves that port with no listener,
		// so connections to it are refused.
		int deadPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			deadPort = socket.getLocalPort();
		}
		write(new File(site, "application/versions.txt"), "1.0\n");
		DownloadSite dead = new DownloadSite("http://127.0.0.1:" + deadPort + "/application/");
		DownloadSite live = new DownloadSite("http://127.0.0.1:" + server.getAddress().getPort() + "/application/");
		// With no default ProxySelector, the connections go straight to 127.0.0.1.
		ProxySelector.setDefault(null);

		assertEquals("1.0\n", new MultiSiteResourceDownload(Arrays.asList(dead, live)).downloadString(new Resource("versions.txt")));
		try {
			new MultiSiteResourceDownload(Arrays.asList(dead, dead.clone())).downloadString(new Resource("versions.txt"));
			fail();
		} catch (NoMoreDownloadProdiderException e) {
			// All sites gave up.
		}
	}
}
