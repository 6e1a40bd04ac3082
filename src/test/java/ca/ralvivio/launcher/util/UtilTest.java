/*
 * Checks Util's file helpers on a temporary folder: MD5 as lowercase hex, text saved and read
 * back, recursive listing, search and delete, and unzip.
 */
package ca.ralvivio.launcher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The file rules the installs rest on.
 */
public class UtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * This class does not extend LauncherTestSupport, so it sets a LauncherLogger itself before
	 * each test.
	 */
	@Before
	public void logger() {
		LauncherLogger.setInstance(new LauncherLogger("test"));
	}

	@Test
	public void md5IsLowercaseHexAsInIndexTxt() throws Exception {
		File file = new File(tmp.getRoot(), "abc");
		Util.saveToFile(file, "abc", Charset.forName("US-ASCII"));
		// This is the known MD5 of abc, written as 32 lowercase hex digits; the file form and the
		// byte-array form must agree.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Util.computeMd5(file));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Util.computeMd5("abc".getBytes("US-ASCII")));
	}

	@Test
	public void savedTextReadsBackEqualInNewFolders() {
		File file = new File(tmp.getRoot(), "a/b/medoffice.lang");
		// saveToFile creates the missing a/b folders, and readFile gives null for a file that does
		// not exist.
		Util.saveToFile(file, "1.0", Charset.defaultCharset());
		assertEquals("1.0", Util.readFile(file));
		assertEquals(null, Util.readFile(new File(tmp.getRoot(), "missing")));
	}

	@Test
	public void foldersAreListedFoundAndDeletedWithTheirContent() throws Exception {
		// A folder that does not exist lists as empty rather than failing.
		assertTrue(Util.listFilesFromDirectoryRecursive(new File(tmp.getRoot(), "missing")).isEmpty());
		File folder = tmp.newFolder("app");
		File deep = new File(folder, "plugins/x/medoffice.version");
		Util.saveToFile(deep, "1.0", Charset.defaultCharset());
		assertEquals(1, Util.listFilesFromDirectoryRecursive(folder).size());
		assertEquals(deep, Util.findFileRecursive(folder, "medoffice.version"));
		// deleteDirectory returns true and removes the folder together with its nested plugins/x
		// content.
		assertTrue(Util.deleteDirectory(folder));
		assertFalse(folder.exists());
	}

	@Test
	public void unzipExtractsEveryEntry() throws Exception {
		File zip = new File(tmp.getRoot(), "MedofficeApp.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// A folder entry comes first, then a file under it; unzip must recreate the path and
			// the file's bytes.
			out.putNextEntry(new ZipEntry("Medoffice.app/"));
			out.putNextEntry(new ZipEntry("Medoffice.app/Contents/Resources/script"));
			out.write("__JAVA_CMD__".getBytes("US-ASCII"));
		}
		File folder = tmp.newFolder("root");
		Util.unzip(zip, folder);
		assertEquals("__JAVA_CMD__", Util.readFile(new File(folder, "Medoffice.app/Contents/Resources/script")));
	}
}
