/*
 * Deletes every file ending in ".bin" directly inside a ".medoffice" folder under the user's home
 * directory, as a launcher command that takes no arguments. execute logs a banner and hands off to
 * tryToFlushBinFiles. That method first looks under the user.home property and, on Windows only,
 * retries under the USERPROFILE environment variable. A missing folder only logs a warning, while
 * a failed deletion raises a PopupInformationException once every matching file has been tried.
 */
package ca.ralvivio.launcher.medoffice.config.command;

import ca.ralvivio.launcher.core.config.IConfig;
import ca.ralvivio.launcher.core.config.command.AbstractCommand;
import ca.ralvivio.launcher.exception.PopupInformationException;
import ca.ralvivio.launcher.util.LauncherLogger;
import ca.ralvivio.launcher.util.Util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class FlushBinCommand extends AbstractCommand {

	public FlushBinCommand(final IConfig config) {
		super(config);
	}

	@Override
	public String getCommandName() {
		return "-flush-bin";
	}

	@Override
	public int getMaxParameter() {
		// A maximum of zero parameters, together with isValidParameter always returning false,
		// means this command accepts no arguments.
		return 0;
	}

	@Override
	public boolean isValidParameter(final String e) {
		return false;
	}

	@Override
	public void execute() throws Exception {
		
		LauncherLogger.getInstance().log("  --  FLUSH BIN  --");
		 
		tryToFlushBinFiles();
		
	}
	@Override
	public String getHelpDescription() {
		return "Clean '.bin' file of the '.medoffice' directory.";
	}

	@Override
	public Map<String, String> getHelpParameters() {
		// Returns a new empty map on each call, since there are no parameters to describe.
		return new HashMap<String, String>();
	}
	// -----------------------------------------------------------------------------
	// --- Supprimer les fichiers BIN du répertoire .medoffice
	// -----------------------------------------------------------------------------
	private void tryToFlushBinFiles() throws PopupInformationException {
		
		final LauncherLogger logger = LauncherLogger.getInstance();
		
		logger.log("-- tryToFlushBinFiles --");
		
		File medHome = new File(System.getProperty("user.home"));
		medHome = new File(medHome, ".medoffice");
		
		logger.log("JAVA.HOME DIR TO CHECKED: "+medHome.getAbsolutePath() +" : "+ medHome.exists());
		
		// The USERPROFILE fallback is taken only when the user.home location has no ".medoffice"
		// folder and the OS is Windows; on other systems that case goes straight to the warning
		// below.
		if (!medHome.exists() && Util.isWindows()) {
			medHome = new File(System.getenv().get("USERPROFILE"));
			medHome = new File(medHome, ".medoffice");
			
			logger.log("Not in java.home, we are in windows: try with: "+medHome.getAbsolutePath() +" : "+ medHome.exists());
		}
		if (!medHome.exists()) {
			logger.log(Level.WARNING, "Dossier '.medoffice' introuvable.");
			return;
		}

		// Starts true and is ANDed with each delete result, so one failure makes it false while
		// the loop still tries the remaining files; with no matching files it stays true and
		// nothing is thrown.
		boolean haveBeenDelete = true;
		final File files[] = medHome.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(final File dir, final String name) {
				// The match is case-sensitive, so a file named "x.BIN" is kept.
				return name != null && name.endsWith(".bin");
			}
		});

		for (final File f : files) {
			final boolean del = f.delete();
			logger.log("Try to delete "+f.getAbsolutePath() +" : " + del);
			haveBeenDelete = haveBeenDelete && del;
		}
		if (!haveBeenDelete) {
			throw new PopupInformationException("L'installateur n'est pas parvenu à supprimer les fichier '*.bin' du dossier '.medoffice' pour compléter"
					+ " la mise-à-jour.  Il se pourrait que vous rencontriez des problèmes en utilisant Med-Office.  Contactez-nous pour tout problème."
					+ "\n\n" + "Vous pouvez relancer Med-Office.");
		}
	}
}
