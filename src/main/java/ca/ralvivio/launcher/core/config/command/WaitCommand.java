/*
 * Registers the "-wait" command, which takes no parameters and, when executed, blocks the calling
 * thread for 3000 ms. It logs a notice before sleeping and logs a warning instead of failing if
 * the sleep is interrupted.
 */
package ca.ralvivio.launcher.core.config.command;

import ca.ralvivio.launcher.core.config.IConfig;
import ca.ralvivio.launcher.util.LauncherLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * This command simply makes the current thread wait for 3 secondes.
 */
public class WaitCommand extends AbstractCommand {
    
    /**
     * Main constructor.
     */
    public WaitCommand(final IConfig config) {
        super(config);
    }

    
    @Override
    public String getCommandName() {
        return "-wait";
    }


    @Override
    public int getMaxParameter() {
        return 0;
    }


    @Override
    public boolean isValidParameter(final String data) {
        // Rejects every value, so no argument is ever accepted, in line with a maximum of 0
        // parameters.
        return false;
    }

    
    @Override
    public void execute() {
        try {
            // Wait for 3 seconds
            LauncherLogger.getInstance().log(" WAIT 3 secondes ....");
            // Sleeps on whatever thread runs the command, so that caller is paused for the full
            // delay.
            Thread.sleep(3000);
        } catch (Exception ex) {
            LauncherLogger.getInstance().log(Level.WARNING, "Unable to wait for a delais", ex);
        }
    }


    @Override
    public String getHelpDescription() {
        return "Will timeout for 3 secondes after init launcher.";
    }

    
    @Override
    public Map<String, String> getHelpParameters() {
        return new HashMap<String, String>();
    }    
}
