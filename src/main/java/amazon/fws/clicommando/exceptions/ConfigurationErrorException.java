package amazon.fws.clicommando.exceptions;

/**
 * The commando's config file describes something that can't be run.
 */
public class ConfigurationErrorException extends CliCommandoException {

    public ConfigurationErrorException(String message) {
        // Carries no cause. For example: "Configuration error: unknown call impl 'x'".
        super("Configuration error: " + message, null);
    }
}
