/*
 * Command-line entry point that reads the config file, selects the command and fills its
 * parameters from the remaining words. It then validates them, sends the call through
 * AwsScaffoldCallProcessor and formats the reply with PrintHelper. These steps run in that fixed
 * order on one shared Command, whose CommandConfig holds the parameter values the later steps
 * read. Every error the steps raise as a CliCommandoException becomes one printed message and exit
 * code 1.
 */
package amazon.fws.clicommando;

import amazon.fws.clicommando.config.ColumnConfig;
import amazon.fws.clicommando.config.CommandConfig;
import amazon.fws.clicommando.config.ParamConfig;
import amazon.fws.clicommando.exceptions.BadInputException;
import amazon.fws.clicommando.exceptions.CliCommandoException;
import amazon.fws.clicommando.exceptions.ConfigurationErrorException;
import amazon.fws.clicommando.messages.ErrorMessages;
import amazon.fws.clicommando.processors.ParametersValidatorCommandProcessor;
import amazon.fws.clicommando.processors.output.PrintHelper;
import amazon.fws.clicommando.processors.service.AwsScaffoldCallProcessor;
import amazon.fws.clicommando.util.XmlUtils;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;

/**
 * The start: {@code Commando <config.xml> <command> [options] [arguments]}.
 */
public class Commando {
    public static final String USAGE = "Commando <config.xml> <command> [options] [arguments]";

    public static void main(String[] args) {
        System.exit(run(args, System.out, System.err));
    }

    /**
     * Runs the command and prints its result; an error prints its message instead.
     *
     * @return the exit code: 0, or 1 after an error.
     */
    public static int run(String[] args, PrintStream out, PrintStream err) {
        try {
            String result = execute(args);
            // A result that already ends in a newline is printed as is, and otherwise one is
            // added, so the output ends with a newline without doubling one already there.
            out.print(result.endsWith("\n") ? result : result + "\n");
            return 0;
        } catch (CliCommandoException e) {
            err.println(e.getMessage());
            return 1;
        }
    }

    static String execute(String[] args) {
        // The config path and the command name are both required, while options and arguments are
        // optional.
        if (args.length < 2) {
            throw new BadInputException(ErrorMessages.ErrorCode.MISSING_ARGUMENT, USAGE);
        }
        String config;
        try {
            // The file is read whole and decoded as UTF-8; a missing or unreadable file becomes a
            // configuration error that names the path.
            config = new String(Files.readAllBytes(Paths.get(args[0])), "UTF-8");
        } catch (IOException e) {
            throw new ConfigurationErrorException("cannot read " + args[0] + ": " + e);
        }
        Command command = new Command(XmlUtils.getResultDom(config).getDocumentElement(), args[1]);
        CommandConfig commandConfig = command.getCurrentCommandConfig();
        readCommandLine(commandConfig, args);
        new ParametersValidatorCommandProcessor().process(command);

        // Only the "awsscaffold" call implementation is accepted; any other impl attribute stops
        // the run before a call is made.
        if (!"awsscaffold".equals(commandConfig.getCallImpl())) {
            throw new ConfigurationErrorException("unknown call impl '"
                + commandConfig.getCallImpl() + "'");
        }
        AwsScaffoldCallProcessor scaffold = new AwsScaffoldCallProcessor();
        // configureScaffold gets the call element's children as tag-to-text pairs before
        // processParameterMap receives the whole command.
        scaffold.configureScaffold(commandConfig.getCallConfig());
        scaffold.processParameterMap(command);

        // ShowLong is a directive every command has, so getParameter never returns null here. Its
        // value is "true" only after --show-long, and Boolean.parseBoolean gives false for null,
        // so the default is the short column list.
        boolean showLong = Boolean.parseBoolean(commandConfig.getParameter("ShowLong").getValue());
        return new PrintHelper(command, showLong ? ColumnConfig.ColumnListType.LONG
            : ColumnConfig.ColumnListType.SHORT, "\t", "", false, false, true).createOutputForPrinting();
    }

    /**
     * Fills the parameters from the words after the command's name: options by their --long or
     * -s name, the other words as the arguments in index order.
     */
    private static void readCommandLine(CommandConfig commandConfig, String[] args) {
        // Arguments are handed out in ascending index order, one for each word that doesn't start
        // with "-".
        Iterator<ParamConfig> arguments = commandConfig.getArgumentsSortedByIndex().iterator();
        // Example: for "cfg.xml cmd -I key foo", "-I" matches AWSAccessKeyId's short option, which
        // is not a flag, so i moves on to "key" and that word becomes its value. "foo" then goes
        // to the lowest-index argument, if the command has one.
        for (int i = 2; i < args.length; i++) {
            ParamConfig param = null;
            // Any word starting with "-" is read as an option, so an argument value can't begin
            // with one. A word with no argument left to take it is reported as an illegal
            // argument.
            if (!args[i].startsWith("-")) {
                param = arguments.hasNext() ? arguments.next() : null;
            } else {
                // Each option is compared with both its long and short form, and the loop doesn't
                // stop at a match, so when two options match, the last one in the sorted list
                // wins.
                for (ParamConfig option : commandConfig.getParamsSortedByOptions()) {
                    if (args[i].equals("--" + option.getLongOption())
                        || args[i].equals("-" + option.getShortOption())) {
                        param = option;
                    }
                }
                // A non-flag option takes the next word as its value, whatever that word starts
                // with. A flag is passed its own option word, which specify ignores.
                if (param != null && param.getType() != ParamConfig.Type.FLAG) {
                    // An option at the end with no value after it is reported as a missing
                    // argument naming the option word.
                    if (++i == args.length) {
                        throw new BadInputException(ErrorMessages.ErrorCode.MISSING_ARGUMENT, args[i - 1]);
                    }
                }
            }
            if (param == null) {
                throw new BadInputException(ErrorMessages.ErrorCode.ILLEGAL_ARGUMENT, args[i]);
            }
            param.specify(args[i]);
        }
    }
}
