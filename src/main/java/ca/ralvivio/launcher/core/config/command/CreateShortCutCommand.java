/*
 * Handles -create-shortcut by asking the config to create the application shortcut and then
 * throwing NotToSendException with a confirmation message, so a successful run still ends in that
 * exception.
 */
package ca.ralvivio.launcher.core.config.command;

import ca.ralvivio.launcher.core.config.IConfig;
import ca.ralvivio.launcher.exception.NotToSendException;

import java.util.HashMap;
import java.util.Map;

public class CreateShortCutCommand extends AbstractCommand {
	public CreateShortCutCommand(IConfig config) {
		super(config);
	}

	@Override
	public String getCommandName() {
		return "-create-shortcut";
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
		getConfig().createShortCut();
		// Reached only if createShortCut returned without throwing.
		throw new NotToSendException("Shortcut created");
	}

	@Override
	public String getHelpDescription() {
		return "Create an application shortcut.";
	}

	@Override
	public Map<String, String> getHelpParameters() {
		return new HashMap<String, String>();
	}
}
