/*
 * Declares the -build-bat command with a zero-parameter limit, a help description that says it
 * works only on Windows, and an empty parameter map for the help listing.
 */
package ca.ralvivio.launcher.core.config.command;

import ca.ralvivio.launcher.core.config.IConfig;

import java.util.HashMap;
import java.util.Map;

public class BuildBatCommand extends AbstractCommand {
	public BuildBatCommand(IConfig config) {
		super(config);
	}

	@Override
	public String getCommandName() {
		return "-build-bat";
	}

	@Override
	public int getMaxParameter() {
		return 0;
	}

	/**
	 * Returns false for every value, which matches the zero-parameter limit.
	 */
	@Override
	public boolean isValidParameter(String value) {
		return false;
	}

	@Override
	public void execute() {
		// TODO create bat version for windows execution without launcher.
	}

	@Override
	public String getHelpDescription() {
		return "Build a .bat file to launch the application without the launcher.  Work only on Windows.";
	}

	@Override
	public Map<String, String> getHelpParameters() {
		return new HashMap<String, String>();
	}
}
