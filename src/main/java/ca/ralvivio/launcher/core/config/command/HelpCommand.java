/*
 * Prints help for every command in the config's register in two passes. The first pass measures
 * the longest command name and the longest parameter key. The second logs each name with its
 * description, then each of its parameters, padded into columns and wrapped at 64 characters. It
 * always ends by throwing NotToSendException after the listing.
 */
package ca.ralvivio.launcher.core.config.command;

import ca.ralvivio.launcher.core.config.IConfig;
import ca.ralvivio.launcher.exception.NotToSendException;
import ca.ralvivio.launcher.util.LauncherLogger;

import java.util.HashMap;
import java.util.Map;

public class HelpCommand extends AbstractCommand {
	public HelpCommand(IConfig config) {
		super(config);
	}

	@Override
	public String getCommandName() {
		return "-help";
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
		// Widths come from all registered commands, so every row lines up across commands and not
		// only within one.
		for (AbstractCommand ac : getConfig().getCommandsRegister()) {
			maxCmdLength = Math.max(maxCmdLength, ac.getCommandName().length());
			for (Map.Entry<String, String> e : ac.getHelpParameters().entrySet()) {
				maxParamLenth = Math.max(maxParamLenth, e.getKey().length());
			}
		}

		LauncherLogger log = LauncherLogger.getInstance();
		log.log("Voici les commandes disponibles :");
		for (AbstractCommand ac : getConfig().getCommandsRegister()) {
			// The two leading spaces and " : " add 5 characters, and padding brings the prefix to
			// the longest name plus 8. A 16-character longest name gives a 24-column prefix and a
			// 40-character text width (64 - 16 - 8).
			String line = "  " + ac.getCommandName() + " : ";
			while (line.length() < maxCmdLength + spacingCmd) {
				line += " ";
			}
			String desc = ac.getHelpDescription();
			while (desc != null) {
				if (desc.length() > maxChar - maxCmdLength - spacingCmd) {
					line += desc.substring(0, maxChar - maxCmdLength - spacingCmd);
					// Keeps the rest for the next row, which starts with spaces instead of the
					// name, so continuation text stays under the first row's text.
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
