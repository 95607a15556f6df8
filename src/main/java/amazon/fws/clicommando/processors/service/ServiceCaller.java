package amazon.fws.clicommando.processors.service;

import amazon.fws.clicommando.Command;
import amazon.fws.clicommando.exceptions.CliCommandoException;

/**
 * Makes one call to a service and keeps what came back.
 */
public interface ServiceCaller {

    /**
     * Run this before the getters, which report what this call brought back.
     */
    void call(Command command);

    boolean isError();

    CliCommandoException getException();

    String getResponse();

    String getHeader();

    String getUrl();
}
