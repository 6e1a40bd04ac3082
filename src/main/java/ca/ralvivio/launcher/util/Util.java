package ca.ralvivio.launcher.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.logging.Level;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Static helpers for the platform, text, files and folders used across the launcher.
 */
public class Util {

	private static final String SUFFIX_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";

	private static final Random RANDOM = new SecureRandom();

	public static boolean isWindows() {
		return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
	}

	public static boolean isMac() {
		return System.getProperty("os.name", "").toLowerCase().startsWith("mac");
	}

	public static boolean isNotBlank(String s) {
		return s != null && s.trim().length() > 0;
	}

	public static String[] splitByLine(String text) {
		return text.split("\r\n|\n|\r");
	}

	/**
	 * The whole text in the default charset, or null when it can't be read.
	 */
	public static String readFile(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()), Charset.defaultCharset());
		} catch (IOException e) {
			LauncherLogger.getInstance().log(Level.WARNING, "Unable to read " + file.getAbsolutePath(), e);
			return null;
		}
	}

	/**
	 * Replaces the file with the text, creating its missing parent folders. A failure is logged.
	 */
	public static void saveToFile(File file, String text, Charset charset) {
		try {
			File parent = file.getAbsoluteFile().getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			Files.write(file.toPath(), text.getBytes(charset));
		} catch (IOException e) {
			LauncherLogger.getInstance().log(Level.WARNING, "Unable to write " + file.getAbsolutePath(), e);
		}
	}

	public static String computeMd5(File file) throws IOException {
		MessageDigest digest = newMd5();
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				digest.update(buffer, 0, read);
			}
		} finally {
			in.close();
		}
		return toHex(digest.digest());
	}

	public static String computeMd5(byte[] data) {
		return toHex(newMd5().digest(data));
	}

	private static MessageDigest newMd5() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	/**
	 * Every file under the folder, at any depth; empty when the folder does not exist.
	 */
	public static List<File> listFilesFromDirectoryRecursive(File folder) {
		List<File> files = new ArrayList<File>();
		File[] children = folder.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					files.addAll(listFilesFromDirectoryRecursive(child));
				} else {
					files.add(child);
				}
			}
		}
		return files;
	}

	/**
	 * The absolute path of every file and folder under the folder.
	 */
	public static List<String> listFileRecursiveFromDirectory(File folder) {
		List<String> paths = new ArrayList<String>();
		File[] children = folder.listFiles();
		if (children != null) {
			for (File child : children) {
				paths.add(child.getAbsolutePath());
				paths.addAll(listFileRecursiveFromDirectory(child));
			}
		}
		return paths;
	}

	/**
	 * The first file of that name under root, at any depth, or null.
	 */
	public static File findFileRecursive(File root, String name) {
		File[] children = root.listFiles();
		if (children != null) {
			for (File child : children) {
				File found = child.isDirectory() ? findFileRecursive(child, name) : (name.equals(child.getName()) ? child : null);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static String findFilePathRecursive(File root, String name) {
		File found = findFileRecursive(root, name);
		return found == null ? null : found.getAbsolutePath();
	}

	/**
	 * Deletes a file, or a folder with all it holds. True when it no longer exists afterwards.
	 */
	public static boolean deleteFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
		return !file.exists();
	}

	public static boolean deleteDirectory(File folder) {
		return deleteFile(folder);
	}

	public static boolean copyFile(File from, File to) throws IOException {
		File parent = to.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return to.exists();
	}

	public static void copyDirectory(File from, File to) throws IOException {
		if (from.isDirectory()) {
			to.mkdirs();
			for (File child : from.listFiles()) {
				copyDirectory(child, new File(to, child.getName()));
			}
		} else {
			copyFile(from, to);
		}
	}

	/**
	 * Extracts every entry of the zip under the folder.
	 */
	public static void unzip(File zip, File folder) throws IOException {
		ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
		try {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File target = new File(folder, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					target.getParentFile().mkdirs();
					Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		} finally {
			in.close();
		}
	}

	public static String randFileSuffix(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(SUFFIX_CHARS.charAt(RANDOM.nextInt(SUFFIX_CHARS.length())));
		}
		return sb.toString();
	}

	/**
	 * One line for the progress dialog: the simple class name and the message.
	 */
	public static String formatException(Exception e) {
		return e.getClass().getSimpleName() + ": " + e.getMessage();
	}

	/**
	 * Thread.sleep with an interruption ignored.
	 */
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Ignore.
		}
	}
}
