/*
 * Supplies the fixed names that AbstractConfig's init hooks ask for: root folder "medoffice",
 * application and launcher folders, language and version files, launcher jar, Mac app and zip, and
 * the classpath location of the bundled properties file. It registers FlushBinCommand after the
 * base commands. It also returns the application-folder data files that serve as
 * version-synchronizer exceptions; these are the same seven names MedoLauncher copies from the
 * root folder before launch.
 */
package ca.ralvivio.launcher.medoffice.config;

import ca.ralvivio.launcher.core.config.AbstractConfig;
import ca.ralvivio.launcher.core.config.command.AbstractCommand;
import ca.ralvivio.launcher.medoffice.config.command.FlushBinCommand;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MedofficeConfig extends AbstractConfig {

	public static final String CONFIG_FILE = "ca/ralvivio/launcher/medoffice/ressources/config.properties";

	/**
	 * Constructor needed to set the args value.
	 * 
	 * @param args
	 *            the command line arguments
	 * @throws Exception
	 */
	public MedofficeConfig(String[] args) throws Exception {
		super(args);
	}
	
	/* (non-Javadoc)
	 * Add the flush bin command to the launcher
	 */
	@Override
	protected void __initSetCommandRegister(List<AbstractCommand> commandsRegister) {
		// The base commands are registered first, so FlushBinCommand is appended after them rather
		// than replacing them; passing this lets the command use this config.
		super.__initSetCommandRegister(commandsRegister);
		commandsRegister.add(new FlushBinCommand(this));
	}

	// @formatter:off
	@Override
	protected String __initGetRootFolderName() {			return "medoffice";							}
	@Override
	protected String __initGetApplicationFolderName() {		return "application";						}
	@Override
	protected String __initGetApplicationLanguageFileName() {return "medoffice.lang";					}
	@Override
	protected String __initGetApplicationName() {			return "MED-Office";						}
	@Override
	protected String __initGetConfigFileClassPath() {		return CONFIG_FILE;							}
	@Override
	protected String __initGetApplicationVersionFileName() {return "medoffice.version";					}
	@Override
	protected String __initGetLauncherFolderName() {		return "launcher";							}
	@Override
	protected String __initGetLauncherVersionFileName() {	return "launcher.version";					}
	@Override
	protected String __initGetLauncherJarName() {			return "MedoLauncher.jar";					}
	@Override
	protected String __initGetApplicationMacAppZipFile() {	return "MedofficeApp.zip";					}
	@Override
	protected String __initGetApplicationMacApp() {			return "Medoffice.app";						}
	/**
	 * Returns the same "MED-Office" constant as the init hook.
	 */
	@Override
	public String getApplicationName() {					return __initGetApplicationName();			}
	/**
	 * Resolves to MedoLauncher.jar inside the launcher folder.
	 */
	@Override
	public File getLauncherJarFile() {						return new File(getLauncherFolder(), __initGetLauncherJarName());}
	// @formatter:on

	// ADDITIONS TO ABSTRACT CONFIG
	@Override
	protected List<File> __initGetVersionSynchronizerExceptions() {
		// A new list is built on each call, with paths resolved against the current application
		// folder.
		List<File> files = new ArrayList<>();
		files.add(new File(getApplicationFolder(), "databaseInfo.xml"));
		files.add(new File(getApplicationFolder(), "databaseInfos.xml"));
		files.add(new File(getApplicationFolder(), "DatabaseInfo.xml"));
		files.add(new File(getApplicationFolder(), "DatabaseInfos.xml"));
		files.add(new File(getApplicationFolder(), "ofys.lang"));
		files.add(new File(getApplicationFolder(), "medoffice.lang"));
		files.add(new File(getApplicationFolder(), "urlserver.info"));
		return files;
	}
}
