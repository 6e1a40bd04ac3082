/*
 * Declares the -check-version command with a zero-parameter limit, a help line about checking that
 * the install is up to date, and an empty parameter map for the help listing.
 */
package ca.ralvivio.launcher.core.config.command;

import ca.ralvivio.launcher.core.config.IConfig;

import java.util.HashMap;
import java.util.Map;

public class CheckVersionCommand extends AbstractCommand {
	public CheckVersionCommand(IConfig config) {
		super(config);
	}

	@Override
	public String getCommandName() {
		return "-check-version";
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
	public void execute() throws Exception {
	}

	@Override
	public String getHelpDescription() {
		return "Check if the install is up to date.";
	}

	@Override
	public Map<String, String> getHelpParameters() {
		return new HashMap<String, String>();
	}
}
