/*
 * Formats each record as its localized level name in angle brackets, followed by the raw message
 * or, when a throwable is attached, a newline and its full stack trace. Every record ends with
 * "\n". LauncherLogger.flush later splits log files on this "<LEVEL>" prefix.
 */
package ca.ralvivio.launcher.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class LauncherLogFormatter extends Formatter {
	private static final String LINE_SEPARATOR = "\n";

	public LauncherLogFormatter() {
	}

	@Override
	public String format(LogRecord record) {
		StringBuilder b = new StringBuilder(2000);

		b.append("<" + record.getLevel().getLocalizedName() + ">");

		if (record.getThrown() != null) {
			b.append(LINE_SEPARATOR);
			b.append(formatThrowable(record.getThrown()));
		}
		else {
			b.append(record.getMessage());
		}
		b.append(LINE_SEPARATOR);

		return b.toString();
	}

	private String formatThrowable(Throwable err) {
		StringWriter sw;
		PrintWriter pw;

		if (err == null) {
			return "";
		}
		try {
			sw = new StringWriter();
			pw = new PrintWriter(sw);
			err.printStackTrace(pw);
			pw.close();

			return sw.toString();
		}
		catch (Exception e) {
		}
		return "";
	}
}
