package amazon.fws.clicommando.util;

import amazon.fws.clicommando.config.ParamConfig;

/**
 * Help text helpers.
 */
public class HelpUtils {

    /**
     * How the user gives the parameter: its long option, else its short one, else its name.
     */
    public static String printLongOrShortValueOption(String prefix, ParamConfig param) {
        // The prefix comes first in all three forms: prefix--long, prefix-short, or prefix plus
        // the bare name.
        if (StringUtils.notEmpty(param.getLongOption())) {
            return prefix + "--" + param.getLongOption();
        }
        if (StringUtils.notEmpty(param.getShortOption())) {
            return prefix + "-" + param.getShortOption();
        }
        return prefix + param.getName();
    }
}
