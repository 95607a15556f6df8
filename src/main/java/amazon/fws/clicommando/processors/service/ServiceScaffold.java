package amazon.fws.clicommando.processors.service;

import amazon.fws.clicommando.Command;

import java.util.Map;

/**
 * Calls a service for a command: configured from the command's call element, then run.
 */
public interface ServiceScaffold {

    /**
     * This takes the call element's settings, before processParameterMap runs.
     */
    void configureScaffold(Map<String, String> config);

    void processParameterMap(Command command);
}
