/*
 * Base for the launcher's command-line commands. Each subclass gives a name, a parameter limit, an
 * action in execute and help text, and shares the one IConfig passed in at construction. The
 * parameter list is set once through setParameters, then read by haveParameter, getParameter and
 * toString.
 */
package ca.ralvivio.launcher.core.config.command;

import ca.ralvivio.launcher.core.config.IConfig;
import ca.ralvivio.launcher.exception.NotToSendException;

import java.util.List;
import java.util.Map;

public abstract class AbstractCommand {

	/**
	 * Stays null until setParameters runs, and setParameters uses that null to reject a second
	 * call.
	 */
	private List<String> parameters;

	private final IConfig config;

	public AbstractCommand(IConfig config) {
		this.config = config;
	}

	public IConfig getConfig() {
		return config;
	}

	public abstract String getCommandName();

	public abstract int getMaxParameter();

	public abstract boolean isValidParameter(String value);

	public abstract void execute() throws Exception;

	public abstract String getHelpDescription();

	public abstract Map<String, String> getHelpParameters();

	public void setParameters(List<String> parameters) throws NotToSendException {
		if (this.parameters != null) {
			throw new NotToSendException("This parameter already exist!");
		}
		// With a limit of 0, only an empty list gets past this check.
		if (parameters.size() > getMaxParameter()) {
			throw new NotToSendException("Too much paramater for command " + getCommandName());
		}
		this.parameters = parameters;
	}

	public boolean haveParameter(String key) {
		for (String s : parameters) {
			if (key.equals(s)) {
				return true;
			}
		}
		return false;
	}

	public String getParameter(int index) {
		if (index < parameters.size()) {
			return parameters.get(index);
		}
		return null;
	}

	@Override
	public String toString() {
		// Parameters ["a", "b"] give "  -name (a, b )", and an empty list gives just the indented
		// name; parameters must already be set.
		String st = "  " + getCommandName();
		if (parameters.size() > 0) {
			st += " (";
		}
		boolean isFirst = true;
		for (String p : parameters) {
			if (isFirst) {
				isFirst = false;
			} else {
				st += ", ";
			}
			st += p;
		}
		if (parameters.size() > 0) {
			st += " )";
		}
		return st;
	}

}
