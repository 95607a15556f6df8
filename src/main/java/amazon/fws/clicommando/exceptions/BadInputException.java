package amazon.fws.clicommando.exceptions;

import amazon.fws.clicommando.messages.ErrorMessages;

/**
 * The user's input (command line or parameters) can't be used.
 */
public class BadInputException extends CliCommandoException {

    /**
     * For example, ILLEGAL_COMMAND with "foo" reads "Illegal command: foo".
     */
    public BadInputException(ErrorMessages.ErrorCode code, String detail) {
        super(code, detail);
    }
}
