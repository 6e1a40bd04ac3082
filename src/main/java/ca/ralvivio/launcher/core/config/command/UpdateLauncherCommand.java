package ca.ralvivio.launcher.core.config.command;

import ca.ralvivio.launcher.core.config.IConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Command used for updating the launcher. It performs nothing by itself
 * and is not meant to be used manually.
 */
public class UpdateLauncherCommand extends AbstractCommand {
    
    /**
     * Main constructor.
     */
    public UpdateLauncherCommand(final IConfig config) {
        // The configuration object is passed through unchanged to the base command.
        super(config);
    }

    
    @Override
    public String getCommandName() {
        return "-update-launcher";
    }


    /**
     * Takes no parameters, since the maximum is zero and every value is rejected.
     */
    @Override
    public int getMaxParameter() {
        return 0;
    }


    @Override
    public boolean isValidParameter(final String data) {
        return false;
    }

    
    /**
     * Empty body, so running this command performs no action of its own.
     */
    @Override
    public void execute() {
    }


    @Override
    public String getHelpDescription() {
        return "Used for updating the launcher. Do not manually use it.";
    }

    
    @Override
    public Map<String, String> getHelpParameters() {
        return new HashMap<String, String>();
    }    
}
