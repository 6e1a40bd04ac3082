/*
 * Handles -update-ofys by setting the update flag on the shared config. It takes no parameters,
 * and unlike the commands that throw NotToSendException, its execute returns normally.
 */
package ca.ralvivio.launcher.core.config.command;

import ca.ralvivio.launcher.core.config.IConfig;

import java.util.HashMap;
import java.util.Map;

public class UpdateCommand extends AbstractCommand {

	public UpdateCommand(IConfig config) {
		super(config);
	}

	@Override
	public String getCommandName() {
		return "-update-ofys";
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
		// Only records the request on the config; no update work happens in this method.
		getConfig().setUpdateCommand(true);
	}

	@Override
	public String getHelpDescription() {
		return "Used to force update ofys to lastest version";
	}

	@Override
	public Map<String, String> getHelpParameters() {
		return new HashMap<String, String>();
	}

}
