package amazon.fws.clicommando.processors.service.aws;

import amazon.fws.clicommando.Command;
import amazon.fws.clicommando.processors.service.ServiceCallConfig;
import amazon.fws.clicommando.util.StringUtils;

/**
 * Picks the caller for a call config: SOAP when it names a soap-version, else Query.
 */
public class AwsServiceCallerFactory {

    public static AwsServiceCaller getInstance(Command command, ServiceCallConfig config) {
        // A missing or empty soap-version falls back to Query. The command plays no part in the
        // choice.
        if (StringUtils.notEmpty(config.getSoapVersion())) {
            return new AwsSoapCaller(config);
        }
        return new AwsQueryCaller(config);
    }
}
