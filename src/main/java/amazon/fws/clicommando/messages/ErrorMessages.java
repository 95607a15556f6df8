/*
 * Pairs each error code with the text CliCommandoException puts before the detail; for example,
 * ILLEGAL_COMMAND with "foo" prints "Illegal command: foo".
 */
package amazon.fws.clicommando.messages;

/**
 * The error codes of the commando and the text shown for each.
 */
public class ErrorMessages {

    public enum ErrorCode {
        MISSING_ARGUMENT("Missing required parameters"),
        ILLEGAL_ARGUMENT("Illegal argument"),
        ILLEGAL_COMMAND("Illegal command"),
        MALFORMED_URL("Malformed service URL"),
        UNKNOWN_TARGET_URL("Unknown host of the service URL"),
        COMMAND_TIMEOUT("The command timed out"),
        SSL_NOT_AUTH("The service's SSL certificate is not trusted"),
        ERROR_REACHING_AWS("Error reaching the service"),
        BAD_CREDENTIALS_CANNOT_SIGN("Bad credentials, the request cannot be signed"),
        SERVICE_ERROR("The service returned an error");

        /**
         * Fixed for each constant and never changed.
         */
        private final String message;

        ErrorCode(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
