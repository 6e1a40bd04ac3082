/*
 * Declares -versioninfo, which its help text marks as the retro-compatibility form of the version
 * check. It has a zero-parameter limit, rejects every parameter value and gives an empty parameter
 * map for the help listing.
 */
package ca.ralvivio.launcher.core.config.command;

import ca.ralvivio.launcher.core.config.IConfig;

import java.util.HashMap;
import java.util.Map;

public class CheckVersionRetroCommand extends AbstractCommand {
	public CheckVersionRetroCommand(IConfig config) {
		super(config);
	}

	@Override
	public String getCommandName() {
		return "-versioninfo";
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
		return "Check if the install is up to date. Retro compatibility command.";
	}

	@Override
	public Map<String, String> getHelpParameters() {
		return new HashMap<String, String>();
	}
}
