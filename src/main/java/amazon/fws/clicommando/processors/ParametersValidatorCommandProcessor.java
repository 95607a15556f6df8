/*
 * Validates a parsed command by collecting every required positional argument and option that has
 * no value, then throws one BadInputException naming all of them. Arguments are checked in index
 * order and options in option order, so the error lists them in that order.
 */
package amazon.fws.clicommando.processors;

import amazon.fws.clicommando.Command;
import amazon.fws.clicommando.config.CommandConfig;
import amazon.fws.clicommando.config.ParamConfig;
import amazon.fws.clicommando.exceptions.BadInputException;
import amazon.fws.clicommando.exceptions.CliCommandoException;
import amazon.fws.clicommando.messages.ErrorMessages;
import amazon.fws.clicommando.util.HelpUtils;
import amazon.fws.clicommando.util.StringUtils;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * Checks that all the required parameters are defined and have non null/empty values
 *
 */
public class ParametersValidatorCommandProcessor implements CommandProcessor {

    /**
     * Returns the same command unchanged when every required parameter has a value.
     */
    public Command process(Command command) throws CliCommandoException {
        CommandConfig commandConfig = command.getCurrentCommandConfig();

        // Missing names from both loops are gathered here so one error reports them all instead of
        // stopping at the first.
        List<String> missingParameters = new Vector<String>();

        // Validate required positional arguments
        Collection<ParamConfig> parameters = commandConfig.getArgumentsSortedByIndex();
        for (ParamConfig param : parameters) {
            if (param.isRequired() && StringUtils.isEmpty(param.getValue())) {
                missingParameters.add(HelpUtils.printLongOrShortValueOption("", param));
            }
        }

        // Validate required parameters
        parameters = commandConfig.getParamsSortedByOptions();
        for (ParamConfig param : parameters) {
            // A MULTIPLE-type option only has to be specified; its values are not inspected.
            if (param.getType().equals(ParamConfig.Type.MULTIPLE)) {
                if (param.isRequired() && !param.isSpecified()) {
                    missingParameters.add(HelpUtils.printLongOrShortValueOption("", param));
                }
            } else {
                // Any other option passes if any one of its single value, value list or value map
                // is non-empty.
                if (param.isRequired() && !hasDefinedValue(param)) {
                    missingParameters.add(HelpUtils.printLongOrShortValueOption("", param));
                }
            }
        }

        // Check for any errors
        if (missingParameters.size() != 0) {
            // The message text lists every missing name, each followed by a space: for example
            // "-a" and "--b" become "-a --b ".
            throw new BadInputException(ErrorMessages.ErrorCode.MISSING_ARGUMENT,
                    createMissingParametersList(missingParameters));
        }

        return command;
    }

    /**
     * Format the missing parameter list in the form -a -b -c
     */
    private String createMissingParametersList(List<String> missingArguments) {
        StringBuilder sb = new StringBuilder();

        for (String val : missingArguments) {
            // Null entries are skipped, so they add neither text nor a space.
            if (val != null) {
                sb.append(val + " ");
            }
        }
        return sb.toString();
    }

    /**
     * Check if the value, values or valuesMap elements of the paramConfig have been defined
     */
    private boolean hasDefinedValue(ParamConfig paramConfig) {
        return (StringUtils.notEmpty(paramConfig.getValue())
                || StringUtils.notEmpty(paramConfig.getValues())
                || paramConfig.getValuesMap().size() > 0);
    }
}
