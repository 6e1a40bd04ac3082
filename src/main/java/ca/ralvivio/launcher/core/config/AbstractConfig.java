/*
 * Builds the launcher's runtime configuration from command-line arguments, a properties resource
 * on the classpath, optional proxy and relay files, and names supplied by a subclass; it then
 * serves installed and remote version indexes and drives installs. The constructor registers the
 * known commands, parses the arguments against them, and runs finishInit. finishInit runs a fixed
 * sequence of steps that fill the folder fields, the shared applicationProperties map and the two
 * SiteProvider instances. Later calls rely on those fields and on lazily cached Version fields,
 * and an install clears the matching cache. The __initGet methods are called from this
 * constructor, so they run before any subclass field initializer.
 */
package ca.ralvivio.launcher.core.config;

import ca.ralvivio.launcher.core.config.command.AbstractCommand;
import ca.ralvivio.launcher.core.config.command.BuildBatCommand;
import ca.ralvivio.launcher.core.config.command.BuildProxyCommand;
import ca.ralvivio.launcher.core.config.command.ChangeLanguageCommand;
import ca.ralvivio.launcher.core.config.command.CheckVersionCommand;
import ca.ralvivio.launcher.core.config.command.CheckVersionRetroCommand;
import ca.ralvivio.launcher.core.config.command.CreateShortCutCommand;
import ca.ralvivio.launcher.core.config.command.HelpCommand;
import ca.ralvivio.launcher.core.config.command.KnowInstallCommand;
import ca.ralvivio.launcher.core.config.command.NeedNormalStreamCommand;
import ca.ralvivio.launcher.core.config.command.NoFlushCommand;
import ca.ralvivio.launcher.core.config.command.NoShortCutCommand;
import ca.ralvivio.launcher.core.config.command.ShortHelpCommand;
import ca.ralvivio.launcher.core.config.command.SkipValidationCommand;
import ca.ralvivio.launcher.core.config.command.UpdateCommand;
import ca.ralvivio.launcher.core.config.command.UpdateLauncherCommand;
import ca.ralvivio.launcher.core.config.command.UpdateLauncherRetroCommand;
import ca.ralvivio.launcher.core.config.command.WaitCommand;
import ca.ralvivio.launcher.download.DownloadSite;
import ca.ralvivio.launcher.download.MultiSiteResourceDownload;
import ca.ralvivio.launcher.download.Resource;
import ca.ralvivio.launcher.download.SiteProvider;
import ca.ralvivio.launcher.download.StringDownload;
import ca.ralvivio.launcher.download.UrlUtil;
import ca.ralvivio.launcher.exception.NoMoreDownloadProdiderException;
import ca.ralvivio.launcher.exception.NotToSendException;
import ca.ralvivio.launcher.exception.PopupInformationException;
import ca.ralvivio.launcher.exception.PopupInformationWithQuestionException;
import ca.ralvivio.launcher.util.LauncherLogger;
import ca.ralvivio.launcher.util.SyncProgressMonitor;
import ca.ralvivio.launcher.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.logging.Level;

import javax.swing.JOptionPane;

public abstract class AbstractConfig implements IConfig
{

   /**
    * Every command the parser can recognise. listCommands scans this list in order and takes the
    * first entry whose name equals an argument, so a duplicate name registered later is never
    * matched. Subclasses may edit it in __initSetCommandRegister before parsing starts.
    */
   private List<AbstractCommand> commandsRegister = new ArrayList<AbstractCommand>();

   /**
    * Commands actually given on the command line, in argument order, each already holding its
    * parameters. Entries are the same instances as in commandsRegister, so a command given twice
    * appears twice but keeps only the parameters set by its last occurrence.
    */
   private List<AbstractCommand> commands;

   /**
    * Merged launch settings: the classpath resource first, then any active relay overrides, plus
    * osgi.nl for the language. initProvider removes the two download-site keys once it has read
    * them.
    */
   private Properties applicationProperties;

   /**
    * Created only when proxy.prop exists under rootFolder, otherwise it stays null.
    */
   private Properties proxyProperties;

   /**
    * Base folder picked by initInstallFolder; rootFolder and every folder below are derived from
    * it in finishInit.
    */
   private File installFolder;

   private File rootFolder;

   private File applicationFolder;

   /**
    * Fixed as the "launcher" subfolder of rootFolder, while isLauncherInstallThere builds its path
    * from __initGetLauncherFolderName instead.
    */
   private File launcherFolder;

   /**
    * The "temp" subfolder, rescanned on each call to getLauncherTempInstalledVersion.
    */
   private File updateFolder;

   private File oldUpdateFolder;

   /**
    * Built from the semicolon list in application.download; used by installApplication and
    * getRemoteApplicationVersions.
    */
   private SiteProvider applicationSiteProvider;

   /**
    * Built from the semicolon list in launcher.download; used by the launcher version lookups and
    * installLauncher.
    */
   private SiteProvider launcherSiteProvider;

   private ConfigFileManager configFileManager;

   private boolean updateCommand;

   /**
    * Lazy caches: filled on first request and reset to null by installLauncher or
    * installApplication, so the next read rescans the disk.
    */
   private Version launcherInstalledVersion;

   private Version applicationInstalledVersion;

   /**
    * Remote caches stay null when a download fails, so a later call retries the download.
    */
   private List<Version> launcherRemoteVersions;

   private List<Version> applicationRemoteVersions;

   /**
    * Filled by its own fetch of versions.txt and not taken from launcherRemoteVersions, so the two
    * can come from separate downloads.
    */
   private Version launcherRemoteVersion;

   /**
    * Steps run in a fixed order: register, let the subclass adjust the registry, create the
    * parsed-command list and the properties map, parse, then finishInit, which logs the parsed
    * commands and therefore needs listCommands to have run.
    */
   public AbstractConfig(String[] args) throws Exception
   {
      commandsRegister.add(new HelpCommand(this));
      commandsRegister.add(new ShortHelpCommand(this));
      commandsRegister.add(new ChangeLanguageCommand(this));
      commandsRegister.add(new BuildBatCommand(this));
      commandsRegister.add(new BuildProxyCommand(this));
      commandsRegister.add(new CreateShortCutCommand(this));
      commandsRegister.add(new KnowInstallCommand(this));
      commandsRegister.add(new CheckVersionCommand(this));
      commandsRegister.add(new CheckVersionRetroCommand(this));
      commandsRegister.add(new WaitCommand(this));
      commandsRegister.add(new UpdateLauncherCommand(this));
      commandsRegister.add(new UpdateLauncherRetroCommand(this));
      commandsRegister.add(new NoFlushCommand(this));
      commandsRegister.add(new NeedNormalStreamCommand(this));
      commandsRegister.add(new SkipValidationCommand(this));
      commandsRegister.add(new NoShortCutCommand(this));
      commandsRegister.add(new UpdateCommand(this));

      // Runs before commands and applicationProperties are created, so an override that reads them
      // through this object sees null.
      __initSetCommandRegister(commandsRegister);

      commands = new ArrayList<AbstractCommand>();
      applicationProperties = new Properties();
      listCommands(args);
      finishInit();
   }

   protected abstract String __initGetApplicationName();

   protected abstract String __initGetRootFolderName();

   protected abstract String __initGetApplicationFolderName();

   protected abstract String __initGetLauncherFolderName();

   protected abstract String __initGetApplicationLanguageFileName();

   protected abstract String __initGetConfigFileClassPath();

   protected abstract String __initGetApplicationVersionFileName();

   protected abstract String __initGetLauncherVersionFileName();

   protected abstract String __initGetLauncherJarName();

   protected abstract String __initGetApplicationMacAppZipFile();

   protected abstract String __initGetApplicationMacApp();

   protected abstract List<File> __initGetVersionSynchronizerExceptions();

   /**
    * Calls the subclass each time with no caching; the same list is passed to VersionDiff and to
    * the synchronizer's local exclusions.
    */
   public List<File> getVersionSynchronizerExceptions()
   {
      return __initGetVersionSynchronizerExceptions();
   }

   /**
    * Default leaves the registry unchanged; overrides may add, remove or reorder commands.
    */
   protected void __initSetCommandRegister(List<AbstractCommand> commandRegister)
   {

   }

   private void finishInit() throws Exception
   {
      // The logger is initialised first so that every later step, including the command dump
      // below, can write to it.
      LauncherLogger.getInstance().init();
      LauncherLogger.getInstance().log("---- Parameter used for the launcher ----");
      for (AbstractCommand ac : commands)
      {
         LauncherLogger.getInstance().log(ac.toString());
      }
      // The classpath config must load before initInstallFolder, because the gmf-install key that
      // selects the install mode is read from applicationProperties.
      initGeneralConfig();
      initInstallFolder();
      // These paths depend on installFolder; initProxyInfo and initLanguage read rootFolder, so
      // they must come after this block.
      rootFolder = new File(installFolder, __initGetRootFolderName());
      applicationFolder = new File(rootFolder, __initGetApplicationFolderName());
      launcherFolder = new File(rootFolder, "launcher");
      updateFolder = new File(rootFolder, "temp");
      oldUpdateFolder = new File(rootFolder, "update");
      initProxyInfo();
      // Proxy system properties are set before this step, and the trust store is configured before
      // the first remote read in initGeneralConfigWithDistantURL.
      UrlUtil.configureHttpsTrustStore();
      initLanguage();
      // Relay properties may replace application.download and launcher.download, so the providers
      // are built only after the relay step.
      initGeneralConfigWithDistantURL();
      initProvider();
      // The config file manager works under rootFolder; it must exist before installApplication
      // calls tryToFlushAllConfigs.
      configFileManager = new ConfigFileManager(rootFolder);
      configFileManager.setConfigPropFromFoundFiles();
      configFileManager.logConfigFiles();
   }

   /**
    * Each key holds a semicolon-separated list of sites kept in written order; for example "a;b"
    * gives two DownloadSite entries, a before b. A missing key makes getProperty return null, and
    * split then throws NullPointerException, which aborts construction.
    */
   private void initProvider() throws Exception
   {
      LauncherLogger.getInstance().log("Init download site providers...");
      // Application download sites
      String[] ops = applicationProperties.getProperty("application.download").split(";");
      // Once removed, the raw list no longer appears in getProperties; only the provider keeps it.
      applicationProperties.remove("application.download");
      List<DownloadSite> ds = new ArrayList<DownloadSite>();
      for (String op : ops)
      {
         ds.add(new DownloadSite(op));
         LauncherLogger.getInstance().log("  application site: " + op);
      }
      applicationSiteProvider = new SiteProvider(ds);
      // Launcher download sites
      ops = applicationProperties.getProperty("launcher.download").split(";");
      applicationProperties.remove("launcher.download");
      ds = new ArrayList<DownloadSite>();
      for (String op : ops)
      {
         ds.add(new DownloadSite(op));
         LauncherLogger.getInstance().log("  Launcher site: " + op);
      }
      launcherSiteProvider = new SiteProvider(ds);
   }

   /**
    * The whole content of the language file becomes the language code, and "fr_ca" is used when
    * the file is absent. The value is stored as osgi.nl, which saveLangageFile later compares
    * against the file.
    */
   private void initLanguage()
   {
      // Language initialization
      File lgFile = new File(rootFolder, __initGetApplicationLanguageFileName());
      String lg = "fr_ca";
      if (lgFile.exists())
      {
         lg = Util.readFile(lgFile);
      }
      applicationProperties.put("osgi.nl", lg);
      LauncherLogger.getInstance().log("->Choosen langage: " + lg);
   }

   /**
    * When proxy.prop exists, every entry is kept in proxyProperties, and each non-blank entry is
    * also set as a JVM system property so that later network connections in this process see it.
    * Without the file nothing is changed.
    */
   private void initProxyInfo() throws Exception
   {
      // Proxy initialization
      File proxyFile = new File(rootFolder, "proxy.prop");
      LauncherLogger.getInstance().log("->Check for proxy... (" + proxyFile.getAbsolutePath() + ")");
      if (proxyFile.exists())
      {
         proxyProperties = new Properties();
         LauncherLogger.getInstance()
            .log(
            "\tProxy exist : loading applicationProperties.  If nothing happen after, remove the proxy file.");
         Properties p = new Properties();
         InputStream stream = new FileInputStream(proxyFile);
         p.load(stream);
         stream.close();
         proxyProperties.putAll(p);
         for (Entry<Object, Object> entry : p.entrySet())
         {
            // A blank value is skipped, so an empty line in the file cannot set a system property
            // to whitespace; Properties.load always yields String keys and values, so the casts
            // hold.
            if (entry.getValue() != null && ((String) entry.getValue()).trim().length() > 0)
            {
               System.setProperty((String) entry.getKey(), (String) entry.getValue());
            }
         }
         for (Entry<Object, Object> entry : p.entrySet())
         {
            LauncherLogger.getInstance().log("  -" + entry.getKey() + "\t:\t" + entry.getValue());
         }
      }
   }

   /**
    * There are two modes. When gmf-install is present, a fixed folder on the C drive is used, and
    * the user may be asked to create it. Otherwise the user's home is tried first, then on Windows
    * the USERPROFILE folder. Every outcome either assigns a folder that passed isFolderHasRight or
    * throws PopupInformationException.
    */
   private void initInstallFolder() throws Exception
   {
      String applicationName = __initGetApplicationName();
      LauncherLogger.getInstance().log("Init Install Folder");
      if (applicationProperties.containsKey("gmf-install"))
      {
         LauncherLogger.getInstance().log("It's a gmf install.");
         // Fixed base folder for this mode, whatever the current user or home folder is.
         File f = new File("C://infodata/");
         // When no installed version file is found here, the folder may still need creating;
         // declining only logs a message, and the rights check below then throws, because a
         // missing folder fails isFolderHasRight.
         if (!isApplicationInstallThere(f))
         {
            LauncherLogger.getInstance().log(applicationName + " is not install gmf in : " + f + ".");
            LauncherLogger.getInstance().log("Is " + f + " base folder exist?");
            if (!f.exists())
            {
               LauncherLogger.getInstance().log("No he don't: ask user if he want to create the folder:");
               int response = JOptionPane
                  .showConfirmDialog(
                     null,
                     applicationName
                        + " n'est présentement pas installé et désire créer le dossier C://Infodata/ pour poursuivre.\n\nVoulez-vous permettre à "
                        + applicationName + " de créer le dossier?");
               System.out.println("REPONSE: " + response);
               // Any answer other than yes, including closing the dialog, goes to the else branch
               // and leads to the rights failure below.
               if (response == JOptionPane.YES_OPTION)
               {
                  LauncherLogger.getInstance().log("User want launcher to create the folder.");
                  // mkdir creates only the last path element, so success is judged by checking
                  // that the folder exists afterwards.
                  f.mkdir();
                  if (!f.exists())
                  {
                     LauncherLogger.getInstance().log(Level.SEVERE, "failed to create folder " + f);
                     throw new PopupInformationException(
                        "Vous avez lancé "
                           + applicationName
                           + " en mode 'GMF' et demandé à "
                           + __initGetApplicationName()
                           + " de créer le dossier "
                           + f
                           + ".  Cette opération a échoué.  Vous devez avoir les droit d'écriture/lecture/modification sur le dossier 'C://infodata/' .  Veuillez contacter votre CSA.");
                  }
                  LauncherLogger.getInstance().log("Launcher has created " + f + " successful!");
               }
               else
               {
                  LauncherLogger.getInstance().log(Level.WARNING,
                     "User don't want to create the folder. It will throw an error.");
               }
            }
            else
            {
               LauncherLogger.getInstance().log("Yes, he exist!");
            }
            // The rights probe writes, reads back and deletes a file, so passing it proves the
            // folder is usable and not just present.
            if (!isFolderHasRight(f))
            {
               throw new PopupInformationException(
                  "Vous avez lancé "
                     + applicationName
                     + "en mode 'GMF'.  Cette opération a échoué.  Vous devez avoir les droits d'écriture/lecture/modification sur le dossier 'C://infodata/' .  Veuillez contacter votre CSA.");
            }
            installFolder = f;
         }
         else
         {
            LauncherLogger.getInstance().log(applicationName + " is install.");
            if (!isFolderHasRight(f))
            {
               throw new PopupInformationException(
                  applicationName
                     + " est installé dans "
                     + f
                     + " mais ne possède pas les droits suffisants pour se lancer correctement. Corrigez ce problème et relancez "
                     + applicationName + ".");
            }
            installFolder = f;
         }
      }
      else
      {
         LauncherLogger.getInstance().log("It's a normal (user profile) install.");
         String homePath = System.getProperty("user.home");
         // canBeJH means the home folder is writable but holds no install yet; it is stored now
         // and decided later, after the Windows check.
         boolean canBeJH = false;
         File homeApplicationFile = new File(homePath);
         if (isApplicationInstallThere(homeApplicationFile))
         {
            LauncherLogger.getInstance().log(applicationName + " is install.");
            if (!isFolderHasRight(homeApplicationFile))
            {
               throw new PopupInformationException(
                  applicationName
                     + " est installé dans "
                     + homeApplicationFile
                     + " mais ne possède pas les droits suffisant pour se lancer correctement.  Corrigez ce problème et relancez "
                     + applicationName + ".");
            }
            installFolder = homeApplicationFile;
         }
         else
         {
            LauncherLogger.getInstance().log(applicationName + " is not install.");
            if (isFolderHasRight(homeApplicationFile))
            {
               LauncherLogger.getInstance().log("K");
               canBeJH = true;
            }
         }
         boolean canBeWH = false;
         File wApplicationFile = null;
         // The USERPROFILE folder is checked only when home has no install. An install found there
         // wins over a writable but empty home. An empty but writable USERPROFILE is considered
         // only when home is not writable.
         if (installFolder == null && Util.isWindows())
         {
            LauncherLogger.getInstance().log("On windows, check for the other home file.");
            // System.getenv returns null for an unset variable, and new File(null) then throws
            // NullPointerException.
            wApplicationFile = new File(System.getenv().get("USERPROFILE"));
            if (isApplicationInstallThere(wApplicationFile))
            {
               LauncherLogger.getInstance().log(applicationName + " is install.");
               if (!wApplicationFile.exists() || !isFolderHasRight(wApplicationFile))
               {
                  throw new PopupInformationException(
                     applicationName
                        + " est installé dans "
                        + wApplicationFile
                        + " mais ne possède pas les droits suffisant pour se lancer correctement.  Corrigez ce problème et relancez "
                        + applicationName + ".");
               }
               installFolder = wApplicationFile;
            }
            else if (!canBeJH)
            {
               LauncherLogger.getInstance().log(applicationName + " is not install.");
               if (wApplicationFile.exists() && isFolderHasRight(wApplicationFile))
               {
                  canBeWH = true;
               }
            }
         }
         // Picks a fresh install location. If home is writable, home is used; if home is not
         // writable and USERPROFILE is, USERPROFILE is used. If neither is writable, the popup
         // lists both paths. The second path is omitted only off Windows, where wApplicationFile
         // stays null.
         if (installFolder == null)
         {
            LauncherLogger.getInstance().log(
               applicationName
                  + " is definitively not install, so we gonna look what is the best way to install.");
            if (canBeJH)
            {
               installFolder = homeApplicationFile;
            }
            else if (canBeWH)
            {
               installFolder = wApplicationFile;
            }
            else
            {
               throw new PopupInformationException("Vous avez tentez de lancer "
                  + applicationName
                  + " dans votre répertoire utilisateur ("
                  + homeApplicationFile.getAbsolutePath()
                  + (wApplicationFile == null ? "" : (", " + wApplicationFile.getAbsolutePath()))
                  + ").  Vous devez avoir les droit d'écriture/lecture/modification sur votre dossier.  Veuillez contacter votre CSA. ");
            }
         }
      }
      if (!installFolder.exists())
      {
         LauncherLogger.getInstance().log(
            "Install folder '" + installFolder.getAbsolutePath() + "' doesn't exist. We gonna create it.");
         installFolder.mkdirs();
      }
      LauncherLogger.getInstance().log(
         "Dossier d'installation : " + installFolder.getAbsolutePath() + " : " + installFolder.isDirectory());

   }

   /**
    * Returns true only when the folder exists, is a directory, accepts a write of "test" to
    * accesTestFile, returns that exact text on read-back, and lets the file be deleted. The probe
    * file stays behind when the read-back or the delete fails.
    */
   public boolean isFolderHasRight(File folder)
   {
      if (folder.exists() && folder.isDirectory())
      {
         File fTest = new File(folder, "accesTestFile");
         Util.saveToFile(fTest, "test", Charset.defaultCharset());
         if (fTest.exists())
         {
            String tt = Util.readFile(fTest);
            if ("test".equals(tt))
            {
               fTest.delete();
               if (!fTest.exists())
               {
                  return true;
               }
            }
         }
      }
      return false;
   }

   /**
    * An install is detected solely by the application version file under root and application
    * folders. Local variables shadow the fields, so any candidate base folder can be tested; this
    * is why it works during initInstallFolder, before the fields are set.
    */
   public boolean isApplicationInstallThere(File pInstallFolder)
   {
      File rootFolder = new File(pInstallFolder, __initGetRootFolderName());
      File applicationFolder = new File(rootFolder, __initGetApplicationFolderName());
      File versionAppFile = new File(applicationFolder, __initGetApplicationVersionFileName());
      LauncherLogger.getInstance().log(
         "Is " + __initGetApplicationName() + " installed here? " + versionAppFile.exists() + " : "
            + versionAppFile.getAbsolutePath());
      return versionAppFile.exists();
   }

   /**
    * Same test as isApplicationInstallThere, but for the launcher's version file under the folder
    * named by __initGetLauncherFolderName.
    */
   public boolean isLauncherInstallThere(File pInstallFolder)
   {
      File rootFolder = new File(pInstallFolder, __initGetRootFolderName());
      File launcherFolder = new File(rootFolder, __initGetLauncherFolderName());
      File versionLauncherFile = new File(launcherFolder, __initGetLauncherVersionFileName());
      LauncherLogger.getInstance().log(
         "Is " + __initGetLauncherJarName() + " installed here? " + versionLauncherFile.exists() + " : "
            + versionLauncherFile.getAbsolutePath());
      return versionLauncherFile.exists();
   }

   /**
    * Searches only the commands given on the command line, not the registry. It returns the first
    * with an exactly equal name, or null when that command was not passed.
    */
   public AbstractCommand getCommand(String command)
   {
      for (AbstractCommand ac : commands)
      {
         if (ac.getCommandName().equals(command))
         {
            return ac;
         }
      }
      return null;
   }

   /**
    * Loads the properties resource from the classpath into the still-empty applicationProperties
    * map. If the resource is missing, getResourceAsStream returns null and Properties.load throws
    * NullPointerException.
    */
   private void initGeneralConfig() throws Exception
   {
      LauncherLogger.getInstance().log("---- Init application launch config ----");
      Properties p = new Properties();
      InputStream stream = getClass().getClassLoader().getResourceAsStream(__initGetConfigFileClassPath());
      p.load(stream);
      stream.close();
      applicationProperties.putAll(p);
      for (Entry<Object, Object> entry : p.entrySet())
      {
         LauncherLogger.getInstance().log("  -" + entry.getKey() + "\t:\t" + entry.getValue());
      }
   }

   /**
    * The relais value is a semicolon list of URLs tried in order. The first URL that yields
    * non-empty properties ends the search. Its keys are merged only when its active key is "true",
    * ignoring case. Example: with "u1;u2", u1 unreachable and u2 holding active=false, nothing is
    * merged and no later URL is tried. A malformed URL throws from new URL, outside
    * readPropertiesFromUrl's catch, and aborts construction.
    */
   private void initGeneralConfigWithDistantURL() throws Exception
   {
      LauncherLogger.getInstance().log("---- Init application launch config with distanct URL----");
      String relais = applicationProperties.getProperty("relais");
      LauncherLogger.getInstance().log("*** relais = " + relais);
      if (Util.isNotBlank(relais))
      {
         String[] rels = relais.split(";");
         for (String r : rels)
         {
            URL url = new URL(r);
            Properties props = readPropertiesFromUrl(url);
            if (props != null)
            {
               LauncherLogger.getInstance().log("Relais file found to " + url);
               String isActive = props.getProperty("active");
               LauncherLogger.getInstance().log("  *isActive?" + isActive);
               if ("true".equalsIgnoreCase(isActive))
               {
                  // putAll overwrites any key the relay file repeats, including the download lists
                  // that initProvider reads next.
                  applicationProperties.putAll(props);
                  LauncherLogger.getInstance().log(Level.WARNING,
                     "Server is down or Relais config simply activated to launch application at :" + url);
                  LauncherLogger.getInstance().log("  Properties overridden:");
                  for (Entry<Object, Object> entry : props.entrySet())
                  {
                     LauncherLogger.getInstance().log("    -" + entry.getKey() + "\t:\t" + entry.getValue());
                  }
               }
               // The first relay file found decides, active or not
               break;
            }
            else
            {
               LauncherLogger.getInstance().log("Relais file NOT found (" + url + ")");
            }
         }
      }
      LauncherLogger.getInstance().log("FINAL RESULT: ");
      for (Entry<Object, Object> entry : applicationProperties.entrySet())
      {
         LauncherLogger.getInstance().log("  -" + entry.getKey() + "\t:\t" + entry.getValue());
      }
   }

   /**
    * Each argument must be a registered command name; the arguments after it become its parameters
    * for as long as that command accepts them. Example: for [-a, x, y, -b], where -a accepts x and
    * y but rejects -b, -a gets [x, y], index goes 0 to 3, and -b is parsed next. An unknown name
    * throws NotToSendException.
    */
   private void listCommands(String[] args) throws NotToSendException
   {
      int index = 0;
      while (index < args.length)
      {
         String arg = args[index];
         AbstractCommand ac = null;
         for (AbstractCommand act : commandsRegister)
         {
            if (act.getCommandName().equals(arg))
            {
               ac = act;
               break;
            }
         }
         if (ac == null)
         {
            throw new NotToSendException("No commands exist for '" + arg + "'.  User -h or -help.");
         }
         List<String> params = new ArrayList<String>();
         // params.size() doubles as the offset from the command position, so this bound keeps the
         // look-ahead inside args.
         while (index + 1 + params.size() < args.length)
         {
            String param = args[index + 1 + params.size()];
            if (!ac.isValidParameter(param))
            {
               break;
            }
            params.add(param);
         }
         // Skips the command plus every parameter it took.
         index += params.size() + 1;
         ac.setParameters(params);
         commands.add(ac);
      }
   }

   /**
    * Downloads the URL's text and parses it as properties. It returns null both when any exception
    * occurs, which is logged and swallowed, and when the text holds no keys, so a non-null result
    * always has at least one entry.
    */
   public Properties readPropertiesFromUrl(URL url) throws Exception
   {
      Properties prop = null;
      try
      {
         LauncherLogger.getInstance().log("Read index of : " + url);
         StringDownload download = new StringDownload(url, "propertiesFromUrl");
         download.run();
         String text = download.getString();
         Properties propTemp = new Properties();
         propTemp.load(new StringReader(text));
         if (propTemp.size() > 0)
         {
            prop = propTemp;
         }
      }
      catch (Exception e)
      {
         LauncherLogger.getInstance().log("Exception readPropertiesFromUrl: " + e.getMessage());
      }
      return prop;
   }

   /**
    * Searches the launcher folder recursively, so the version file may sit in any subfolder. It
    * returns null when the file is not found or cannot be read.
    */
   public String readInstalledLauncherDotVersion()
   {
      try
      {
         File file = Util.findFileRecursive(launcherFolder, __initGetLauncherVersionFileName());
         if (file == null)
         {
            return null;
         }
         return Util.readFile(file);
      }
      catch (Exception e)
      {
         LauncherLogger.getInstance().log(
            Level.INFO,
            "Failed to read installed " + __initGetLauncherVersionFileName() + " cause of " + e.getMessage());
         return null;
      }
   }

   /**
    * Same as readInstalledLauncherDotVersion, but searches the application folder for the
    * application version file.
    */
   public String readInstalledApplicationDotVersion()
   {
      try
      {
         File file = Util.findFileRecursive(applicationFolder, __initGetApplicationVersionFileName());
         if (file == null)
         {
            return null;
         }
         return Util.readFile(file);
      }
      catch (Exception e)
      {
         LauncherLogger.getInstance().log(
            Level.INFO,
            "Failed to read installed " + __initGetApplicationVersionFileName() + " cause of " + e.getMessage());
         return null;
      }
   }

   /**
    * Scans once and caches the result; installApplication resets the cache so that the next call
    * sees the synced files.
    */
   public Version getApplicationInstalledVersion() throws Exception
   {
      if (applicationInstalledVersion == null)
      {
         applicationInstalledVersion = getInstalledVersion(applicationFolder);
      }
      return applicationInstalledVersion;
   }

   /**
    * Builds an index of every file under root: a path relative to root with forward slashes, plus
    * its MD5 and length. Example: root /h/R/app with file /h/R/app/lib/a.jar gives "lib/a.jar";
    * the +1 drops the separator after the root prefix. Backslashes are replaced so that Windows
    * paths match the remote index format.
    */
   private Version getInstalledVersion(File root) throws Exception
   {
      List<File> localFiles = Util.listFilesFromDirectoryRecursive(root);
      Version version = new Version();
      version.name = "installed";
      version.root = root;
      version.index = new ArrayList<Resource>();
      for (File file : localFiles)
      {
         Resource resource = new Resource();
         resource.setPath(file.getAbsolutePath().substring(version.root.getAbsolutePath().length() + 1)
            .replace("\\", "/"));
         resource.setMd5(Util.computeMd5(file));
         resource.setLength(file.length());
         resource.setFile(file);
         version.index.add(resource);
      }
      return version;
   }

   /**
    * A download failure propagates before the field is assigned, so the cache stays null and the
    * next call retries.
    */
   public List<Version> getRemoteLauncherVersions() throws NoMoreDownloadProdiderException,
      PopupInformationWithQuestionException
   {
      if (launcherRemoteVersions == null)
      {
         launcherRemoteVersions = getRemoteVersions(launcherSiteProvider);
         if (launcherRemoteVersions.isEmpty())
         {
            throw new PopupInformationWithQuestionException("Aucune version de " + __initGetLauncherJarName()
               + " n'est disponible");
         }
      }
      return launcherRemoteVersions;
   }

   /**
    * Same caching and failure behaviour as getRemoteLauncherVersions, but uses the application
    * sites.
    */
   public List<Version> getRemoteApplicationVersions() throws NoMoreDownloadProdiderException,
      PopupInformationWithQuestionException
   {
      if (applicationRemoteVersions == null)
      {
         applicationRemoteVersions = getRemoteVersions(applicationSiteProvider);
         if (applicationRemoteVersions.isEmpty())
         {
            throw new PopupInformationWithQuestionException("Aucune version de " + __initGetApplicationName()
               + " n'est disponible");
         }
      }
      return applicationRemoteVersions;
   }

   /**
    * Fetches versions.txt from the provider's sites, one version name per line, and skips blank
    * lines and lines starting with #. A version whose index cannot be read is logged and left out,
    * while the others keep their order from the file.
    */
   private List<Version> getRemoteVersions(SiteProvider siteProvider) throws NoMoreDownloadProdiderException
   {
      MultiSiteResourceDownload download = new MultiSiteResourceDownload(siteProvider.getSites());
      String versionsTextPlain = download.downloadString(new Resource("versions.txt"));

      String[] versionNames = Util.splitByLine(versionsTextPlain);
      List<Version> versions = new ArrayList<Version>();
      for (String name : versionNames)
      {
         if (Util.isNotBlank(name))
         {
            if (!name.startsWith("#"))
            {
               try
               {
                  versions.add(readVersion(siteProvider, name));
               }
               catch (Exception e)
               {
                  LauncherLogger.getInstance().log(
                     Level.WARNING,
                     "Failed to get version " + name + ". Version will be ignored.");
               }
            }
         }
      }
      LauncherLogger.getInstance().log("Retrieved versions : ");
      for (Version version : versions)
      {
         LauncherLogger.getInstance().log(version.name);
      }
      return versions;
   }

   /**
    * index.txt lists each resource as three lines: path, MD5, then length. Example: "lib/a.jar",
    * then an MD5 line, then "1234" gives one Resource of length 1234. A line count that is not a
    * multiple of three overruns the array, and a non-numeric length throws NumberFormatException.
    * Either failure, like a rejected path, is logged and rethrown, and getRemoteVersions then
    * drops that version.
    */
   private Version readVersion(SiteProvider siteProvider, String name) throws Exception
   {
      Version version = new Version();
      try
      {
         version.name = name;
         version.index = new ArrayList<Resource>();
         MultiSiteResourceDownload download = new MultiSiteResourceDownload(siteProvider.getSites());
         String indexTextPlain = download.downloadString(new Resource(name + "/index.txt"));
         String[] lines = Util.splitByLine(indexTextPlain);
         // Each entry spans three lines: path, md5, length
         for (int i = 0; i < lines.length; i++)
         {
            Resource resource = new Resource();
            String path = lines[i].trim();
            // Rejects absolute paths and paths containing a ".." segment, so that an entry in the
            // downloaded index cannot name a file outside the version's root.
            if (!isRelativePathInside(path))
            {
               throw new Exception("Invalid path in index.txt of version " + name + ": " + path);
            }
            resource.setPath(path);
            resource.setMd5(lines[++i].trim());
            resource.setLength(Long.valueOf(lines[++i].trim()));
            version.index.add(resource);
         }
         return version;
      }
      catch (Exception e)
      {
         LauncherLogger.getInstance().log(Level.WARNING, "Failed to read index.txt of version " + name);
         throw e;
      }
   }

   public Version getLauncherInstalledVersion() throws Exception
   {
      if (launcherInstalledVersion == null)
      {
         launcherInstalledVersion = getInstalledVersion(launcherFolder);
      }
      return launcherInstalledVersion;
   }

   /**
    * Not cached: every call rescans the temp update folder.
    */
   public Version getLauncherTempInstalledVersion() throws Exception
   {
      return getInstalledVersion(updateFolder);
   }

   public Version getLauncherRemoteVersion() throws NoMoreDownloadProdiderException,
      PopupInformationWithQuestionException
   {
      if (launcherRemoteVersion == null)
      {
         List<Version> versions = getRemoteVersions(launcherSiteProvider);
         if (versions.isEmpty())
         {
            throw new PopupInformationWithQuestionException("Aucune version du lanceur n'est disponible");
         }
         // The last listed version is taken as the current launcher release, so the order of lines
         // in versions.txt decides which one is used.
         launcherRemoteVersion = versions.get(versions.size() - 1);
      }
      return launcherRemoteVersion;
   }

   /**
    * The diff is computed against the cached installed state, and the cache is then cleared so
    * that later reads rescan the disk. Exclusions are applied both to the diff and to the
    * synchronizer. A shortcut is created and the configs are flushed only after sync returns; if
    * sync throws, those steps are skipped, but the cache has already been cleared.
    */
   public void installApplication(SyncProgressMonitor monitor, Version versionToInstall) throws Exception
   {
      VersionDiff diff = new VersionDiff(
         getApplicationInstalledVersion(),
         versionToInstall,
         getVersionSynchronizerExceptions());
      applicationInstalledVersion = null;
      VersionSynchronizer synchronizer = new VersionSynchronizer(diff);
      synchronizer.setLocalFilesNotToSync(__initGetVersionSynchronizerExceptions());
      synchronizer.setMonitor(monitor);
      synchronizer.setSiteProvider(applicationSiteProvider);
      synchronizer.sync();
      createShortCut();
      configFileManager.tryToFlushAllConfigs();
   }

   /**
    * Rescans launcherFolder directly instead of using the cache, and sets no local exclusion list
    * on the synchronizer. No shortcut or config flush follows.
    */
   public void installLauncher(SyncProgressMonitor monitor, Version versionToInstall) throws Exception
   {
      VersionDiff diff = new VersionDiff(
         getInstalledVersion(launcherFolder),
         versionToInstall,
         getVersionSynchronizerExceptions());
      launcherInstalledVersion = null;
      VersionSynchronizer synchronizer = new VersionSynchronizer(diff);
      synchronizer.setMonitor(monitor);
      synchronizer.setSiteProvider(launcherSiteProvider);
      synchronizer.sync();
   }

   @Override
   public void sync(VersionDiff diff, SiteProvider siteProvider, SyncProgressMonitor monitor) throws Exception
   {
      VersionSynchronizer synchronizer = new VersionSynchronizer(diff);
      synchronizer.setLocalFilesNotToSync(__initGetVersionSynchronizerExceptions());
      synchronizer.setMonitor(monitor);
      synchronizer.setSiteProvider(siteProvider);
      synchronizer.sync();
   }

   /**
    * Writes osgi.nl to the language file when the file is missing or its content differs. Example:
    * the file holds "fr_ca" and the property is "en", so the file is deleted and rewritten as
    * ASCII. The log line runs even when nothing was written.
    */
   public void saveLangageFile()
   {
      // Save the chosen language when it changed
      File lgFile = new File(rootFolder, __initGetApplicationLanguageFileName());
      boolean mustSave = false;
      if (lgFile.exists())
      {
         String lg = Util.readFile(lgFile);
         if (!lg.equals(applicationProperties.get("osgi.nl")))
         {
            mustSave = true;
            lgFile.delete();
         }
      }
      else
      {
         mustSave = true;
      }
      if (mustSave)
      {
         Util.saveToFile(lgFile, (String) applicationProperties.get("osgi.nl"), Charset.forName("US-ASCII"));
      }
      LauncherLogger.getInstance().log("->Save new choosen langage: " + applicationProperties.get("osgi.nl"));
   }

   public void createShortCut() throws Exception
   {
      // Any existing shortcut is removed first, so a run that stops at the no-shortcut flag also
      // leaves no shortcut behind.
      deleteShortcut();
      LauncherLogger.getInstance().log(Level.INFO, "####################");
      LauncherLogger.getInstance().log(Level.INFO, "---->create shortcut");
      LauncherLogger.getInstance().log(Level.INFO, "####################");
      File avoidShortcutFile = new File(rootFolder, "no-shortcut.flag");
      if (avoidShortcutFile.exists())
      {
         LauncherLogger.getInstance().log(Level.INFO, "\tNo shortcut flag found : wont create the shortcut.");
         return;
      }

      // Generates a VBScript that writes a .lnk file on the desktop, targeting the launcher jar,
      // with the application folder as working directory and appIcon.ico as icon. The tripled
      // quotes in the Java text make the target a quoted string inside VBScript, so a path with
      // spaces stays one target.
      if (Util.isWindows())
      {
         String vbs = " Dim WSHShell\n"
            + " Set WSHShell = _\n"
            + "    WScript.CreateObject(\"WScript.Shell\")\n"
            + " Dim MyShortcut, MyDesktop, DesktopPath\n"
            + " ' Read desktop path using WshSpecialFolders object\n"
            + " DesktopPath = _\n"
            + "    WSHShell.SpecialFolders(\"Desktop\")\n"
            + " ' Create a shortcut object on the desktop\n"
            + " Set MyShortcut = _\n"
            + "    WSHShell.CreateShortcut( _\n"
            + "    DesktopPath & \"\\"
            + __initGetApplicationName()
            + ".lnk\")\n"
            + " ' Set shortcut object applicationProperties and save it\n"
            + " MyShortcut.TargetPath = _\n"
            + "    WSHShell.ExpandEnvironmentStrings( _\n"
            + "    \"\"\""
            + launcherFolder.getAbsolutePath()
            + "\\"
            + __initGetLauncherJarName()
            + "\"\"\")\n"
            + " MyShortcut.WorkingDirectory = _\n"
            + "    WSHShell.ExpandEnvironmentStrings( _\n"
            + "    \""
            + applicationFolder.getAbsolutePath()
            + "\")\n"
            + " MyShortcut.WindowStyle = 4\n"
            + " MyShortcut.IconLocation = _\n"
            + "    WSHShell.ExpandEnvironmentStrings( _\n"
            + "    \""
            + applicationFolder.getAbsolutePath() + "\\appIcon.ico\")\n" + " MyShortcut.Save\n";
         File f = new File(rootFolder, "shortcut.vbs");
         Util.saveToFile(f, vbs, Charset.defaultCharset());
         LauncherLogger.getInstance().log(Level.INFO, "---->createShortCut Windows");
         try
         {
            String cmd = "wscript " + "\"" + f.getAbsolutePath() + "\"";
            LauncherLogger.getInstance().log("CMD :" + cmd);
            // waitFor blocks until wscript exits, and its exit code is not checked; the script
            // file is only removed when the JVM exits. Any exception here is logged and does not
            // fail the install.
            Process proc = Runtime.getRuntime().exec(cmd);
            proc.waitFor();
            f.deleteOnExit();
         }
         catch (Exception e)
         {
            LauncherLogger.getInstance().log(Level.SEVERE, e);
         }
      }
      else
      // Not Windows: handled as Mac
      {
         // Every operating system other than Windows takes this branch.
         LauncherLogger.getInstance().log(Level.INFO, "---->createShortCut Mac");
         String macAppZipFile = __initGetApplicationMacAppZipFile();
         LauncherLogger.getInstance().log(
            Level.INFO,
            "macAppZipFile = " + macAppZipFile + ", exists ? "
               + (macAppZipFile != null && new File(macAppZipFile).exists()));
         File fAppZip = null;
         // The zip named by the subclass is read from the application folder and extracted into
         // rootFolder, where the app bundle is then expected.
         if (macAppZipFile != null)
         {
            fAppZip = new File(applicationFolder, macAppZipFile);
            if (fAppZip.exists())
            {
               Util.unzip(fAppZip, rootFolder);
            }
         }
         File fApp = new File(rootFolder, __initGetApplicationMacApp());
         File desktopFile = new File(System.getProperty("user.home", ""), "Desktop");
         LauncherLogger.getInstance().log(Level.INFO, "From " + fApp + " to " + desktopFile);
         // Fails when the extracted bundle or the Desktop folder is missing. fApp is never null,
         // so the second branch runs only when the subclass gave no zip name.
         if (!fApp.exists() || !desktopFile.exists())
         {
            if (fAppZip != null && fApp != null)
            {
               LauncherLogger.getInstance().log(
                  Level.SEVERE,
                  "Impossible de décompresser "
                     + fAppZip.getAbsolutePath()
                     + ":"
                     + fAppZip.exists()
                     + "/"
                     + fApp.exists()
                     + "/"
                     + desktopFile.exists());
               throw new Exception("Impossible de décompresser " + fAppZip.getAbsolutePath() + ".");
            }
            else
            {
               LauncherLogger.getInstance().log(Level.SEVERE, "fAppZip est null et/ou fApp est null.");
               throw new Exception("fAppZip est null et/ou fApp est null.");
            }
         }
         try
         {
            LauncherLogger.getInstance().log(Level.INFO, "COPY");
            File shortcut = new File(desktopFile, __initGetApplicationName() + ".app");
            // The extracted bundle is copied to the desktop under the application name; the
            // permission changes and script edits below apply to that copy.
            Util.copyDirectory(fApp, shortcut);

            LauncherLogger.getInstance().log(Level.INFO, "AJUST RIGHTS");
            String[] cmd1 = new String[]
            {"chmod", "-R", "777", fApp.getAbsolutePath()};
            String[] cmd2 = new String[]
            {"chmod", "-R", "777", shortcut.getAbsolutePath()};

            LauncherLogger.getInstance().log(Level.INFO, "CMD1 :" + getStringOfTableCmd(cmd1));
            Process proc = Runtime.getRuntime().exec(cmd1);
            proc.waitFor();

            LauncherLogger.getInstance().log(Level.INFO, "CMD2 :" + getStringOfTableCmd(cmd2));
            Process proc2 = Runtime.getRuntime().exec(cmd2);
            proc2.waitFor();

            // Edits the bundle's launch script. If the script contains the launcher-path
            // placeholder, that placeholder becomes the jar path and the dock options are inserted
            // before every "-jar". Otherwise __JAVA_CMD__ is replaced with a full java command
            // that has the dock name, the appIcon.icns icon and the quoted jar path.
            File scriptFile = new File(shortcut, "Contents/Resources/script");
            if (scriptFile.exists())
            {
               String scriptText = Util.readFile(scriptFile);
               String dockIcon = "-Xdock:name=\"" + getApplicationName() + "\" ";
               String icon = applicationFolder.getAbsolutePath() + "/" + "appIcon.icns";
               dockIcon += "-Xdock:icon=\"" + icon + "\" ";
               if (scriptText.indexOf("PATH_OFYS_LAUNCHER") != -1)
               {
                  scriptText = scriptText.replace(
                     "PATH_OFYS_LAUNCHER",
                     new File(launcherFolder, __initGetLauncherJarName()).getAbsolutePath());
                  scriptText = scriptText.replace("-jar", dockIcon + "-jar");
               }
               else
               {
                  scriptText = scriptText.replace(
                     "__JAVA_CMD__",
                     "java " + dockIcon + "-jar \""
                        + new File(launcherFolder, __initGetLauncherJarName()).getAbsolutePath() + "\" ");
               }
               Util.saveToFile(scriptFile, scriptText, Charset.defaultCharset());
            }
            // Extraction may leave a __MACOSX folder in rootFolder; it is made writable before it
            // is deleted.
            File macosxFolder = new File(rootFolder, "__MACOSX");
            if (macosxFolder.exists())
            {
               String[] cmd3 = new String[]
               {"chmod", "-R", "777", macosxFolder.getAbsolutePath()};
               LauncherLogger.getInstance().log(Level.INFO, "CMD3 :" + getStringOfTableCmd(cmd3));
               Process proc3 = Runtime.getRuntime().exec(cmd3);
               proc3.waitFor();
               Util.deleteDirectory(macosxFolder);

            }

            // The extracted bundle in rootFolder is deleted, so only the desktop copy remains.
            // Failures in this block are logged at INFO and do not fail the install.
            LauncherLogger.getInstance().log(Level.INFO, "DELETE");
            Util.deleteFile(fApp);
         }
         catch (Exception e)
         {
            LauncherLogger.getInstance().log(Level.INFO, e);
         }
      }
   }

   /**
    * Removes shortcuts from the Desktop folder under user.home: on Windows the .lnk file and an
    * entry named after the application, on Mac both the old bundle name and the application-named
    * bundle. The two platform checks are separate, so both could run in the same call.
    */
   private void deleteShortcut() throws Exception
   {
      LauncherLogger logger = LauncherLogger.getInstance();
      logger.log("-- deleteShortcut --");
      File userHome = new File(System.getProperty("user.home"));
      File desktop = new File(userHome, "Desktop");
      if (Util.isWindows())
      {
         logger.log("JAVA.HOME DIR TO CHECKED: " + userHome.getAbsolutePath() + " : " + userHome.exists());

         if (desktop.exists())
         {
            // Also removes old wrong links
            Util.deleteFile(new File(desktop, __initGetApplicationName() + ".lnk"));
            Util.deleteFile(new File(desktop, __initGetApplicationName()));
            Util.deleteFile(new File(desktop, "MED\u00adOffice.lnk"));
         }
      }
      if (Util.isMac())
      {
         File oldLink = new File(desktop, __initGetApplicationMacApp());
         Util.deleteDirectory(oldLink);

         File link = new File(desktop, __initGetApplicationName() + ".app");
         Util.deleteDirectory(link);
      }
   }

   private void deleteShortcutOld() throws Exception
   {
      LauncherLogger logger = LauncherLogger.getInstance();
      logger.log("-- deleteShortcut --");
      File userHome = new File(System.getProperty("user.home"));
      File desktop = new File("Desktop");
      if (Util.isWindows())
      {
         userHome = new File(desktop, __initGetApplicationName() + ".lnk");
         logger.log("JAVA.HOME DIR TO CHECKED: " + userHome.getAbsolutePath() + " : " + userHome.exists());
         if (!userHome.exists()
            && Util.isWindows())
         {
            userHome = new File(System.getenv().get("USERPROFILE"));
            userHome = new File(desktop, __initGetApplicationName() + ".lnk");
            logger.log("Not in java.home, we are in windows: try with: " + userHome.getAbsolutePath() + " : "
               + userHome.exists());
         }
         if (!userHome.exists())
         {
            logger.log(Level.WARNING, "Dossier 'Desktop/" + __initGetApplicationName() + ".lnk' introuvable.");
         }
         else if (userHome.delete())
         {
            logger.log(userHome.getAbsolutePath() + " have been deleted...");
         }
         else
         {
            logger.log(
               Level.WARNING,
               "Unable to delete " + userHome.getAbsolutePath() + ". Gonna try to delete on exist.");
            userHome.deleteOnExit();
         }
      }
      else if (Util.isMac())
      {
         userHome = new File(desktop, __initGetApplicationMacApp());
         if (userHome.exists())
         {
            if (userHome.delete())
            {
               logger.log(userHome.getAbsolutePath() + " have been deleted...");
            }
            else
            {
               if (Util.deleteDirectory(userHome))
               {
                  if (userHome.isDirectory())
                  {
                     logger.log(userHome.getAbsolutePath() + " have been deleted...");
                  }
                  else
                  {
                     logger.log(
                        Level.WARNING,
                        "Unable to delete " + userHome.getAbsolutePath() + ". Gonna try to delete on exist.");
                  }
               }
               else
               {
                  logger.log(
                     Level.WARNING,
                     "Unable to delete " + userHome.getAbsolutePath() + ". Gonna try to delete on exist.");
               }
            }
         }
         else
         {
            logger.log(Level.WARNING, "Can't find the " + userHome.getAbsolutePath() + "!!!!");
         }
      }
   }

   /**
    * Backslashes are normalised first. The path is refused when it starts with a slash, is
    * absolute, or contains a colon on Windows, and also when any segment is exactly "..".
    * Examples: "lib/a.jar" passes, "lib/../../x" fails, "\x" becomes "/x" and fails, and "a..b/c"
    * passes.
    */
   private static boolean isRelativePathInside(String path)
   {
      String p = path.replace('\\', '/');
      if (p.startsWith("/") || new File(path).isAbsolute() || (Util.isWindows() && p.indexOf(':') != -1))
      {
         return false;
      }
      for (String segment : p.split("/"))
      {
         if ("..".equals(segment))
         {
            return false;
         }
      }
      return true;
   }

   /**
    * Joins the parts for logging, putting a space before each one; for example {"chmod", "-R"}
    * gives " chmod -R".
    */
   private static String getStringOfTableCmd(String[] parts)
   {
      String s = "";
      for (String part : parts)
      {
         s += " " + part;
      }
      return s;
   }

   public File getInstallFolder()
   {
      return installFolder;
   }

   public File getRootFolder()
   {
      return rootFolder;
   }

   public File getApplicationFolder()
   {
      return applicationFolder;
   }

   public File getLauncherFolder()
   {
      return launcherFolder;
   }

   public File getUpdateFolder()
   {
      return updateFolder;
   }

   public File getOldUpdateFolder()
   {
      return oldUpdateFolder;
   }

   /**
    * Returns the live map, so a change made through it, such as to osgi.nl, is what
    * saveLangageFile writes.
    */
   public Properties getProperties()
   {
      return applicationProperties;
   }

   /**
    * Returns the live registry list; any change made after construction does not alter commands
    * that were already parsed.
    */
   public List<AbstractCommand> getCommandsRegister()
   {
      return commandsRegister;
   }

   public boolean isUpdateCommand()
   {
      return updateCommand;
   }

   public void setUpdateCommand(boolean updateCommand)
   {
      this.updateCommand = updateCommand;
   }

   /**
    * Null only if read before initProvider has run, for example from a command or hook invoked
    * during construction.
    */
   public SiteProvider getApplicationSiteProvider()
   {
      return applicationSiteProvider;
   }

   public SiteProvider getLauncherSiteProvider()
   {
      return launcherSiteProvider;
   }

   public ConfigFileManager getConfigFileManager()
   {
      return configFileManager;
   }
}
