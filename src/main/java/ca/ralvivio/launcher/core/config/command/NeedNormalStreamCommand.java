/*
 * Declares -need-normal-stream, which its help text marks as a retro-compatibility command. It
 * accepts no parameters, rejects every value and gives an empty parameter map for the help
 * listing.
 */
package ca.ralvivio.launcher.core.config.command;

import ca.ralvivio.launcher.core.config.IConfig;

import java.util.HashMap;
import java.util.Map;

public class NeedNormalStreamCommand extends AbstractCommand {
	public NeedNormalStreamCommand(IConfig config) {
		super(config);
	}

	@Override
	public String getCommandName() {
		return "-need-normal-stream";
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
		// WARNING, HAVE NO USE HERE!
	}

	@Override
	public String getHelpDescription() {
		return "Have no use.  Retro compatiblity command.";
	}

	@Override
	public Map<String, String> getHelpParameters() {
		return new HashMap<String, String>();
	}
}
