package amazon.fws.clicommando.exceptions;

import amazon.fws.clicommando.messages.ErrorMessages;

/**
 * The base of every error the commando reports to the user: its message is what gets printed.
 */
public class CliCommandoException extends RuntimeException {

    /**
     * The message is used exactly as given.
     */
    public CliCommandoException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * For example, MISSING_ARGUMENT with "--region" gives "Missing required parameters: --region".
     */
    public CliCommandoException(ErrorMessages.ErrorCode code, String detail) {
        super(code.getMessage() + ": " + detail);
    }
}
