/*
 * Walks an exception's cause chain, returning the first CliCommandoException met, otherwise the
 * deepest cause or the supplied replacement.
 */
package amazon.fws.clicommando.util;

import amazon.fws.clicommando.exceptions.CliCommandoException;

/**
 * Utility to inspect exception's cause
 *
 */
public class ExceptionUtils {
    public static Throwable getRootCause(Exception e, CliCommandoException replace) {
        if (e == null || e instanceof CliCommandoException) {
            return e;
        }

        Throwable root = e;
        Throwable cause = null;
        while (true) {
            cause = root.getCause();
            // A cause equal to itself ends the walk, preventing an endless loop.
            if (cause == null || cause == root) {
                break;
            }
            if (cause instanceof CliCommandoException) {
                return cause;
            }
            root = cause;
        }
        // The replacement applies only when no CliCommandoException was found.
        return replace == null ? root : replace;
    }
}
