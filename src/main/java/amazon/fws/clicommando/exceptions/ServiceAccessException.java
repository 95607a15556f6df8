package amazon.fws.clicommando.exceptions;

import amazon.fws.clicommando.messages.ErrorMessages;

/**
 * The service could not be reached, or answered with an error.
 */
public class ServiceAccessException extends CliCommandoException {

    public ServiceAccessException(String message, ErrorMessages.ErrorCode code) {
        super(code, message);
    }

    public ServiceAccessException(String message, ErrorMessages.ErrorCode code, String detail) {
        // The detail is added in parentheses unless it is null or equals the message. For example,
        // "X: y" with "HTTP 503" gives "The service returned an error: X: y (HTTP 503)".
        super(code, detail == null || detail.equals(message) ? message : message + " (" + detail + ")");
    }
}
