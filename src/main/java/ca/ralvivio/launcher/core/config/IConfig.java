/*
 * Declares what a launcher configuration provides: its install, application, launcher and update
 * folders, installed and remote versions, installing the application or the launcher, and applying
 * a VersionDiff from a SiteProvider while reporting to a SyncProgressMonitor. The remote lookups
 * declare NoMoreDownloadProdiderException and PopupInformationWithQuestionException, while the
 * installed-version readers and the install and sync methods declare plain Exception.
 */
package ca.ralvivio.launcher.core.config;

import ca.ralvivio.launcher.core.config.command.AbstractCommand;
import ca.ralvivio.launcher.download.SiteProvider;
import ca.ralvivio.launcher.exception.NoMoreDownloadProdiderException;
import ca.ralvivio.launcher.exception.PopupInformationWithQuestionException;
import ca.ralvivio.launcher.util.SyncProgressMonitor;

import java.io.File;
import java.util.List;
import java.util.Properties;

public interface IConfig {


	public File getInstallFolder();
	
	public File getRootFolder();
	
	public File getApplicationFolder();
	
	public File getLauncherFolder();
	
	public File getLauncherJarFile();
	
	public File getUpdateFolder();
	
	public File getOldUpdateFolder();
	
	public String getApplicationName();
	
	public Properties getProperties();

	public void createShortCut() throws Exception;
	
	public List<AbstractCommand> getCommandsRegister();
	
	public AbstractCommand getCommand(String name);
	
	public void setUpdateCommand(boolean isUpdateCommand);
	
	public boolean isUpdateCommand();
	
	public void saveLangageFile();
	
	public boolean isApplicationInstallThere(File f);
	
	public boolean isLauncherInstallThere(File f);
	
	/**
	 * Each returned Version carries a Resource index, the list that VersionDiff sorts and
	 * compares.
	 */
	public List<Version> getRemoteApplicationVersions() throws NoMoreDownloadProdiderException, PopupInformationWithQuestionException;
	
	public List<Version> getRemoteLauncherVersions() throws NoMoreDownloadProdiderException, PopupInformationWithQuestionException ;
	
	public Version getLauncherRemoteVersion() throws NoMoreDownloadProdiderException, PopupInformationWithQuestionException;

	public Version getLauncherTempInstalledVersion() throws Exception;

	public Version getLauncherInstalledVersion() throws Exception;
	
	public String readInstalledLauncherDotVersion();
	
	public String readInstalledApplicationDotVersion();
	
	public void installApplication(SyncProgressMonitor monitor, Version version) throws Exception;
	
	public void installLauncher(SyncProgressMonitor monitor, Version remoteTo) throws Exception;
	
	public SiteProvider getLauncherSiteProvider();
	
	public SiteProvider getApplicationSiteProvider();
	
	/**
	 * Takes the same diff and provider types that VersionSynchronizer needs through its
	 * constructor and setSiteProvider.
	 */
	public void sync(VersionDiff fileDiff, SiteProvider siteProvider, SyncProgressMonitor monitor) throws Exception;

	public Version getApplicationInstalledVersion() throws Exception;

	public ConfigFileManager getConfigFileManager();

	public boolean isFolderHasRight(File f);
	
	/**
	 * Returns files of the same element type that VersionDiff accepts as filesNotToChange and
	 * VersionSynchronizer as localFilesNotToSync.
	 */
	public List<File> getVersionSynchronizerExceptions();
}
