package amazon.fws.clicommando.processors.service;

import amazon.fws.clicommando.Command;
import amazon.fws.clicommando.config.CommandConfig;
import amazon.fws.clicommando.security.SelfSignedSSLSupport;

/**
 * Base for scaffold processors that run a ServiceCaller with the settings held in awsCallConfig
 * and copy its results into the current command config.
 */
public abstract class AbstractScaffoldCallProcessor {
    /**
     * Carries the configuration information for calling a service custom.
     */
    protected ServiceCallConfig awsCallConfig;

    /**
     * Invoke a service with called Aws caller as the core.  This expects
     * the awsCaller to be setup according to the requirements of the Aws
     * caller.  An error kept by the caller is rethrown, and the
     * responses are always collected so the commando can access them.
     *
     * @param serviceCaller The caller to use.
     * @param command       The command.
     */
    protected void callService(ServiceCaller serviceCaller, Command command) {
        // When SSL encryption only is set, the trust manager is switched on just for this call.
        // The finally block switches it back off even if the call or the rethrow fails, so later
        // calls do not keep that setting.
        try {
            //setup the security helper
            if (awsCallConfig.getSslEncryptionOnly()) {
                SelfSignedSSLSupport.setHttpsTrustManager(true);
            }
            serviceCaller.call(command);
            if (serviceCaller.isError()) {
                //if there is an error, the Exception is kept by the
                //AwsCaller--need to get it and throw it up
                throw serviceCaller.getException();
            }
        } finally {
            //take down the security helper
            if (awsCallConfig.getSslEncryptionOnly()) {
                SelfSignedSSLSupport.setHttpsTrustManager(false);
            }
            // The results are copied inside finally, so the response, headers and request URL
            // reach the command config even when the caller kept an error.
            loadResultsIntoCommandConfig(serviceCaller, command.getCurrentCommandConfig());
        }
    }

    /**
     * Move all the stuff found in the caller into the config for use later.
     *
     * @param src  The caller to reap values from.
     * @param dest Where to write the values to.
     */
    protected void loadResultsIntoCommandConfig(ServiceCaller src,
                                                CommandConfig dest) {
        dest.setResponse(src.getResponse());
        dest.setResponseHeaders(src.getHeader());
        dest.setRequestUrl(src.getUrl());
    }
}
