/*
 * Handles -know-install by dumping a diagnostic report to the launcher log. The report covers
 * every file under the root folder, JVM memory figures, the Windows task list when running on
 * Windows, and then all Java system properties and environment variables with keys padded to 30
 * characters. After the dump, execute throws NotToSendException.
 */
package ca.ralvivio.launcher.core.config.command;

import ca.ralvivio.launcher.core.config.IConfig;
import ca.ralvivio.launcher.exception.NotToSendException;
import ca.ralvivio.launcher.util.LauncherLogger;
import ca.ralvivio.launcher.util.Util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class KnowInstallCommand extends AbstractCommand {

	public KnowInstallCommand(IConfig config) {
		super(config);
	}

	@Override
	public String getCommandName() {
		return "-know-install";
	}

	@Override
	public int getMaxParameter() {
		return 0;
	}

	@Override
	public boolean isValidParameter(String value) {
		return false;
	}

	@Override
	public void execute() throws Exception {

		LauncherLogger log = LauncherLogger.getInstance();

		log.log(Level.SEVERE, "--Installation information--");

		log.log(Level.INFO, "-----------------------------------------------");
		log.log(Level.INFO, "--  know-install  ---");
		log.log(Level.INFO, "-----------------------------------------------");

		log.log(Level.INFO, "-- List of file in install path --");
		String pathInfo = "";
		// Files are joined with newlines into one string, so the whole list goes out as a single
		// log entry.
		for (String file : Util.listFileRecursiveFromDirectory(getConfig().getRootFolder())) {
			pathInfo += file + "\n";
		}
		log.log(Level.INFO, pathInfo);

		log.log(Level.INFO, "-- JVM memory usage --");
		// Getting the runtime reference from system
		Runtime runtime = Runtime.getRuntime();

		// Print used memory
		NumberFormat format = NumberFormat.getInstance();

		long maxMemory = runtime.maxMemory();
		long allocatedMemory = runtime.totalMemory();
		long freeMemory = runtime.freeMemory();

		// Byte counts are divided by 1024 with integer division, so the logged values are whole
		// KiB rounded down.
		log.log(Level.INFO, "free memory: " + format.format(freeMemory / 1024));
		log.log(Level.INFO, "allocated memory: " + format.format(allocatedMemory / 1024));
		log.log(Level.INFO, "max memory: " + format.format(maxMemory / 1024));
		// Adds the free heap to the part not yet allocated. With 200 MiB free, 512 MiB allocated
		// and a 1024 MiB maximum, this gives 200 + 512 = 712 MiB, logged in KiB.
		log.log(Level.INFO, "total free memory: "
				+ format.format((freeMemory + (maxMemory - allocatedMemory)) / 1024));

		if (Util.isWindows()) {
			log.log(Level.INFO, "-- List active task --");
			try {
				// Runs tasklist.exe from system32 under the folder named by the windir environment
				// variable and logs each line of its output.
				Process p = Runtime.getRuntime().exec(
						System.getenv("windir") + "\\system32\\" + "tasklist.exe");
				BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
				String line;
				while ((line = input.readLine()) != null) {
					log.log(Level.INFO, line);
				}
				input.close();
			} catch (Exception err) {
				err.printStackTrace();
			}
		}

		Map<Object, Object> properties = System.getProperties();
		log.log("--JAVA SYSTEM ENVIRONMENTS KEYS--");
		for (Object key : properties.keySet()) {
			// The key is cast to String, so every system property key must be a String here.
			log.log(regulateStringLength((String) key) + "\t:\t" + properties.get(key));
		}
		log.log("\n\n");

		Map<String, String> env = System.getenv();
		log.log("--SYSTEM ENVIRONMENTS KEYS--");
		for (String key : env.keySet()) {
			log.log(regulateStringLength(key) + "\t:\t" + env.get(key));
		}

		throw new NotToSendException("Command -know-install executed.");
	}

	@Override
	public String getHelpDescription() {
		return "Show environment basic datas and running states.";
	}

	@Override
	public Map<String, String> getHelpParameters() {
		return new HashMap<String, String>();
	}

	private static String regulateStringLength(String orig) {
		return regulateStringLength(orig, 30);
	}

	/**
	 * Pads with trailing spaces up to length. A longer string comes back unchanged, so long keys
	 * push their value column to the right.
	 */
	private static String regulateStringLength(String orig, int length) {

		while (orig.length() < length) {
			orig += " ";
		}
		return orig;
	}
}
