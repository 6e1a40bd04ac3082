/*
 * Tests of installing, syncing and comparing versions through MedofficeConfig against the site
 * served by LauncherTestSupport. Each test publishes one or more versions, sometimes seeds files
 * under home, builds a config, then checks files on disk, the recorded version and the exception
 * thrown. latest takes the last listed remote version as the newest.
 */
package ca.ralvivio.launcher.core.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ca.ralvivio.launcher.LauncherTestSupport;
import ca.ralvivio.launcher.download.CancelException;
import ca.ralvivio.launcher.download.Resource;
import ca.ralvivio.launcher.exception.NoMoreDownloadProdiderException;
import ca.ralvivio.launcher.medoffice.config.MedofficeConfig;
import ca.ralvivio.launcher.util.SyncProgressMonitor;
import ca.ralvivio.launcher.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Installs and updates of the application and the launcher, below the progress dialog.
 */
public class InstallTest extends LauncherTestSupport {

	/**
	 * The list must not be empty, since get(-1) throws.
	 */
	private static Version latest(List<Version> versions) {
		return versions.get(versions.size() - 1);
	}

	@Test
	public void installIntoAnEmptyHome() throws Exception {
		publish("application", "1.0", "medoffice.version", "1.0", "plugins/p.jar", "plugin", "MedofficeApp.zip", macAppZip());
		// The Desktop folder exists, so the test expects the Mac app from the published
		// MedofficeApp.zip to appear in it.
		new File(home, "Desktop").mkdirs();
		MedofficeConfig config = config();
		assertFalse(config.isApplicationInstallThere(home));
		config.installApplication(new SyncProgressMonitor(), latest(config.getRemoteApplicationVersions()));

		assertTrue(config.isApplicationInstallThere(home));
		assertEquals("1.0", config.readInstalledApplicationDotVersion());
		// Compares md5 values, so the installed plugin must match the published bytes exactly.
		assertEquals(Util.computeMd5("plugin".getBytes(UTF8)), Util.computeMd5(new File(app, "plugins/p.jar")));
		assertTrue(new File(home, "Desktop/MED-Office.app/Contents/Resources/script").exists());
	}

	@Test
	public void updateOfAnInstallMatchingNoVersion() throws Exception {
		publish("application", "2.0", "medoffice.version", "2.0", "a.txt", "new");
		write(new File(root, "no-shortcut.flag"), "");
		write(new File(app, "medoffice.version"), "1.0");
		write(new File(app, "a.txt"), "old");
		write(new File(app, "extra.txt"), "extra");
		write(new File(app, "databaseInfo.xml"), "<db/>");
		MedofficeConfig config = config();
		config.installApplication(new SyncProgressMonitor(), latest(config.getRemoteApplicationVersions()));

		assertEquals("new", read(new File(app, "a.txt")));
		// extra.txt is not in 2.0's index and is removed, while databaseInfo.xml, also absent from
		// it, must survive.
		assertFalse(new File(app, "extra.txt").exists());
		assertEquals("<db/>", read(new File(app, "databaseInfo.xml")));
		assertEquals("2.0", config.readInstalledApplicationDotVersion());
	}

	@Test
	public void launcherInstallIntoTheLauncherFolder() throws Exception {
		publish("launcher", "1.0", "MedoLauncher.jar", "jar", "launcher.version", "1.0");
		MedofficeConfig config = config();
		config.installLauncher(new SyncProgressMonitor(), config.getLauncherRemoteVersion());

		assertTrue(config.getLauncherJarFile().isFile());
		assertEquals("1.0", config.readInstalledLauncherDotVersion());
		assertTrue(new VersionDiff(config.getLauncherInstalledVersion(), config.getLauncherRemoteVersion(), null).noDiff());
	}

	/**
	 * The relaunch from a copy of 2.0 leaves 2.0's jar beside launcher.version 1.0; the launcher
	 * check reads that folder, deletes the jar, then installs the version it checked against.
	 */
	@Test
	public void launcherUpdateAfterTheCheckDeletedTheJarEndsAtTheLatestVersion() throws Exception {
		publish("launcher", "1.0", "MedoLauncher.jar", "jar 1", "launcher.version", "1.0");
		publish("launcher", "2.0", "MedoLauncher.jar", "jar 2", "launcher.version", "2.0");
		MedofficeConfig config = config();
		write(config.getLauncherJarFile(), "jar 2");
		write(new File(config.getLauncherJarFile().getParentFile(), "launcher.version"), "1.0");
		// The jar already matches 2.0's, but launcher.version holds 1.0 rather than 2.0's content,
		// so a difference is expected.
		assertFalse(new VersionDiff(config.getLauncherInstalledVersion(), config.getLauncherRemoteVersion(), null).noDiff());
		// The jar is deleted after the check, so the install has to download it even though the
		// check saw it present.
		assertTrue(config.getLauncherJarFile().delete());
		config.installLauncher(new SyncProgressMonitor(), config.getLauncherRemoteVersion());

		// "jar 2" shows the install used the 2.0 index and not the 1.0 that the version file
		// named.
		assertEquals("jar 2", read(config.getLauncherJarFile()));
		assertEquals("2.0", config.readInstalledLauncherDotVersion());
	}

	@Test
	public void syncReportsTheCurrentFileAndItsBytesToTheGivenMonitor() throws Exception {
		publish("application", "1.0", "a.txt", "12345");
		final List<String> seen = new ArrayList<String>();
		SyncProgressMonitor monitor = new SyncProgressMonitor() {
			@Override
			public void setCurrentFileWorkedBytes(Long bytes) {
				super.setCurrentFileWorkedBytes(bytes);
				// Null counts are skipped, so seen holds only real progress reports.
				if (bytes != null) {
					seen.add(getCurrentFile() + ":" + bytes);
				}
			}
		};
		MedofficeConfig config = config();
		Version remote = latest(config.getRemoteApplicationVersions());
		config.sync(new VersionDiff(config.getApplicationInstalledVersion(), remote, null), config.getApplicationSiteProvider(), monitor);

		// seen is the failure message, so a failure shows every report; "a.txt:5" needs one report
		// of all 5 bytes under a.txt's name.
		assertTrue(seen.toString(), seen.contains("a.txt:5"));
		// The total equals the one 5-byte file, so its bytes were counted once.
		assertEquals(Long.valueOf(5), monitor.getWorkedBytes());
	}

	@Test
	public void canceledMonitorEndsTheSyncAfterTheCurrentFile() throws Exception {
		publish("application", "1.0", "a.txt", "a", "b.txt", "b");
		// Cancels as soon as any file becomes current; the test then expects CancelException with
		// b.txt never written.
		SyncProgressMonitor monitor = new SyncProgressMonitor() {
			@Override
			public void setCurrentFile(String file) {
				super.setCurrentFile(file);
				setCanceled();
			}
		};
		MedofficeConfig config = config();
		try {
			config.installApplication(monitor, latest(config.getRemoteApplicationVersions()));
			fail();
		} catch (CancelException e) {
			assertFalse(new File(app, "b.txt").exists());
		}
	}

	@Test
	public void fileWhoseMd5DoesNotMatchIsRefusedAndDeleted() throws Exception {
		publish("application", "1.0", "a.txt", "a");
		// The served a.txt becomes "tampered", 8 bytes, while the index keeps the md5 of "a" with
		// length 8, so the length matches and only the md5 can refuse it.
		write(new File(site, "application/1.0/a.txt"), "tampered");
		write(new File(site, "application/1.0/index.txt"), "a.txt\n" + Util.computeMd5("a".getBytes(UTF8)) + "\n8\n");
		MedofficeConfig config = config();
		try {
			config.installApplication(new SyncProgressMonitor(), latest(config.getRemoteApplicationVersions()));
			fail();
		} catch (NoMoreDownloadProdiderException e) {
			assertFalse(new File(app, "a.txt").exists());
		}
	}

	@Test
	public void indexPathLeavingTheFolderIsRefused() throws Exception {
		publish("application", "1.0", "a.txt", "a");
		publish("application", "2.0", "a.txt", "a");
		// 2.0's index names a path two folders up, so 2.0 is expected to be dropped and only 1.0
		// listed.
		write(new File(site, "application/2.0/index.txt"), "../../evil.txt\n" + Util.computeMd5("a".getBytes(UTF8)) + "\n1\n");
		List<Version> versions = config().getRemoteApplicationVersions();
		assertEquals(1, versions.size());
		assertEquals("1.0", versions.get(0).name);
	}

	@Test
	public void versionDiffDeletesAndDownloadsOnlyWhatChanged() {
		// a.txt has md5 1 on both sides; b.txt goes from 2 to 3, so the old b.txt is to delete,
		// the new one to download, and a.txt is in neither list.
		Version local = version(resource("a.txt", "1"), resource("b.txt", "2"));
		Version remote = version(resource("a.txt", "1"), resource("b.txt", "3"));
		VersionDiff diff = new VersionDiff(local, remote, null);
		// These lists compare through Resource.equals, which ignores the local file, so the
		// entries match by path, md5 and length.
		assertEquals(Arrays.asList(resource("b.txt", "2")), diff.toDelete);
		assertEquals(Arrays.asList(resource("b.txt", "3")), diff.toDownload);
		assertTrue(new VersionDiff(version(resource("a.txt", "1")), version(resource("a.txt", "1")), null).noDiff());
	}

	private static Resource resource(String path, String md5) {
		Resource r = new Resource(path);
		r.setMd5(md5);
		r.setLength(1);
		r.setFile(new File(path));
		return r;
	}

	private static Version version(Resource... resources) {
		Version v = new Version();
		v.index = new ArrayList<Resource>(Arrays.asList(resources));
		return v;
	}

	@Test
	public void newestConfigurationFolderIsChosenThenFlushed() throws Exception {
		File older = new File(root, "configuration");
		File newer = new File(root, "configuration2");
		older.mkdirs();
		newer.mkdirs();
		// The older folder's time is set to 1,000,000 ms after the epoch, so configuration2 is
		// newer and is expected as the config folder.
		older.setLastModified(1000000L);
		ConfigFileManager manager = config().getConfigFileManager();
		assertEquals(newer.getAbsoluteFile(), manager.getConfigFile().getAbsoluteFile());

		// After flushing, both folders are gone and the manager points back at configuration, even
		// though it no longer exists.
		manager.tryToFlushAllConfigs();
		assertFalse(older.exists());
		assertFalse(newer.exists());
		assertEquals(older.getAbsoluteFile(), manager.getConfigFile().getAbsoluteFile());
	}
}
