/*
 * Handles -build-proxy by writing a proxy.prop template into the configured root folder. The
 * template has empty host and port keys for HTTP and HTTPS, left for the user to fill in. After
 * writing, execute throws NotToSendException, so even a successful run ends in that exception.
 */
package ca.ralvivio.launcher.core.config.command;

import ca.ralvivio.launcher.core.config.IConfig;
import ca.ralvivio.launcher.exception.NotToSendException;
import ca.ralvivio.launcher.util.Util;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class BuildProxyCommand extends AbstractCommand {
	public BuildProxyCommand(IConfig config) {
		super(config);
	}

	@Override
	public String getCommandName() {
		return "-build-proxy";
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
		File file = new File(getConfig().getRootFolder(), "proxy.prop");
		String content = "http.proxyHost=\n" //
				+ "http.proxyPort=\n" //
				+ "https.proxyHost=\n" //
				+ "https.proxyPort=";

		// Uses the JVM default charset, so the file takes the platform's encoding rather than a
		// fixed one.
		Util.saveToFile(file, content, Charset.defaultCharset());

		throw new NotToSendException("Proxy file done");
	}

	@Override
	public String getHelpDescription() {
		return "Build proxy.prop file to launch the application with a proxy.  File need to fill.";
	}

	@Override
	public Map<String, String> getHelpParameters() {
		return new HashMap<String, String>();
	}

}
