package amazon.fws.clicommando.exceptions;

/**
 * An unexpected failure inside the commando.
 */
public class InternalErrorException extends CliCommandoException {

    public InternalErrorException(String message, Throwable cause) {
        // Keeps the cause, and prefixes the message with "Internal error: ".
        super("Internal error: " + message, cause);
    }
}
