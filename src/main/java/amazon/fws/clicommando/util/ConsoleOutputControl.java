package amazon.fws.clicommando.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Sends System.out and System.err to memory, and back to the streams they had before.
 */
public class ConsoleOutputControl {
    /**
     * Shared by all callers; captured output builds up until it is reset.
     */
    private static final ByteArrayOutputStream OUT_MEMORY = new ByteArrayOutputStream();
    private static final ByteArrayOutputStream ERR_MEMORY = new ByteArrayOutputStream();
    private static final PrintStream MEMORY_OUT = new PrintStream(OUT_MEMORY, true);
    private static final PrintStream MEMORY_ERR = new PrintStream(ERR_MEMORY, true);
    private static PrintStream consoleOut;
    private static PrintStream consoleErr;

    /**
     * false: System.out goes to memory; true: back to the stream it had before.
     */
    public static synchronized void consoleStdout(boolean console) {
        // The console stream is saved only when not already redirected, so repeated false calls
        // never save MEMORY_OUT as the console.
        if (!console && System.out != MEMORY_OUT) {
            consoleOut = System.out;
            System.setOut(MEMORY_OUT);
        } else if (console && System.out == MEMORY_OUT) {
            System.setOut(consoleOut);
        }
    }

    /**
     * false: System.err goes to memory; true: back to the stream it had before.
     */
    public static synchronized void consoleStderr(boolean console) {
        if (!console && System.err != MEMORY_ERR) {
            consoleErr = System.err;
            System.setErr(MEMORY_ERR);
        } else if (console && System.err == MEMORY_ERR) {
            System.setErr(consoleErr);
        }
    }

    /**
     * Discards what was captured; the redirection stays as it is.
     */
    public static void resetStdout() {
        OUT_MEMORY.reset();
    }

    public static void resetStderr() {
        ERR_MEMORY.reset();
    }
}
