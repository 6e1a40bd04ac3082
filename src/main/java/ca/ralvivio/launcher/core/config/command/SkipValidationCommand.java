/*
 * Declares -skip-validation with a zero-parameter limit, a help line about launching without
 * validation, and an empty parameter map for the help listing.
 */
package ca.ralvivio.launcher.core.config.command;

import ca.ralvivio.launcher.core.config.IConfig;

import java.util.HashMap;
import java.util.Map;

public class SkipValidationCommand extends AbstractCommand {
	public SkipValidationCommand(IConfig config) {
		super(config);
	}

	@Override
	public String getCommandName() {
		return "-skip-validation";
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
		return "Skip any validation and launch application any way";
	}

	@Override
	public Map<String, String> getHelpParameters() {
		return new HashMap<String, String>();
	}

}
