/*
 * Base launcher that loads a configuration in its constructor and, in main, picks a mode: version
 * report, direct launch, launcher self-update or normal start. In normal start it checks the
 * launcher jar against the remote launcher version and the installed application against the
 * remote versions, shows Swing progress dialogs while the configuration downloads or installs,
 * then calls the subclass's launchApplication. Subclasses supply the launcher version, the splash
 * logo, the configuration and the launch step. A failure during construction is stored and
 * rethrown at the start of main, so every error goes through one handler that picks a log level
 * and dialog by exception type. The monitor slot is written on the Swing thread and then read by
 * the calling thread, and the splash frame is disposed when main ends.
 */
package ca.ralvivio.launcher.core;

import ca.ralvivio.launcher.core.config.IConfig;
import ca.ralvivio.launcher.core.config.Version;
import ca.ralvivio.launcher.core.config.VersionDiff;
import ca.ralvivio.launcher.core.config.command.AbstractCommand;
import ca.ralvivio.launcher.download.CancelException;
import ca.ralvivio.launcher.download.DownloadProgressDialog;
import ca.ralvivio.launcher.download.Resource;
import ca.ralvivio.launcher.exception.NoMoreDownloadProdiderException;
import ca.ralvivio.launcher.exception.NotToSendException;
import ca.ralvivio.launcher.exception.PopupInformationException;
import ca.ralvivio.launcher.exception.PopupInformationWithQuestionException;
import ca.ralvivio.launcher.exception.QuietException;
import ca.ralvivio.launcher.util.LauncherLogger;
import ca.ralvivio.launcher.util.Util;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public abstract class AbstractLauncher
{
	/**
	 * One-element holder for the progress dialog currently shown; each install or relaunch method
	 * fills it from a Runnable on the Swing thread, passes monitor[0] to the configuration, then
	 * disposes it.
	 */
	private final DownloadProgressDialog[] monitor = new DownloadProgressDialog[1];
	private JFrame frame;

	private IConfig config;
	private LauncherLogger logger;
	private String[] args;
	/**
	 * Set when the constructor fails to build the config (or to log that failure); main rethrows
	 * it inside its try so it gets the same logging and dialog as any runtime error.
	 */
	private Exception errToDiffer;

	// Empty until the config is read, for the dialogs of a message raised while it is read
	private String applicationName = "";

	/**
	 * The logger is created and registered before the config, so a config failure can still be
	 * logged; after such a failure config stays null and applicationName stays empty.
	 */
	public AbstractLauncher(String[] args)
	{
		this.args = args;
		this.logger = new LauncherLogger(this.__initGetLauncherVersion());
		LauncherLogger.setInstance(this.logger);
		this.errToDiffer = null;
		try
		{
			this.config = this.__initNewConfig(args);
			this.applicationName = this.config.getApplicationName();
			this.logger.setConfig(this.config);
		}
		catch (Exception e)
		{
			try
			{
				this.errToDiffer = e;
				this.logger.init();
				this.logger.log(Level.SEVERE, e);  
			}
			catch (Exception e1)
			{
				this.errToDiffer = e1;
				e1.printStackTrace();
			}
		}

	}

	public void main()
	{
		try
		{
			// Deferred constructor error skips all modes and goes straight to the handler below.
			if (this.errToDiffer != null) throw this.errToDiffer;
			this.logger.log("List arguments: ");
			for (final String arg : this.args)
			{
				this.logger.log("  " + arg);
			}
			/**
			 * Find global argument in specific order.
			 */
			this.findCommandsAndExecute();

			// Mode order matters: a version check wins over a direct launch, which wins over the
			// normal install-and-launch path.
			if (this.haveCommand("-check-version") || this.haveCommand("-versioninfo"))
			{
				this.checkVersion();
			}
			else if (this.haveCommand("-skip-validation") || this.haveCommand("-launch-direct"))
			{
				this.startFrame();
				this.launchApplication();
			}
			else
			{
				this.startFrame();

				// Matches the argument that downloadAndRelaunchLauncher passes to the temporary
				// launcher copy it starts; that copy overwrites the real launcher jar before the
				// usual checks run.
				if (this.haveCommand("-update-launcher") || this.haveCommand("-updatelaunchercopy"))
				{
					// Used to update the Launcher
					this.updateLauncher();
				}
				else
				// Normal launching mode
				// Clean any temp-update things
				{
					this.cleanUpdateFolder();
				}

				// Runs after the self-update or cleanup, so a freshly copied jar is the one
				// compared against the remote launcher version.
				this.checkLauncher();

				// isInstallValid can also return true without a match, when the user chooses to
				// continue after every download provider failed.
				if (!this.isInstallValid())
				{
					// Installation is not valid.
					this.logger.log("Installation is not valid.  Update/install application.");
					this.installApplication();

					/**
					 * Check the Application again after install; throws if it is still not valid.
					 */
					this.isInstallValid(true);

					/**
					 * The Launcher and the Application is oki now.
					 */
					this.launchApplication();
					return;
				}

				this.launchApplication();
			}
		}
		catch (Exception ex)
		{
			// The first matching branch wins, so an exception is handled by the earliest type it
			// is an instance of in this order.
			if (ex instanceof NotToSendException)
			{
				this.logger.log(Level.INFO, "Something gone wrong... but it's not so important:", ex);
			}
			else if (ex instanceof PopupInformationWithQuestionException)
			{
				this.logger.log(Level.SEVERE, ex);
				final String[] choices =
				{ "Lancer " + this.config.getApplicationName(), "Annuler" };

				final int response = JOptionPane.showOptionDialog(null, "Un problème est survenu:\n" + ex.getMessage(), "Lancement " + this.config.getApplicationName(),
						JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, choices, "Annuler");
				// YES_OPTION is 0, the index of the first choice "Lancer ...", so only that button
				// retries the launch; "Annuler" gives 1 and closing the dialog gives -1, and both
				// end here.
				if (response == JOptionPane.YES_OPTION)
				{
					try
					{
						this.logger.log(Level.WARNING, "Va quand meme tenter de lancer " + this.config.getApplicationName());
						this.launchApplication();
					}
					catch (final Exception ex1)
					{
						this.logger.log(Level.SEVERE, ex1);
					}
				}

			}
			else if (ex instanceof PopupInformationException)
			{
				this.logger.log(Level.SEVERE, ex);
				// Uses the stored name rather than the config, so it still works (with an empty
				// name) when the config failed to load.
				JOptionPane.showMessageDialog(null, "Un problème est survenu:\n" + ex.getMessage(), "Lancement " + this.applicationName,
						JOptionPane.ERROR_MESSAGE);
			}
			else if (ex instanceof QuietException)
			{
				this.logger.log(Level.SEVERE, ex);
			}
			else if (ex instanceof CancelException)
			{
				// A cancelled download is logged as a warning only; no dialog is shown.
				this.logger.log(Level.WARNING, "CANCEL THE DONWLOAD", ex);
			}
			else
			{
				this.logger.log(Level.SEVERE, ex);

				JOptionPane.showMessageDialog(null, "Un problème est survenu:\n" + ex.getMessage(), "Lancement " + this.applicationName,
						JOptionPane.ERROR_MESSAGE);
			}
		}
		finally
		{
			// haveCommand returns false when the config is null, so after a config failure the log
			// is flushed.
			if (this.haveCommand("-no-flush"))
			{
				this.logger.log("Log are in " + this.logger.logFolder.getAbsolutePath());
			}
			else
			{
				this.logger.flush();
			}

			// Only startFrame sets the frame, so it is still null in version-check mode or when an
			// error came before the splash.
			if (this.frame != null) this.frame.dispose();

		}
	}

	/**
	 * Called from the constructor before any subclass constructor body has run, so an override
	 * must not rely on fields the subclass sets there.
	 */
	protected abstract String __initGetLauncherVersion();

	/**
	 * startFrame sizes and centres the splash window on this icon's width and height.
	 */
	protected abstract ImageIcon __initGetApplicationLogo();

	/**
	 * Also called from the superclass constructor; any exception is kept and rethrown by main
	 * instead of escaping.
	 */
	protected abstract IConfig __initNewConfig(final String[] args) throws Exception;

	/** This method is overridable to modify default behaviour.
	 * @throws Exception
	 */
	protected void findCommandsAndExecute() throws Exception {
		// Each name runs only if the config returns a command for it, in the order written here;
		// an exception from any command aborts main into its handler.
		this.findCommandAndExcute("-wait");

		this.findCommandAndExcute("-create-shortcut");
		this.findCommandAndExcute("-build-proxy");

		this.findCommandAndExcute("-know-install");
		
		this.findCommandAndExcute("-help");
		this.findCommandAndExcute("-h");

		this.findCommandAndExcute("-change-langage");

		this.findCommandAndExcute("-launch-direc");
		this.findCommandAndExcute("-no-shortcut");

	}

	protected void findCommandAndExcute(final String command) throws Exception
	{
		// A null command means the argument is absent, and then nothing is logged or run.
		final AbstractCommand c = this.config.getCommand(command);
		if (c != null)
		{
			this.logger.log("Execute command '" + c + "'");
			c.execute();
		}

	}

	protected boolean haveCommand(final String command)
	{
		// Returns false instead of failing when the config could not be loaded.
		return this.config == null ? false : this.config.getCommand(command) != null;
	}

	private void cleanUpdateFolder() throws Exception
	{
		// A folder that cannot be removed is only logged; launching continues.
		final File updateFolder = this.config.getUpdateFolder();
		if (updateFolder.exists() && !Util.deleteDirectory(updateFolder)) this.logger.log(Level.WARNING, "Unable to remove temporary launcher in " + updateFolder.getAbsolutePath());
		final File oldUpdateFolder = this.config.getOldUpdateFolder();
		if (oldUpdateFolder.exists() && !Util.deleteDirectory(oldUpdateFolder)) this.logger.log(Level.WARNING, "Unable to remove temporary launcher in " + oldUpdateFolder.getAbsolutePath());
	}

	private void updateLauncher() throws Exception
	{
		// The class path is taken as one file, the jar this JVM runs from, which is the source
		// copied over the launcher jar.
		final String sPath = System.getProperty("java.class.path");
		final File oFile = new File(sPath);
		final File dFile = this.config.getLauncherJarFile();
		// && binds tighter than ||, so this reads (destination exists and cannot be deleted) or
		// (source missing); it waits 3 seconds and tests once more, and a second failure raises a
		// popup error.
		if (dFile.exists() && !dFile.delete() || !oFile.exists())
		{
			this.logger.log(Level.WARNING, "Failed to delete at first attemp " + dFile.getAbsolutePath() + " (" + dFile.exists() + ") or does not exist (" + oFile.exists() + ") "
					+ oFile.getAbsolutePath());
			Thread.sleep(3000);
			if (dFile.exists() && !dFile.delete() || !oFile.exists())
			{
				this.logger.log(Level.SEVERE, "Failed to delete " + dFile.getAbsolutePath() + " (" + dFile.exists() + ") or does not exist (" + oFile.exists() + ") "
						+ oFile.getAbsolutePath());
				throw new PopupInformationException("Impossible de mettre à jour le Lanceur " + this.config.getApplicationName() + ".");
			}
		}

		// The running copy is removed when this JVM exits, after it has been copied into place.
		oFile.deleteOnExit();
		if (!Util.copyFile(oFile, dFile))
		{
			this.logger.log(Level.SEVERE, "Failed to copy " + oFile.getAbsolutePath() + " to " + dFile.getAbsolutePath());
			throw new PopupInformationException("Impossible de mettre à jour le Lanceur " + this.config.getApplicationName() + ".");
		}
		// copyFile reported success, so this second check catches a copy that still left no
		// destination file.
		if (!dFile.exists())
		{
			this.logger.log(Level.SEVERE, "Failed to copy somehow " + oFile.getAbsolutePath() + " to " + dFile.getAbsolutePath());
			throw new PopupInformationException("Impossible de mettre à jour le Lanceur " + this.config.getApplicationName() + ".");
		}
		this.logger.log(dFile.getAbsolutePath() + " is now existing!");
	}

	/**
	 * The launcher is reinstalled when its jar is missing or differs from the remote launcher
	 * version.
	 */
	private void checkLauncher() throws Exception
	{
		boolean isOki = false;
		boolean hasCheckValid = false;
		final File launcher = this.config.getLauncherJarFile();
		this.logger.log("--> Check if launcher is valid (" + launcher.getAbsolutePath() + ")");
		if (launcher.exists())
		{
			hasCheckValid = true;
			if (this.isLauncherValid()) isOki = true;
		}

		this.logger.log("launcher is oki? " + isOki);
		this.logger.log("launcher is checked? " + hasCheckValid);
		if (!isOki)
		{
			// When the jar was missing the result is discarded; only the call's logging and any
			// exception it throws take effect.
			if (!hasCheckValid) this.isLauncherValid();
			if (launcher.exists())
			{
				// downloadAndRelaunchLauncher throws on every path, so when the jar cannot be
				// deleted installLauncher is not reached and main ends while a relaunched copy
				// takes over.
				if (!launcher.delete()) this.downloadAndRelaunchLauncher();
			}
			this.installLauncher();
		}
	}

	protected abstract void launchApplication() throws Exception;

	private void installApplication() throws Exception
	{
		// Read before the dialog opens; the install title is used only when no installation is
		// found in the install folder, otherwise the dialog keeps its default title.
		final boolean isInstall = this.config.isApplicationInstallThere(this.config.getInstallFolder());

		// Throws before any dialog opens if another install started less than two minutes ago.
		this.checkAndFlagDownloading();

		// invokeAndWait blocks until the dialog exists, so monitor[0] is set before the
		// configuration receives it; it must not be called from the Swing thread, where
		// invokeAndWait throws an Error.
		SwingUtilities.invokeAndWait(new Runnable()
		{
			@Override
			public void run()
			{
				final DownloadProgressDialog d = new DownloadProgressDialog();
				if (!isInstall) d.setDialogTitleInstall();
				AbstractLauncher.this.monitor[0] = d;
				d.getDialog().setLocationRelativeTo(null);
				d.getDialog().setAlwaysOnTop(true);
				d.getDialog().setVisible(true);
			}
		});

		Exception ex = null;
		try
		{
			final List<Version> versions = this.config.getRemoteApplicationVersions();
			Version version = null;
			// An update goes to the last remote version; otherwise the installed version is
			// reinstalled if still offered. For example, installed "2.1" with remote [2.0, 2.1,
			// 2.2] picks 2.1, while "1.9" or no version file picks 2.2; an empty list throws
			// IndexOutOfBoundsException.
			if (this.config.isUpdateCommand())
			{
				version = versions.get(versions.size() - 1);
			}
			else
			{
				// Local installation
				String installedVersionName = this.config.readInstalledApplicationDotVersion();
				if (installedVersionName != null)
				{
					for (final Version candidateVersion : versions)
					{
						if (installedVersionName.equals(candidateVersion.name))
						{
							version = candidateVersion;
							break;
						}
					}

				}

				if (version == null) version = versions.get(versions.size() - 1);
			}
			this.config.installApplication(this.monitor[0], version);
		}
		catch (final Exception e)
		{
			ex = e;
		}
		finally
		{
			// The dialog is disposed even when installation failed; the stored exception is
			// rethrown only afterwards, so the caller sees the error after cleanup.
			SwingUtilities.invokeAndWait(new Runnable()
			{
				@Override
				public void run()
				{
					AbstractLauncher.this.monitor[0].getDialog().dispose();
				}
			});

		}

		if (ex != null) throw ex;
	}

	private void checkAndFlagDownloading() throws Exception
	{
		// The flag holds the millisecond time of the last install start. Written at T and read at
		// T+90000, the difference 90000 is below 120000 and the launcher refuses; at T+150000 the
		// flag is overwritten and installation goes ahead. Non-numeric content makes parseLong
		// throw NumberFormatException.
		final File flagFile = new File(this.config.getRootFolder(), "install.flag");
		if (flagFile.exists())
		{
			final String contain = Util.readFile(flagFile);
			final long flagTime = Long.parseLong(contain);
			final long diff = System.currentTimeMillis() - flagTime;
			if (diff < 120000)
			{
				// 2 minutes
				this.logger.log(Level.SEVERE, "Try to launch twice the install!");
				throw new PopupInformationException("Une autre instance du lanceur est déjà en train d'installer ou de mettre à jour " + this.config.getApplicationName() + ".");
			}
			// We will continue.
			Util.saveToFile(flagFile, System.currentTimeMillis() + "", Charset.forName("US-ASCII"));
			// Removes the flag when the JVM exits normally, so a later run is not blocked for the
			// full two minutes.
			flagFile.deleteOnExit();
		}
		else
		{
			Util.saveToFile(flagFile, System.currentTimeMillis() + "", Charset.forName("US-ASCII"));
			flagFile.deleteOnExit();
		}
	}

	/**
	 * Same dialog, install and dispose sequence as installApplication, always with the install
	 * title and with no flag check.
	 */
	private void installLauncher() throws Exception
	{
		this.logger.log("-->Install launcher");
		SwingUtilities.invokeAndWait(new Runnable()
		{
			@Override
			public void run()
			{
				final DownloadProgressDialog d = new DownloadProgressDialog();
				d.setDialogTitleInstall();
				AbstractLauncher.this.monitor[0] = d;
				d.getDialog().setLocationRelativeTo(null);
				d.getDialog().setAlwaysOnTop(true);
				d.getDialog().setVisible(true);
			}
		});

		Exception ex = null;
		try
		{
			// The version the launcher is checked against in isLauncherValid
			this.config.installLauncher(this.monitor[0], this.config.getLauncherRemoteVersion());
		}
		catch (final Exception e)
		{
			ex = e;
		}
		finally
		{
			SwingUtilities.invokeAndWait(new Runnable()
			{
				@Override
				public void run()
				{
					AbstractLauncher.this.monitor[0].getDialog().dispose();
				}
			});

		}

		if (ex != null) throw ex;
	}

	/**
	 * Used when the launcher jar cannot be deleted: it syncs a full fresh copy into the temporary
	 * launcher folder, starts that copy as a separate process and ends this run by throwing.
	 */
	private void downloadAndRelaunchLauncher() throws Exception
	{
		this.logger.log("-- Will relauncher from somewhere else to be able to install launcher.");
		SwingUtilities.invokeAndWait(new Runnable()
		{
			@Override
			public void run()
			{
				final DownloadProgressDialog d = new DownloadProgressDialog();
				AbstractLauncher.this.monitor[0] = d;
				d.getDialog().setLocationRelativeTo(null);
				d.getDialog().setAlwaysOnTop(true);
				d.getDialog().setVisible(true);
			}
		});

		Exception ex = null;
		try
		{
			final Version local = this.config.getLauncherInstalledVersion();
			final Version localTemp = this.config.getLauncherTempInstalledVersion();
			final Version remote = this.config.getLauncherRemoteVersion();

			VersionDiff diff = new VersionDiff(local, remote, null);
			// If the installed launcher already matches the remote one, there is nothing to update
			// and the relaunch is aborted.
			if (diff.noDiff())
			{
				// We are in process to update the launcher we MUST have a diff!
				throw new QuietException("We are in process to download launcher for update and there is no file in launcherDiff.. Something gone wrong!");
			}

			this.logger.log("Will relaunch from " + localTemp.root.getAbsolutePath());

			diff = new VersionDiff(localTemp, remote, null);
			// The temporary copy is rebuilt from scratch rather than patched, using the launcher's
			// own download site.
			diff.setDeleteAllDownloadAll();
			this.config.sync(diff, this.config.getLauncherSiteProvider(), this.monitor[0]);

			final File jar = Util.findFileRecursive(localTemp.root, this.config.getLauncherJarFile().getName());
			if (jar == null) throw new QuietException("Unable to find " + this.config.getLauncherJarFile().getName() + " file in root " + localTemp.root);
			// The jar's folder is the new process's working directory, so the bare file name
			// resolves; the arguments select the self-update mode in the new process.
			final String cmd = "java -jar " + jar.getName() + " -wait -update-launcher";
			Runtime.getRuntime().exec(cmd, null, jar.getParentFile());
			// Thrown on success so main logs it at INFO with no dialog, leaving the new process to
			// finish the update.
			throw new NotToSendException("Relaunching to update...");

		}
		catch (final Exception e)
		{
			ex = e;
		}
		finally
		{
			SwingUtilities.invokeAndWait(new Runnable()
			{
				@Override
				public void run()
				{
					AbstractLauncher.this.monitor[0].getDialog().dispose();
				}
			});

		}
		if (ex != null) throw ex;
	}

	private boolean isInstallValid() throws Exception
	{
		return this.isInstallValid(false);
	}

	/**
	 * In update mode only the last remote version counts; otherwise the install is valid if it
	 * matches any remote version, and the loop stops at the first match.
	 */
	private boolean isInstallValid(final boolean throwErrorOnFalse) throws Exception
	{
		try
		{
			final Version installedVersion = this.config.getApplicationInstalledVersion();

			final List<Version> versions = this.config.getRemoteApplicationVersions();

			final List<VersionDiff> diffs = new ArrayList<>();

			boolean valid = false;

			if (this.config.isUpdateCommand())
			{
				final Version version = versions.get(versions.size() - 1);
				final VersionDiff diff = new VersionDiff(installedVersion, version, this.config.getVersionSynchronizerExceptions());
				diffs.add(diff);
				valid = diff.noDiff();
				if (valid)
					this.logger.log("installed version found valid with " + version);
				else
					this.logger.log("installed version diff with " + diff);
			}
			else
			{
				final Iterator<Version> iterator = versions.iterator();
				while (!valid && iterator.hasNext())
				{
					final Version version = iterator.next();
					final VersionDiff diff = new VersionDiff(installedVersion, version, this.config.getVersionSynchronizerExceptions());
					diffs.add(diff);
					if (diff.noDiff())
					{
						valid = true;
						this.logger.log("installed version found valid with " + version);
					}
					else
					{
						this.logger.log("installed version diff with " + diff);
					}
				}

			}

			if (valid) return true;

			if (throwErrorOnFalse)
			{
				// The report always uses the first comparison: against the last version in update
				// mode, or the first listed version otherwise. For example, with remote [2.0, 2.1]
				// and no match, it lists the files that differ from 2.0.
				final VersionDiff versionComparator = diffs.get(0);

				String files = "L'installation ou la mise-à-jour de " + this.config.getApplicationName() + " a échoué.\n\n";

				files += "À supprimer (" + versionComparator.toDelete.size() + "):\n";
				for (final Resource resource : versionComparator.toDelete)
				{
					files += "\t" + (resource.getPath() == null ? "" : resource.getPath()) + "\n";
				}

				files += "À mettre à télécharger (" + versionComparator.toDownload.size() + "):\n";
				for (final Resource resource : versionComparator.toDownload)
				{
					files += "\t" + (resource.getPath() == null ? "" : resource.getPath()) + "\n";
				}

				this.logger.log(Level.SEVERE, "Installation is still not valid after update/install " + this.config.getApplicationName() + ".\n" + files);
				throw new PopupInformationException(files);
			}
			else
			{
				return false;
			}
		}
		catch (final NoMoreDownloadProdiderException e)
		{
			// "Oui" is choice index 0, which equals YES_OPTION, so only that answer accepts an
			// unchecked install; "Non" or closing the dialog rethrows the provider error.
			final boolean mustContinue = JOptionPane.showOptionDialog(null, "Il est impossible de valider votre installation de " + this.config.getApplicationName()
					+ ".  Il se pourrait que vous ne soyez pas à jour et que vous ayez rencontriez des erreurs.\nDésirez vous quand même lancer votre application?", "Problème de connectivité",
							JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, new Object[]
							{ "Oui", "Non" }, "Non") == JOptionPane.YES_OPTION;

			if (mustContinue)
			{
				return true;
			}
			else
			{
				throw e;
			}
		}
		catch (final Exception e)
		{
			throw e;
		}
	}

	/**
	 * True when the installed launcher shows no difference from the remote launcher version.
	 */
	private boolean isLauncherValid() throws Exception
	{
		try
		{

			final Version local = this.config.getLauncherInstalledVersion();
			final Version remote = this.config.getLauncherRemoteVersion();

			final VersionDiff diff = new VersionDiff(local, remote, null);
			this.logger.log("Diff is : " + diff);
			return diff.noDiff();
		}
		catch (final NoMoreDownloadProdiderException e)
		{
			// When every download provider fails, the launcher is treated as valid without asking,
			// so being offline never blocks the launcher check.
			final boolean mustContinue = true;

			if (mustContinue)
			{
				return true;
			}
			else
			{
				throw e;
			}
		}
		catch (final Exception e)
		{
			throw e;
		}
	}

	/**
	 * Opens an undecorated splash the size of the logo, centred on the screen. For example, a
	 * 1920x1080 screen and a 400x300 icon give x = 960 - 200 = 760 and y = 540 - 150 = 390.
	 */
	private void startFrame()
	{
		this.frame = new JFrame("Démarrage de " + this.applicationName + "...");
		this.frame.setUndecorated(true);

		final ImageIcon icon = this.__initGetApplicationLogo();
		final JPanel panel = new JPanel()
		{
			private static final long serialVersionUID = 1L;

			@Override
			protected void paintComponent(final Graphics g)
			{
				// The logo is drawn before the default painting; the panel is set non-opaque, so
				// no background is filled over it.
				if (icon != null) g.drawImage(icon.getImage(), 0, 0, null);

				super.paintComponent(g);
			}
		};

		panel.setOpaque(false);

		final Dimension sDm = Toolkit.getDefaultToolkit().getScreenSize();
		final int width = icon.getIconWidth();
		final int height = icon.getIconHeight();
		final Dimension dDm = new Dimension(width, height);
		// Surface dimension
		final int x = sDm.width / 2 - dDm.width / 2;
		final int y = sDm.height / 2 - dDm.height / 2;

		this.frame.add(panel);
		this.frame.setBounds(x, y, dDm.width, dDm.height);
		this.frame.setVisible(true);
	}

	/**
	 * Writes two flags between marker lines on standard output. Any error while checking the
	 * install counts as mustUpdateNow=true, while an error in the newer-version check leaves
	 * newVersionAvailable false.
	 */
	private void checkVersion() throws Exception
	{
		boolean mustUpdateNow = false;
		try
		{
			mustUpdateNow = !this.isInstallValid();
		}
		catch (final Exception e)
		{
			this.logger.log(Level.SEVERE, "Error in checkVersion.mustUpdateNow check", e);
			mustUpdateNow = true;
		}

		boolean newVersionAvailable = false;
		try
		{
			final List<Version> versions = this.config.getRemoteApplicationVersions();
			newVersionAvailable = new VersionDiff(this.config.getApplicationInstalledVersion(), versions.get(versions.size() - 1),
					this.config.getVersionSynchronizerExceptions()).hasDiff();
		}
		catch (final Exception e)
		{
			this.logger.log(Level.SEVERE, "Error in checkVersion.newVersionAvailable check", e);
		}

		System.out.println("VERSION_CHECK_START");
		System.out.println("newVersionAvailable=" + newVersionAvailable);
		System.out.println("mustUpdateNow=" + mustUpdateNow);
		System.out.println("VERSION_CHECK_END");
		// Ends version-check mode through main's INFO branch, with no dialog and no launch.
		throw new NotToSendException("Checked-Version");

	}

	/**
	 * Returns the live holder array, so the caller sees whichever dialog is currently shown.
	 */
	public DownloadProgressDialog[] getMonitor() {
		return this.monitor;
	}

	public JFrame getFrame() {
		return this.frame;
	}

	public IConfig getConfig() {
		return this.config;
	}

	public LauncherLogger getLogger() {
		return this.logger;
	}

	public String[] getArgs() {
		return this.args;
	}

	public Exception getErrToDiffer() {
		return this.errToDiffer;
	}

	public String getApplicationName() {
		return this.applicationName;
	}

}
