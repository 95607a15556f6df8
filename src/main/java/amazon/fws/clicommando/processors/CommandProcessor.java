package amazon.fws.clicommando.processors;

import amazon.fws.clicommando.Command;
import amazon.fws.clicommando.exceptions.CliCommandoException;

/**
 * One step of running a command.
 */
public interface CommandProcessor {

    /**
     * Returns the command for the next step. execute ignores the returned value.
     */
    Command process(Command command) throws CliCommandoException;
}
