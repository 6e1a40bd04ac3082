/*
 * Tracks the subdirectories of an install folder whose names start with "configuration" and picks
 * the one the application should use, stored in configFileName as a path relative to that folder.
 * setConfigPropFromFoundFiles scans the folder and points configFileName at the most recently
 * modified match. The flush methods then delete folders from that same list. The list is filled
 * only by that scan, so the count, log and flush methods see nothing until it has run, and running
 * it twice adds each folder again.
 */
package ca.ralvivio.launcher.core.config;

import ca.ralvivio.launcher.util.LauncherLogger;
import ca.ralvivio.launcher.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;

public class ConfigFileManager {

	private ArrayList<File> configFiles = new ArrayList<File>();
	private File installFile;
	public String configFileName;
	
	public ConfigFileManager(File f) {
		this.installFile = f;
		this.configFileName = "/configuration";
	}
	
	private void findConfigFiles() {
		File[] files = installFile.listFiles();
		if(files != null) {
			for(File f : files) {
				// Plain files with the prefix are ignored. listFiles returns null when installFile
				// is not a readable directory, which leaves the list unchanged.
				if(f.isDirectory() && f.getName().startsWith("configuration")) {
					configFiles.add(f);
				}
			}
		}
	}
	
	public File getConfigFile() {
		return new File(installFile, this.configFileName);
	}
	
	public void setConfigPropFromFoundFiles() {
		findConfigFiles();
		File f = getMostRecentConfigFolder();
		if(f != null) {
			this.configFileName = "/" + f.getName();
		}
	}
	
	private File getMostRecentConfigFolder() {
		File f = null;
		for(File ff : configFiles) {
			// Strict less-than keeps the earlier-listed folder when two modification times tie; an
			// empty list yields null.
			if(f == null || f.lastModified() < ff.lastModified()) {
				f = ff;
			}
		}
		
		return f;
	}

	public int getNumberOfFile() {
		return configFiles.size();
	}
	
	public void tryToFlushAllConfigs() throws Exception {
		boolean allDelete = true;
		for(File ff : configFiles) {
			boolean delF = Util.deleteDirectory(ff);
			LauncherLogger.getInstance().log(Level.INFO, "Try to delete config file '" + ff.getName() + "' : " + delF );
			allDelete = allDelete && delF;
		}
		if(allDelete) {
			this.configFileName = "/configuration";
		}
		else {
			// If any folder survives, the name gets a suffix from Util.randFileSuffix(5) instead
			// of going back to the plain /configuration path.
			this.configFileName = "/configuration" + Util.randFileSuffix(5);
		}
	}
	
	public void tryToFlushAllConfigsButNotLast() throws Exception {
		File f = getMostRecentConfigFolder();
		boolean allDelete = true;
		for(File ff : configFiles) {
			// Comparing references works because f comes from the same list. The most recent
			// folder is kept, and with an empty list nothing runs.
			if(ff != f) {
				boolean delF = Util.deleteDirectory(ff);
				LauncherLogger.getInstance().log(Level.INFO, "Try to delete config file '" + ff.getName() + "' : " + delF );
				allDelete = allDelete && delF;
			}
		}
		if(!allDelete) {
			LauncherLogger.getInstance().log(Level.SEVERE, new Exception("Unable to delete old unused folder"));
		}
	}

	public void logConfigFiles() {
		LauncherLogger.getInstance().log(Level.INFO, "List of the application config folders:");
		for(File ff : configFiles) {
			LauncherLogger.getInstance().log(Level.INFO, "\t-" + ff.getName());
		}
	}
}
