package ca.ralvivio.launcher.core.config.command;

import ca.ralvivio.launcher.core.config.IConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Command used for updating the launcher in a way compatible with older
 * launchers. It performs nothing by itself and is not meant to be used manually.
 */
public class UpdateLauncherRetroCommand extends AbstractCommand {
    
    /**
     * Main constructor.
     */
    public UpdateLauncherRetroCommand(final IConfig config) {
        // The configuration object is passed through unchanged to the base command.
        super(config);
    }

    
    @Override
    public String getCommandName() {
        return "-updatelaunchercopy";
    }


    /**
     * Accepts no parameters, since the maximum is zero and isValidParameter rejects every value.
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
     * Empty body, so this command does nothing when executed.
     */
    @Override
    public void execute() {
    }


    @Override
    public String getHelpDescription() {
        return "Used for updating the launcher retro compatible with older. Do not manually use it.";
    }

    
    @Override
    public Map<String, String> getHelpParameters() {
        return new HashMap<String, String>();
    }    
}
