/*
 * Finds, in the config's root element, the command element named on the command line and wraps it
 * in a CommandConfig. It also indexes every output-description and column-handler element by its
 * name attribute. All state is set in the constructor, and the getters afterwards only look things
 * up. getCurrentOutputDescriptionConfig joins the two by fetching the description that the current
 * command's output names.
 */
package amazon.fws.clicommando;

import amazon.fws.clicommando.config.ColumnHandlerConfig;
import amazon.fws.clicommando.config.CommandConfig;
import amazon.fws.clicommando.config.OutputDescriptionConfig;
import amazon.fws.clicommando.exceptions.BadInputException;
import amazon.fws.clicommando.messages.ErrorMessages;
import amazon.fws.clicommando.util.XmlUtils;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * The command being run, with what it needs of the config file.
 */
public class Command {
    private String version;
    private CommandConfig currentCommandConfig;
    private Map<String, OutputDescriptionConfig> outputDescriptions =
        new HashMap<String, OutputDescriptionConfig>();
    private Map<String, ColumnHandlerConfig> columnHandlers = new HashMap<String, ColumnHandlerConfig>();

    /**
     * @param commando    the config file's root element.
     * @param commandName the command to run; not in the config: ILLEGAL_COMMAND.
     */
    public Command(Element commando, String commandName) {
        version = XmlUtils.getAttribute(commando, "version", null);
        // Every command element is checked and the loop never breaks, so when two share the
        // requested name the later one wins.
        for (Element command : XmlUtils.getElements(commando, "command")) {
            if (command.getAttribute("name").equals(commandName)) {
                currentCommandConfig = new CommandConfig(command);
            }
        }
        // Thrown before any descriptions are read, so an unknown command fails at once with a
        // message such as "Illegal command: foo".
        if (currentCommandConfig == null) {
            throw new BadInputException(ErrorMessages.ErrorCode.ILLEGAL_COMMAND, commandName);
        }
        // Keyed by name with HashMap put, so a repeated name keeps only the last element of that
        // name.
        for (Element description : XmlUtils.getElements(commando, "output-description")) {
            outputDescriptions.put(description.getAttribute("name"),
                new OutputDescriptionConfig(description));
        }
        for (Element handler : XmlUtils.getElements(commando, "column-handler")) {
            columnHandlers.put(handler.getAttribute("name"), new ColumnHandlerConfig(handler));
        }
    }

    public CommandConfig getCurrentCommandConfig() {
        return currentCommandConfig;
    }

    /**
     * The config's version attribute, or null.
     */
    public String getVersion() {
        return version;
    }

    public OutputDescriptionConfig getOutputDescription(String name) {
        return outputDescriptions.get(name);
    }

    /**
     * The description named by the current command's output.
     */
    public OutputDescriptionConfig getCurrentOutputDescriptionConfig() {
        // Null when no output-description has the name given in the output's descriptor attribute.
        return getOutputDescription(currentCommandConfig.getOutputConfig().getDescriptor());
    }

    /**
     * Looks up by the handler's name attribute, which is the value a column's type holds; null
     * when none matches.
     */
    public ColumnHandlerConfig getColumnHandler(String type) {
        return columnHandlers.get(type);
    }
}
