/*
 * Declares -no-flush with a zero-parameter limit, a help line saying the log file is not flushed,
 * and an empty parameter map for the help listing.
 */
package ca.ralvivio.launcher.core.config.command;

import ca.ralvivio.launcher.core.config.IConfig;

import java.util.HashMap;
import java.util.Map;

public class NoFlushCommand extends AbstractCommand {
	public NoFlushCommand(IConfig config) {
		super(config);
	}

	@Override
	public String getCommandName() {
		return "-no-flush";
	}

	@Override
	public int getMaxParameter() {
		return 0;
	}

	@Override
	public boolean isValidParameter(String value) {
		return false;
	}

	@Override
	public void execute() {
	}

	@Override
	public String getHelpDescription() {
		return "Doesn't flush the log file.";
	}

	@Override
	public Map<String, String> getHelpParameters() {
		return new HashMap<String, String>();
	}
}
