/*
 * Handles -h, which prints the same help as -help. Widths are measured over the whole command
 * register first. Then each command's name and description, and each parameter key and
 * description, are logged in padded columns wrapped at 64 characters. Execute finishes by throwing
 * NotToSendException.
 */
package ca.ralvivio.launcher.core.config.command;

import ca.ralvivio.launcher.core.config.IConfig;
import ca.ralvivio.launcher.exception.NotToSendException;
import ca.ralvivio.launcher.util.LauncherLogger;

import java.util.HashMap;
import java.util.Map;

public class ShortHelpCommand extends AbstractCommand {

	public ShortHelpCommand(IConfig config) {
		super(config);
	}

	@Override
	public String getCommandName() {
		return "-h";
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
		int maxCmdLength = 0;
		int maxParamLenth = 0;
		int spacingCmd = 8;
		int spacingParam = 12;
		int maxChar = 64;
		// Both maxima must be known before any row is written, hence this separate first pass.
		for (AbstractCommand ac : getConfig().getCommandsRegister()) {
			maxCmdLength = Math.max(maxCmdLength, ac.getCommandName().length());
			for (Map.Entry<String, String> e : ac.getHelpParameters().entrySet()) {
				maxParamLenth = Math.max(maxParamLenth, e.getKey().length());
			}
		}

		LauncherLogger log = LauncherLogger.getInstance();
		log.log("Voici les commandes disponibles :");
		for (AbstractCommand ac : getConfig().getCommandsRegister()) {
			String line = "  " + ac.getCommandName() + " : ";
			// Padding to maxCmdLength + 8 leaves the longest name with three spaces after its " :
			// ".
			while (line.length() < maxCmdLength + spacingCmd) {
				line += " ";
			}
			String desc = ac.getHelpDescription();
			while (desc != null) {
				// The text width is 64 minus the prefix. With a 12-character longest name, a
				// 70-character description logs 44 characters, then 26 on an indented second row.
				if (desc.length() > maxChar - maxCmdLength - spacingCmd) {
					line += desc.substring(0, maxChar - maxCmdLength - spacingCmd);
					desc = desc.substring(maxChar - maxCmdLength - spacingCmd);
					log.log(line);
					line = "";
					while (line.length() < maxCmdLength + spacingCmd) {
						line += " ";
					}
				} else {
					line += desc;
					desc = null;
				}
			}
			log.log(line);

			for (Map.Entry<String, String> e : ac.getHelpParameters().entrySet()) {
				line = "    " + e.getKey();
				// Parameter rows indent by 4 and pad keys to the longest key plus 12, so a
				// 6-character longest key leaves 46 characters of text per row.
				while (line.length() < maxParamLenth + spacingParam) {
					line += " ";
				}

				desc = e.getValue();
				while (desc != null) {
					if (desc.length() > maxChar - maxParamLenth - spacingParam) {
						line += desc.substring(0, maxChar - maxParamLenth - spacingParam);
						desc = desc.substring(maxChar - maxParamLenth - spacingParam);

						log.log(line);
						line = "";
						while (line.length() < maxParamLenth + spacingParam) {
							line += " ";
						}
					} else {
						line += desc;
						desc = null;
					}
				}
				log.log(line);
			}
		}
		log.log("\n");
		throw new NotToSendException("Help occur!");
	}

	@Override
	public String getHelpDescription() {
		return "Give help";
	}

	@Override
	public Map<String, String> getHelpParameters() {
		return new HashMap<String, String>();
	}
}
