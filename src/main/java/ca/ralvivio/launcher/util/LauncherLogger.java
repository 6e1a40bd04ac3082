/*
 * Configures root java.util.logging output and, at shutdown, sends earlier log contents to a stats
 * web service. One shared instance is installed with setInstance and read with getInstance. init
 * reads the config only if setConfig ran first; it resets the global LogManager and attaches a
 * file handler and a console handler that use LauncherLogFormatter. flush reads back every log
 * file in the log folder, regroups lines into records using that formatter's "<LEVEL>" prefix, and
 * hands them to a LogHandler.
 */
package ca.ralvivio.launcher.util;

import ca.ralvivio.launcher.core.config.IConfig;
import ca.ralvivio.launcher.core.config.command.AbstractCommand;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class LauncherLogger {

	private static final String baseLogPath = "ca.ralvivio.launcher.log";
	private static LauncherLogger instance;
	
	private Logger root;
	private IConfig config;

	public File logFolder;
	private String launcherVersion;
	
	public static LauncherLogger getInstance() {
		return instance;
	}
	
	public static void setInstance(LauncherLogger logger) {
		instance = logger;
	}
	
	public LauncherLogger(String launcherVersion) {
		this.launcherVersion = launcherVersion;
		this.root = Logger.getLogger("");
	}
	
	public void init() throws Exception {
		root.setLevel(Level.INFO);

		File path = null;
		if (this.config != null) {
			// The first parameter of "-sysout-path" is used only when its parent folder passes
			// config.isFolderHasRight; otherwise a temp file is created.
			AbstractCommand cmdPath = config.getCommand("-sysout-path");
			if (cmdPath != null) {
				String valPath = cmdPath.getParameter(0);
				if (valPath != null) {
					File vp = new File(valPath);
					if (config.isFolderHasRight(vp.getParentFile())) {
						path = vp;
					}
				}
			}
		}
		if (path == null) {
			// The temp file name starts with baseLogPath, the prefix concatSysout filters on, so a
			// later run finds these files in the same temp folder.
			path = File.createTempFile(baseLogPath, ".txt");
		}
		// path will be used to recover all previous fail logs, if there are:
		logFolder = path.getParentFile();

		LogManager.getLogManager().reset();

		// Limit 0 means no size cap and append false overwrites. Because the count exceeds one and
		// the pattern has no "%g", FileHandler adds a generation number after a dot, so output
		// lands in a sibling file whose name still starts with the prefix.
		FileHandler fileHandler = new FileHandler(path.getAbsolutePath(), 0, 999, false);
		fileHandler.setLevel(Level.ALL);
		fileHandler.setFormatter(new LauncherLogFormatter());
		root.addHandler(fileHandler);
		
		ConsoleHandler consoleHandler = new ConsoleHandler();
		consoleHandler.setLevel(Level.ALL);
		consoleHandler.setFormatter(new LauncherLogFormatter());
		root.addHandler(consoleHandler);
		
		log(" --> Log path: " + path.getAbsolutePath() + "  <--");
	}
	
	public void log(String msg) {
		log(Level.INFO, msg, null);
	}

	public void log(Level lvl, String msg) {
		log(lvl, msg, null);
	}

	public void log(Level lvl, Throwable err) {
		log(lvl, null, err);
	}

	public void log(Level lvl, String msg, Throwable err) {
		root.log(lvl, msg, err);
	}
	
	/**
	 * A single-thread scheduler used only for the delayed System.exit in flush.
	 */
	ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);

	/**
	 * Schedules System.exit(0) five seconds ahead, so the process ends then whatever the rest of
	 * this method is doing. It then rebuilds entries from all earlier log files and hands them to a
	 * LogHandler, whose flush sends the summary of their warnings and severes to the stats service.
	 */
	public void flush() {

		log(Level.INFO, "FLUSH STREAM ");

		executor.schedule(new Runnable() {
			@Override
			public void run() {
				System.exit(0);
			}
		}, 5000, TimeUnit.MILLISECONDS);
		// concatSysout also silences System.out and System.err, so the LogHandler's println and
		// printStackTrace output from here on is discarded.
		String allLogs = concatSysout();

		Logger root = Logger.getLogger("");
		root.setLevel(Level.ALL);
		LogHandler logHandler = new LogHandler("http://stats.example/", this.launcherVersion);
		logHandler.setLevel(Level.WARNING);
		// doLog starts false in LogHandler, so live records published to it are refused; the
		// records it sends come only through setBuffer.
		root.addHandler(logHandler);
		
		ArrayList<LogRecord> logRecords = new ArrayList<LogRecord>();
		// A line starting with a "<WARNING>", "<SEVERE>" or "<INFO>" prefix closes the pending
		// entry and opens a new one at that level, and any other line is appended with its newline
		// restored. For example, "<SEVERE>", "java.io.IOException", "\tat X" becomes one SEVERE
		// record with text "\njava.io.IOException\n\tat X".
		String[] logs = allLogs.split("\n");

		LogConcat cumul = new LogConcat();
		for (String log : logs) {
			// The prefix is built from getLocalizedName, just as LauncherLogFormatter writes it,
			// so matching holds when both run under the same locale.
			if (log.startsWith("<" + Level.WARNING.getLocalizedName() + ">")) {
				if (cumul.isReadyToFlush()) {
					logRecords.add(new LogRecord(cumul.level, cumul.log));
				}
				
				cumul = new LogConcat();
				cumul.level = Level.WARNING;
				cumul.append(log.substring(("<" + cumul.level.getLocalizedName() + ">").length()));
			}
			else if (log.startsWith("<" + Level.SEVERE.getLocalizedName() + ">")) {
				if (cumul.isReadyToFlush()) {
					logRecords.add(new LogRecord(cumul.level, cumul.log));
				}
				
				cumul = new LogConcat();
				cumul.level = Level.SEVERE;
				cumul.append(log.substring(("<" + Level.SEVERE.getLocalizedName() + ">").length()));
			}
			else if (log.startsWith("<" + Level.INFO.getLocalizedName() + ">")) {
				if (cumul.isReadyToFlush()) {
					logRecords.add(new LogRecord(cumul.level, cumul.log));
				}
				
				cumul = new LogConcat();
				cumul.level = Level.INFO;
				cumul.append(log.substring(("<" + Level.INFO.getLocalizedName() + ">").length()));
			}
			else {
				cumul.append("\n" + log);
			}
		}
		// The last entry is never closed by a following prefix, so it is added here; an entry with
		// empty text, such as a bare "<INFO>" line, is skipped by isReadyToFlush.
		if (cumul.isReadyToFlush()) { 
			logRecords.add(new LogRecord(cumul.level, cumul.log));
		}
		logHandler.setBuffer(logRecords);
		logHandler.flush();
		// shutdown does not cancel the pending exit, because a ScheduledThreadPoolExecutor still
		// runs delayed tasks after shutdown by default.
		executor.shutdown();
	}

	/**
	 * Accumulates one entry; text appended before any level prefix is seen leaves level null, so
	 * that entry is never added.
	 */
	private class LogConcat {
		Level level;
		String log;

		public void append(String s) {
			if (log == null) {
				log = s;
			}
			else {
				log = log + s;
			}
		}

		public boolean isReadyToFlush() {
			if (level != null && log != null && log.length() > 0) {
				return true;
			}
			return false;
		}
	}

	public String concatSysout() {
		final StringBuilder sb = new StringBuilder();
		try {
			File tempFolder = logFolder;

			// System.out is closed and replaced by a stream that drops every byte, and System.err
			// is pointed at the same sink.
			System.out.flush();
			System.out.close();

			System.setOut(new PrintStream(new OutputStream() {
				@Override
				public void write(int b) throws IOException {
				}
			}));
			System.setErr(System.out);

			if (tempFolder.exists()) {

				File[] allFiles = tempFolder.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {
						return name.startsWith(baseLogPath);
					}
				});

				// Oldest first by modification time, so the concatenated text is in chronological
				// order.
				Arrays.sort(allFiles, new Comparator<File>() {
					@Override
					public int compare(File o1, File o2) {
						return Long.compare(o1.lastModified(), o2.lastModified());
					}
				});

				for (File f : allFiles) {
					if (f.getName().startsWith(baseLogPath)) {
						sb.append(Util.readFile(f));

						// Marked for deletion when the JVM exits normally, which includes the
						// System.exit scheduled in flush.
						f.deleteOnExit();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	public IConfig getConfig() {
		return this.config;
	}
	
	public void setConfig(IConfig config) {
		this.config = config;
		if (config != null) {
			try {
				// A missing property gives the suffix " - null" and an exception gives " - ?";
				// each call appends another suffix to the version.
				String suffix = config.getProperties().getProperty("launcher-version");
				this.launcherVersion = this.launcherVersion + " - " + suffix; 
			}
			catch (Exception e) {
				this.launcherVersion = this.launcherVersion + " - ?"; 
			}
		}
	}
}
