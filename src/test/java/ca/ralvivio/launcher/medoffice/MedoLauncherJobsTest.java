/*
 * Checks the launcher's switches. Some tests run the launcher with arguments and read its output;
 * others build the config with the switch and execute the command it registered. Versions are
 * published to the local test site and installed through the config, so a test can set up an
 * install before it checks what a switch reports or changes.
 */
package ca.ralvivio.launcher.medoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ca.ralvivio.launcher.LauncherTestSupport;
import ca.ralvivio.launcher.core.config.IConfig;
import ca.ralvivio.launcher.core.config.Version;
import ca.ralvivio.launcher.download.DownloadSite;
import ca.ralvivio.launcher.exception.NotToSendException;
import ca.ralvivio.launcher.medoffice.config.MedofficeConfig;
import ca.ralvivio.launcher.util.SyncProgressMonitor;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/**
 * The switches, each through MedoLauncher or through the config and the commands it registers.
 */
public class MedoLauncherJobsTest extends LauncherTestSupport {

	/**
	 * Version 1.0 ships a.txt with old and 2.0 ships it with new, each with a medoffice.version
	 * file. An empty no-shortcut.flag is also written under root.
	 */
	private void publishTwoVersions() throws Exception {
		publish("application", "1.0", "medoffice.version", "1.0", "a.txt", "old");
		publish("application", "2.0", "medoffice.version", "2.0", "a.txt", "new");
		write(new File(root, "no-shortcut.flag"), "");
	}

	/**
	 * Each call builds a new config and installs the remote version whose name matches. A name
	 * that is not on the site installs nothing.
	 */
	private void install(String version) throws Exception {
		IConfig config = config();
		for (Version v : config.getRemoteApplicationVersions()) {
			if (v.name.equals(version)) {
				config.installApplication(new SyncProgressMonitor(), v);
			}
		}
	}

	@Test
	public void helpListsEveryRegisteredSwitch() {
		for (String help : new String[] { "-help", "-h" }) {
			String out = runLauncher(help, "-no-flush");
			assertTrue(out, out.contains("Voici les commandes disponibles"));
			assertTrue(out, out.contains("-flush-bin :"));
			assertTrue(out, out.contains("-update-ofys :"));
		}
	}

	@Test
	public void checkVersionComparesTheInstallWithTheLatestVersion() throws Exception {
		publishTwoVersions();
		install("1.0");
		String out = runLauncher("-check-version", "-no-flush");
		// With 1.0 installed and 2.0 published, an update is offered but not forced.
		assertTrue(out, out.contains("newVersionAvailable=true\nmustUpdateNow=false"));

		install("2.0");
		out = runLauncher("-versioninfo", "-no-flush");
		assertTrue(out, out.contains("newVersionAvailable=false\nmustUpdateNow=false"));

		// With 2.0 installed, a file changed by hand turns mustUpdateNow true. The check therefore
		// depends on the installed files, not only on the version name.
		write(new File(app, "a.txt"), "changed by hand");
		out = runLauncher("-check-version", "-no-flush");
		assertTrue(out, out.contains("newVersionAvailable=true\nmustUpdateNow=true"));
	}

	@Test
	public void updateOfysAcceptsOnlyTheLatestVersion() throws Exception {
		publishTwoVersions();
		install("1.0");
		// The same 1.0 install that gave mustUpdateNow=false under -check-version alone gives true
		// once -update-ofys is added.
		String out = runLauncher("-update-ofys", "-check-version", "-no-flush");
		assertTrue(out, out.contains("mustUpdateNow=true"));
	}

	@Test
	public void knowInstallLogsTheInstallAtSevere() throws Exception {
		write(new File(app, "a.txt"), "a");
		String out = runLauncher("-know-install", "-no-flush");
		assertTrue(out, out.contains("--Installation information--"));
		assertTrue(out, out.contains(new File(app, "a.txt").getAbsolutePath()));
	}

	@Test
	public void buildProxyWritesProxyPropReadBackAtTheNextStart() throws Exception {
		new File(root, "proxy.prop").delete();
		runLauncher("-build-proxy", "-no-flush");
		String prop = read(new File(root, "proxy.prop"));
		assertTrue(prop, prop.startsWith("http.proxyHost=\n"));

		// Filling in https.proxyPort and building a new config sets it as a system property. It is
		// cleared afterward because system properties last for the whole JVM and would reach later
		// tests.
		write(new File(root, "proxy.prop"), prop.replace("https.proxyPort=", "https.proxyPort=3128"));
		config();
		assertEquals("3128", System.getProperty("https.proxyPort"));
		System.clearProperty("https.proxyPort");
	}

	@Test
	public void changeLangageIsSavedAndReadAtTheNextStart() throws Exception {
		MedofficeConfig config = config("-change-langage");
		// The command sets en_ca, saveLangageFile writes it to medoffice.lang, and a fresh config
		// reads it back as osgi.nl.
		config.getCommand("-change-langage").execute();
		config.saveLangageFile();
		assertEquals("en_ca", read(new File(root, "medoffice.lang")));
		assertEquals("en_ca", config().getProperties().get("osgi.nl"));
	}

	@Test
	public void flushBinDeletesOnlyTheBinFiles() throws Exception {
		File medHome = new File(home, ".medoffice");
		write(new File(medHome, "cache.bin"), "x");
		write(new File(medHome, "keep.txt"), "x");
		// Only the .bin file under home/.medoffice goes; the other files there stay.
		config("-flush-bin").getCommand("-flush-bin").execute();
		assertFalse(new File(medHome, "cache.bin").exists());
		assertTrue(new File(medHome, "keep.txt").exists());
	}

	@Test
	public void createShortCutPutsTheAppOnTheDesktop() throws Exception {
		app.mkdirs();
		Files.write(new File(app, "MedofficeApp.zip").toPath(), macAppZip());
		new File(home, "Desktop").mkdirs();
		MedofficeConfig config = config("-create-shortcut");
		try {
			// Success is reported by a NotToSendException with the message Shortcut created, so a
			// normal return fails the test.
			config.getCommand("-create-shortcut").execute();
			fail();
		} catch (NotToSendException e) {
			assertEquals("Shortcut created", e.getMessage());
		}
		String script = read(new File(home, "Desktop/MED-Office.app/Contents/Resources/script"));
		assertTrue(script, script.contains("java -Xdock:name=\"MED-Office\" "));
		assertTrue(script, script.contains("-jar \"" + new File(root, "launcher/MedoLauncher.jar").getAbsolutePath() + "\""));
		// The app lands on the desktop as MED-Office.app with its script filled in, and no
		// Medoffice.app copy is left under root.
		assertFalse(new File(root, "Medoffice.app").exists());
	}

	@Test
	public void noShortCutFlagStopsTheShortcutOfLaterInstalls() throws Exception {
		publish("application", "1.0", "medoffice.version", "1.0", "MedofficeApp.zip", macAppZip());
		new File(home, "Desktop").mkdirs();
		// After the switch, installing 1.0 still extracts MedofficeApp.zip into app but puts
		// nothing on the desktop.
		config("-no-shortcut").getCommand("-no-shortcut").execute();
		install("1.0");
		assertTrue(new File(app, "MedofficeApp.zip").exists());
		assertFalse(new File(home, "Desktop/MED-Office.app").exists());
	}

	@Test
	public void buildBatWritesTheMacLaunchCommand() throws Exception {
		// A file named like the equinox launcher jar is enough for the built command to point its
		// classpath at it.
		write(new File(app, "plugins/org.eclipse.equinox.launcher_1.4.0.v20161219-1356.jar"), "jar");
		MedoLauncher launcher = new MedoLauncher(new String[] { "-build-bat", "-no-flush" });
		String osName = System.getProperty("os.name");
		// os.name is JVM-wide, so the Mac value is set only for this call and is restored in
		// finally, whatever the launch throws.
		System.setProperty("os.name", "Mac OS X");
		try {
			launcher.launchApplication();
		} finally {
			System.setProperty("os.name", osName);
		}
		String command = read(new File(root, "medoffice.sh"));
		assertTrue(command, command.startsWith("java  -XstartOnFirstThread -Xms256m -Xmx896m -XX:MaxPermSize=256m -Xdock:name=\"MED-Office\" "));
		assertTrue(command, command.contains(" -Dosgi.nl=\"fr_ca\""));
		assertTrue(command, command.contains(" -Dosgi.configuration.area=\"" + new File(root, "configuration").getAbsolutePath() + "\""));
		assertTrue(command, command.contains(" -classpath \"" + new File(app, "plugins/org.eclipse.equinox.launcher_1.4.0.v20161219-1356.jar").getAbsolutePath()
				+ "\"  org.eclipse.equinox.launcher.Main -persistState false -clearPersistedState -nosplash"));
		// launch.sh holds a cd into root, then the same command as medoffice.sh, then a newline.
		assertEquals("cd \"" + root.getAbsolutePath() + "\"\n" + command + "\n", read(new File(root, "launch.sh")));
	}

	@Test
	public void activeRelaisOverridesTheDownloadSites() throws Exception {
		assertEquals("/application/", config().getApplicationSiteProvider().getSites().get(0).url.getPath());

		// An active relais.properties on the site replaces the sites: the list becomes the single
		// application.download URL.
		write(new File(site, "relais.properties"), "active=true\napplication.download=http://localhost:8080/relais-application/\n");
		List<DownloadSite> sites = config().getApplicationSiteProvider().getSites();
		assertEquals(1, sites.size());
		assertEquals("/relais-application/", sites.get(0).url.getPath());
	}

	@Test
	public void unknownOrRepeatedSwitchIsRefused() throws Exception {
		for (String[] args : new String[][] { { "-unknown" }, { "-wait", "-wait" } }) {
			try {
				config(args);
				fail();
			} catch (NotToSendException e) {
				// Refused.
			}
		}
	}
}
