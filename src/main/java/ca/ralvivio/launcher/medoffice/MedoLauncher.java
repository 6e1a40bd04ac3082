/*
 * Starts MED-Office from a command-line entry point that builds the launcher from its arguments
 * and hands control to the inherited main(). The overrides supply the base launcher with its
 * version, logo, MedofficeConfig and three extra command flags. launchApplication first runs
 * preLaunchSetup to delete old files and copy data files into the application folder. On Mac it
 * then checks the Java version. It builds a java command line from OSGi system properties and the
 * Equinox launcher jar, writes it into a temporary shell or batch script and runs that script
 * without waiting for it. The config's properties map is changed in place, so every property it
 * holds ends up as a -D flag.
 */
package ca.ralvivio.launcher.medoffice;

import ca.ralvivio.launcher.core.AbstractLauncher;
import ca.ralvivio.launcher.core.config.IConfig;
import ca.ralvivio.launcher.exception.QuietException;
import ca.ralvivio.launcher.medoffice.config.MedofficeConfig;
import ca.ralvivio.launcher.util.JoinList;
import ca.ralvivio.launcher.util.LauncherLogger;
import ca.ralvivio.launcher.util.StreamGobbler;
import ca.ralvivio.launcher.util.Util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * The MedoLancher is the launcher for the medoffice application. Extends the {@link AbstractLauncher} to replace the
 * methods for this specific licher.
 *
 */
public class MedoLauncher extends AbstractLauncher {

	static final String VERSION = "1.2.3";

	/**
	 * The applciation main methods start here.
	 *
	 * @param args
	 */
	public static void main(String[] args) {
		MedoLauncher launcher = new MedoLauncher(args);
		launcher.main();
	}

	/**
	 * Create a new instance of the launcher
	 *
	 * @param args
	 *            the command line arguments
	 */
	public MedoLauncher(String[] args) {
		super(args);
	}

	/**
	 * Return the fix version of the medoffice launcher
	 */
	@Override
	protected String __initGetLauncherVersion() {
		return VERSION;
	}

	/**
	 * Find the command in the list and call the execute method.
	 */
	@Override
	protected void findCommandsAndExecute() throws Exception {
		// The base class's commands are handled first, then these three flags are looked up in
		// this order.
		super.findCommandsAndExecute();

		findCommandAndExcute("-flush-bin");

		findCommandAndExcute("-update-medo");

		findCommandAndExcute("-update-ofys");
	};

	@Override
	protected ImageIcon __initGetApplicationLogo() {
		try {
			// If loading the bundled logo throws any exception, null is returned instead and
			// startup does not fail.
			return new ImageIcon(ClassLoader.getSystemResource("ca/ralvivio/launcher/medoffice/ressources/logo.png"));
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected IConfig __initNewConfig(String[] args) throws Exception {
		return new MedofficeConfig(args);
	}

	/**
	 * This will launch the application with new process.
	 */
	@Override
	protected void launchApplication() throws Exception {

		// Must run before the command is built: it deletes old files and copies data files into
		// the application folder before the launched process reads them.
		preLaunchSetup();
		IConfig config = getConfig();
		LauncherLogger log = getLogger();

		config.saveLangageFile();
		File rootFolder = config.getRootFolder(); // the current application folder

		log.log("Lancement de Med-Office");
		checkJavaVersion();

		// Each option begins with a space; on systems that are neither Windows nor Mac, options
		// stays empty and no executable name is appended.
		String options = "";

		// Set the icon and name in the mac dock
		String dockIcon = "-Xdock:name=\"" + getApplicationName() + "\" ";
		// The dock icon flag is added only when appIcon.icns exists in the application folder;
		// dockIcon is used only in the Mac branch.
		String icon = config.getApplicationFolder().getAbsolutePath() + "/appIcon.icns";
		if (new File(icon).exists())
			dockIcon += "-Xdock:icon=\"" + icon + "\" ";

		StringBuilder commandBuilder = new StringBuilder(1000);
		if (Util.isWindows()) {
			commandBuilder.append("javaw");
			options += " -Xms256m -Xmx896m";
		} else if (Util.isMac()) {
			log.log(Level.INFO, "IT'S A MAC");
			commandBuilder.append("java");
			options += " -XstartOnFirstThread -Xms256m -Xmx896m -XX:MaxPermSize=256m " + dockIcon
					+ " -Dorg.eclipse.swt.internal.carbon.smallFonts";
		}

		Map<String, String> env = new HashMap<>();
		// Instance, user and shared areas are absolute paths under the root folder, so they do not
		// depend on the working directory.
		env.put("osgi.instance.area", new File(rootFolder, "instance").getAbsolutePath());
		env.put("osgi.configuration.area", config.getConfigFileManager().getConfigFile().getAbsolutePath());

		env.put("osgi.user.area", new File(rootFolder, "user").getAbsolutePath());
		env.put("osgi.sharedConfiguration.area", new File(rootFolder, "shared").getAbsolutePath());
		env.put("eclipse.ee.install.verify", "true");

		env.put("osgi.clean", "true");
		env.put("osgi.bundles",
				"javax.annotation@1:start,javax.annotation-api@1:start,org.eclipse.equinox.ds@2:start,org.eclipse.equinox.event@2:start,org.eclipse.osgi.services@1:start,org.eclipse.osgi.util@1:start,org.apache.felix.scr@1:start,javax.ws.rs.jsr311-api@-1:start,com.sun.jersey.core@1:start,com.sun.jersey.client@1:start,org.eclipse.equinox.common@2:start,org.eclipse.osgi@-1:start,org.eclipse.update.configurator@3:start,org.eclipse.core.runtime@2:start");

		env.put("eclipse.product", "ca.ralvivio.intro.product");
		env.put("osgi.splashPath", "platform:/application/plugins/ca.ralvivio.intro");
		env.put("eclipse.application", "ca.ralvivio.intro.IntroApplication");

		// --------------- SPECIFIC TO MED-OFFICE ----------
		config.getProperties().putAll(env);

		// Always holds exactly one entry, the launcher jar found under the root folder.
		List<String> classpath = new ArrayList<>();

		// Find for the launcher jar and put it into the classpath 
		String launcherJar = Util.findFilePathRecursive(rootFolder, "org.eclipse.equinox.launcher_1.4.0.v20161219-1356.jar");
		classpath.add(launcherJar);

		commandBuilder.append(" ").append(options);

		// This covers the env entries merged into the properties plus any properties already
		// there, and env values replace existing ones with the same key. For example, osgi.clean
		// becomes -Dosgi.clean="true".
		for (Map.Entry<Object, Object> e : config.getProperties().entrySet()) {
			commandBuilder.append(" -D").append(e.getKey()).append("=\"").append(e.getValue()).append("\"");
		}

		commandBuilder.append(" -classpath \"");
		for (String cp : classpath) {
			// Every entry is followed by ';', and the deletion below removes the last one, so
			// "a.jar;" becomes "a.jar". Because the list is never empty here, the deletion never
			// removes the opening quote.
			commandBuilder.append(cp).append(";");
		}
		commandBuilder.deleteCharAt(commandBuilder.length() - 1);
		commandBuilder.append("\" ");

		String launcherClass = "org.eclipse.equinox.launcher.Main";
		commandBuilder.append(" ").append(launcherClass).append(" ");
		commandBuilder.append("-persistState false "); // disable bundle cache saving.
		commandBuilder.append("-clearPersistedState -nosplash");

		// ------------- END SPECIFIC TO MED-OFFICE -------------------------

		String command = commandBuilder.toString();

		log.log(Level.INFO, "----- > LAUNCH MEDOFFICE WITH < ---------");
		log.log(Level.INFO, "applicationDir=" + rootFolder.getAbsolutePath());
		log.log(Level.INFO, "command=" + command);

		// Mac gets a shell script; every other system takes the batch-file branch.
		if (Util.isMac()) {
			if (haveCommand("-build-bat")) {
				// With -build-bat, the bare command, without the cd line, is saved in the root
				// folder as medoffice.sh.
				File bat = new File(rootFolder, "/medoffice.sh");
				Util.saveToFile(bat, command, Charset.defaultCharset());
			}

			File file = File.createTempFile("launch", "sh");
			// The script changes into the root folder first, so relative paths in the launched
			// application resolve there.
			String script = "cd \"" + rootFolder.getAbsolutePath() + "\"\n" + command + "\n";
			Util.saveToFile(file, script, Charset.defaultCharset());
			file.setExecutable(true);
			// The script path is passed as a separate argument to /bin/sh, so spaces in it
			// survive; the process is not awaited.
			Runtime.getRuntime().exec(new String[] { "/bin/sh", file.getAbsolutePath() });
			if (haveCommand("-build-bat")) {
				File fSh = new File(rootFolder, "launch.sh");
				Util.saveToFile(fSh, script, Charset.defaultCharset());
			}
		} else { // If WINDOWS
			// Script files are written in windows-1252 to match the "chcp 1252" code page set at
			// the top of each batch file.
			Charset charset = Charset.forName("windows-1252");
			if (haveCommand("-build-bat")) {
				File bat = new File(rootFolder, "/medoffice.bat");
				command = "chcp 1252 \r\n" + command; // Set the windows code page to support accents in the bat file
				Util.saveToFile(bat, command, charset);
			}

			File file = File.createTempFile("launch", ".bat");
			// Lines are joined with CRLF without trimming. The script sets the code page, changes
			// into the root folder, runs the command and then exits.
			String script = new JoinList("\r\n").setTrim(false).add("chcp 1252").add("cd \"" + rootFolder.getAbsolutePath() + "\"")
					.add(command).add("exit\r\n").toString();
			Util.saveToFile(file, script, charset);
			file.setExecutable(true);
			// Runs the batch file directly by its path and does not wait for it to finish.
			Runtime.getRuntime().exec(file.getAbsolutePath());
		}
		log.log(Level.INFO, "----- > LAUNCH MEDOFFICE WITH < ---------");
	}

	/**
	 * Execute all necessary operation before launching.
	 */
	private void preLaunchSetup() {

		// These paths are under the root folder, not the application folder; a directory is
		// deleted recursively and a file singly.
		List<File> files = new ArrayList<>();
		files.add(new File(getConfig().getRootFolder(), "plugins"));
		files.add(new File(getConfig().getRootFolder(), "appIcon.icns"));
		files.add(new File(getConfig().getRootFolder(), "appIcon.ico"));
		files.add(new File(getConfig().getRootFolder(), "MedofficeApp.zip"));

		for (File file : files) {
			try {
				if (file.exists()) {
					if (file.isDirectory()) {
						Util.deleteDirectory(file);
					} else {
						Util.deleteFile(file);
					}
				}
			} catch (Exception e) {
				// A failed deletion is logged and the loop continues with the next path.
				getLogger().log(Level.SEVERE, "Error trying to delete old architecture plugins folder: file " + file.getAbsolutePath(), e);
			}
		}

		// The four case variants of the database info name are all listed because names can differ
		// only by case. The same seven names are returned by MedofficeConfig as
		// version-synchronizer exceptions.
		List<String> lstFiles = new ArrayList<>(7);
		lstFiles.add("DatabaseInfo.xml");
		lstFiles.add("DatabaseInfos.xml");
		lstFiles.add("databaseInfo.xml");
		lstFiles.add("databaseInfos.xml");
		lstFiles.add("ofys.lang");
		lstFiles.add("medoffice.lang");
		lstFiles.add("urlserver.info");

		// Copy each file from the root folder to the application folder when missing there
		for (String file : lstFiles) {
			File rootFile = new File(getConfig().getRootFolder(), file);
			File appFile = new File(getConfig().getApplicationFolder(), file);
			// A file already present in the application folder is never overwritten, and a file
			// missing from the root folder is skipped.
			if (rootFile.exists() && !appFile.exists()) {
				try {
					Util.copyFile(rootFile, appFile);
				} catch (IOException e) {
					getLogger().log(Level.SEVERE, "Failed to copy file to application folder " + file, e);
				}
			}
		}
	}

	/**
	 * Make sure the current user has the needed java version (java 1.8) to open the program.
	 * @throws Exception
	 */
	private void checkJavaVersion() throws Exception {
		LauncherLogger log = getLogger();
		// Mac only
		if (Util.isMac()) {
			// The check runs only on Mac; on other systems the method returns without checking.
			Process vCheck = Runtime.getRuntime().exec("java -version");
			StreamGobbler sg = new StreamGobbler(vCheck.getInputStream(), vCheck.getErrorStream());
			// run is called directly on this thread, not started as a thread, and the process is
			// awaited before streamInString is read.
			sg.run();
			vCheck.waitFor();

			String versionOutput = sg.streamInString;
			log.log(Level.INFO, "cmd line : java -version: \n" + versionOutput);

			// Matches a quote followed by 1.6 or 1.7. For example, java version "1.7.0_80"
			// contains "1.7 and is rejected, while "1.8.0_202" or "11.0.2" passes, as does output
			// with neither string.
			if (versionOutput.contains("\"1.6") || versionOutput.contains("\"1.7")) { // User requires java 1.8+
				log.log(Level.INFO, "User has a bad version of java and must install java 1.8+");
				JOptionPane.showMessageDialog(null, "Vous devez installer Java 8.\n\nAprès l'installation de Java, relancer MED-Office.");
				// QuietException ends the launch without an error message, since the dialog has
				// already told the user.
				throw new QuietException("This user has to update his Java");
			} else {
				log.log(Level.INFO, "User has a good java version.");
			}
		}
	}

}
