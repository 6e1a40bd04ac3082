/*
 * Handles -no-shortcut by writing a no-shortcut.flag file into the configured root folder and
 * logging a warning that no shortcut will be created this session. Unlike -build-proxy and
 * -create-shortcut, execute returns normally instead of throwing NotToSendException.
 */
package ca.ralvivio.launcher.core.config.command;

import ca.ralvivio.launcher.core.config.IConfig;
import ca.ralvivio.launcher.util.LauncherLogger;
import ca.ralvivio.launcher.util.Util;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class NoShortCutCommand extends AbstractCommand {
    public NoShortCutCommand(IConfig config) {
        super(config);
    }

    @Override
    public String getCommandName() {
        return "-no-shortcut";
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
        // The flag goes in the root folder, where createShortCut looks for it, like -build-proxy's file.
        File file = new File(getConfig().getRootFolder(), "no-shortcut.flag");
        String content = "Avoid shortcut.";
        // Written with the JVM default charset, the same as the proxy template.
        Util.saveToFile(file, content, Charset.defaultCharset());

        // The warning is logged only after the flag file is saved, since a failed save throws out
        // of execute before this line.
        LauncherLogger.getInstance().log(Level.WARNING, "Wont create shortcut on this session.");
    }

    @Override
    public String getHelpDescription() {
        return "Avoid putting a shortcut on the desktop and give a flag to the launcher to avoid it in the future.";
    }

    @Override
    public Map<String, String> getHelpParameters() {
        return new HashMap<String, String>();
    }
}
