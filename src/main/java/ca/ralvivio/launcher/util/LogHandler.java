/*
 * A java.util.logging Handler that buffers records and sends them on flush as one report to a
 * stats web service. Records arrive through publish, which buffers only while doLog is true and
 * the handler is open, or in bulk through setBuffer, as LauncherLogger.flush does.
 * sendLogsToWebService snapshots the buffer and indexes its severe and warning records. It builds
 * a text with a summary, every record, and the JVM system properties and environment. The buffer
 * is cleared only when the service returns TRUE or there was nothing to report.
 */
package ca.ralvivio.launcher.util;

import ca.ralvivio.stats2.MedoLogApp;
import ca.ralvivio.stats2.client.WSClientMedoLogPut;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class LogHandler extends Handler {

	private static final Logger logger = Logger.getLogger(LogHandler.class.getName());

	/**
	 * The application id and provider number, with the password constant, are sent on every report
	 * through addMedoLogProvApp.
	 */
	private static final int medoLogApplicationId = 9;

	private static final String medoLogApplicationPassword = "CHANGE_ME";

	private static final int medoLogApplicationProvider = 1;

	private ArrayList<LogRecord> buffer;

	/**
	 * Starts false, so publish buffers nothing until a flush has finished; flush sets it back to
	 * true afterward whatever the outcome.
	 */
	private boolean doLog = false;

	private boolean isClosed;

	/**
	 * Counts reports per handler instance, so the first report sent gets id 1.
	 */
	private AtomicInteger logId;

	private final String medoStatsServerUrl;
	private final String launcherVersion;

	public LogHandler(final String medoStatsServerUrl, final String launcherVersion) {
		super();
		if (medoStatsServerUrl == null) {
			throw new NullPointerException("medoStatsServerUrl");
		}
		this.medoStatsServerUrl = medoStatsServerUrl;
		this.launcherVersion = launcherVersion;
		this.buffer = new ArrayList<LogRecord>();
		ws = WSClientMedoLogPut.getInstance(medoStatsServerUrl);
		isClosed = false;

		logId = new AtomicInteger(0);
	}

	@Override
	public void close() throws SecurityException {
		ws = null;
		// Synchronized because publish may run on any thread that logs.
		synchronized (buffer) {
			buffer.clear();
		}
		isClosed = true;
	}

	@Override
	public void flush() {
		System.out.println("LogHandler.flush() START");

		try {
			doLog = false;
			sendLogsToWebService();
		} catch (final Exception e) {
			doLog = true;
			e.printStackTrace();
		}

		doLog = true;
		System.out.println("LogHandler.flush() END");
	}

	@Override
	public void publish(final LogRecord record) {
		if (isLoggable(record)) {

			synchronized (buffer) {
				buffer.add(record);
			}
		}
	}

	@Override
	public boolean isLoggable(final LogRecord record) {
		if (isClosed || !doLog) {
			return false;
		}
		if (record == null) {
			return false;
		}
		final String loggerName = record.getLoggerName();
		// Records from this class's own logger are refused, so a send-failure warning is not
		// buffered and sent again in a loop.
		if (logger.getName().equals(loggerName)) {

			// On évite de tomber dans la boucle infinie de LogHandler
			return false;
		}

		// Applies the handler level, which LauncherLogger sets to WARNING, and any filter.
		return super.isLoggable(record);
	}

	/**
	 * Lists the index and message of each warning; the index matches the "[W n]" tag in the full
	 * listing, so a record at index 3 shows as "[3]" plus a tab and its message.
	 */
	private void getWarningHeader(final StringBuilder builder, final ArrayList<LogRecord> log, final ArrayList<Integer> wLogIds) {
		if (wLogIds.size() > 0) {
			builder.append("\n" + "------------- " + wLogIds.size() + " warnings ---------------");
			for (final Integer id : wLogIds) {
				builder.append("\n" + "[" + id + "]" + "\t");
				builder.append(log.get(id).getMessage());
			}
		}
	}

	private void getSevereHeader(final StringBuilder builder, final ArrayList<LogRecord> log, final ArrayList<Integer> sLogIds) {
		if (sLogIds.size() > 0) {
			builder.append("\n" + "------------- " + sLogIds.size() + " severes ---------------");
			for (final Integer id : sLogIds) {
				builder.append("\n" + "[" + id + "]" + "\t");
				builder.append(log.get(id).getMessage());
			}
		}
	}

	private void addLogToSB(final StringBuilder builder, final LogRecord log, final int id) {
		builder.append("\n");
		builder.append("[");
		// The tag is the first letter of the non-localized level name: SEVERE gives "S", WARNING
		// "W", INFO "I".
		builder.append(log.getLevel().getName().substring(0, 1).toUpperCase());
		builder.append(" " + id + "]" + "\t");
		builder.append(log.getMessage());
	}

	private WSClientMedoLogPut ws;

	private static final String LINE_SEPARATOR = "\n";

	private void sendLogsToWebService() {
		ArrayList<LogRecord> logs;
		synchronized (buffer) {
			// A copy is taken so that publish can keep adding while the report is built.
			logs = new ArrayList<LogRecord>(buffer);
		}
		final ArrayList<Integer> wLogIds = new ArrayList<Integer>();
		final ArrayList<Integer> sLogIds = new ArrayList<Integer>();
		for (int i = 0; i < logs.size(); i++) {
			final LogRecord log = logs.get(i);
			// SEVERE is 1000 and WARNING is 900; records below 900 appear only in the full
			// listing.
			if (log.getLevel().intValue() >= Level.SEVERE.intValue()) {
				sLogIds.add(i);
			} else if (log.getLevel().intValue() >= Level.WARNING.intValue()) {
				wLogIds.add(i);
			}
		}

		// With no warning or severe record, the buffer is discarded and nothing is sent.
		if ((wLogIds.size() + sLogIds.size()) == 0) {
			synchronized (buffer) {
				buffer.clear();
			}
			return;
		}

		// construction du champs LogText
		final StringBuilder builder = new StringBuilder(2000);
		// For example, one severe and two warnings give "THERE ARE 1 SEVERES AND 2 WARNINGS." then
		// a blank line, with the severe section placed before the warnings.
		builder.append("THERE ARE " + sLogIds.size() + " SEVERES AND " + wLogIds.size() + " WARNINGS." + LINE_SEPARATOR + LINE_SEPARATOR);
		getSevereHeader(builder, logs, sLogIds);
		getWarningHeader(builder, logs, wLogIds);

		builder.append(LINE_SEPARATOR);
		builder.append("-----------------------------------------------------------------");
		builder.append(LINE_SEPARATOR);
		builder.append("-----------------------------------------------------------------");
		builder.append(LINE_SEPARATOR);
		builder.append(LINE_SEPARATOR);

		for (int i = 0; i < logs.size(); i++) {
			final LogRecord log = logs.get(i);
			addLogToSB(builder, log, i);
		}
		builder.append(LINE_SEPARATOR);
		builder.append("-----------------------------------------------------------------");
		builder.append(LINE_SEPARATOR);
		builder.append("-----------------------------------------------------------------");
		builder.append(LINE_SEPARATOR);
		builder.append(LINE_SEPARATOR);
		builder.append(getContext());

		final String text = builder.toString();
		if (!logs.isEmpty()) {
			try {
				final int id = logId.addAndGet(1);
				final MedoLogApp mlog = new MedoLogApp();
				mlog.setIdApplication(medoLogApplicationId);
				// Every report is filed at SEVERE; the plain text field carries only the id, and
				// the full text goes into the serialized field.
				mlog.setIdLevel(Level.SEVERE.intValue());
				mlog.setId(id);
				mlog.setIpPoste("unknown");
				mlog.setLogDate(System.currentTimeMillis());
				mlog.setLogTexte("[OFYS LAUNCHER] Log no : " + mlog.getId());
				mlog.setNomPoste("unknown");
				mlog.setNomUtilisateur(System.getProperty("user.name"));
				mlog.setNumeroClient("unknown");
				mlog.setVersionMedo(launcherVersion);

				mlog.setLogTextZip(ByteSerialiser.serialize(text));
				try {
					System.out.println("Sending logger " + id);
					// Only a TRUE result clears the buffer; FALSE, null or an exception keeps the
					// records for a later flush.
					final Boolean result = ws.addMedoLogProvApp(medoLogApplicationProvider, medoLogApplicationPassword, mlog);

					if (Boolean.TRUE.equals(result)) {
						synchronized (buffer) {
							buffer.clear();
						}
					} else {
						logger.log(Level.WARNING, "Failed to send logger MedoStats server (" + medoStatsServerUrl + ") \n" + mlog.toString());

					}
				} catch (final Exception e) {
					logger.log(Level.WARNING, "Failed to send logger MedoStats server (" + medoStatsServerUrl + ") \n" + mlog.toString(), e);
				}
			} catch (final Exception e) {
				logger.log(Level.WARNING, "Failed to convert logRecord to MedoLog : \n" + text, e);
			}
		}
	}

	/**
	 * Writes each system property and environment variable as a "key = value" line, each section
	 * in its own try so that a failure in one still lets the other be written.
	 */
	private static String getContext() {
		final StringBuilder sb = new StringBuilder(1000);
		try {
			sb.append(LINE_SEPARATOR);
			sb.append("System.Properties");
			for (final Map.Entry<Object, Object> e : System.getProperties().entrySet()) {
				sb.append(LINE_SEPARATOR).append(e.getKey()).append(" = ").append(e.getValue());
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}

		sb.append(LINE_SEPARATOR);
		sb.append(LINE_SEPARATOR);
		sb.append(LINE_SEPARATOR);

		try {
			sb.append(LINE_SEPARATOR);
			sb.append("System.Env");
			for (final Map.Entry<String, String> e : System.getenv().entrySet()) {
				sb.append(LINE_SEPARATOR).append(e.getKey()).append(" = ").append(e.getValue());
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	/**
	 * Stores a copy, so later changes to the caller's list do not reach the buffer.
	 */
	public void setBuffer(final ArrayList<LogRecord> buffer) {
		this.buffer = new ArrayList<LogRecord>(buffer);
	}

}
