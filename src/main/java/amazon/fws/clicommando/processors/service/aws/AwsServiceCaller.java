package amazon.fws.clicommando.processors.service.aws;

import amazon.fws.clicommando.exceptions.CliCommandoException;
import amazon.fws.clicommando.processors.service.HttpServiceResponseHandler;
import amazon.fws.clicommando.processors.service.ServiceCallConfig;
import amazon.fws.clicommando.processors.service.ServiceCaller;

/**
 * A caller of an AWS-style service: the results are those of its response handler, or none
 * when the call failed before a reply came.
 */
public abstract class AwsServiceCaller implements ServiceCaller {
    protected ServiceCallConfig awsCallConfig;
    protected String awsRequestUrl;
    /**
     * Stays null until a reply has been handled, so every getter checks it. With no reply there is
     * no error, exception, response or header.
     */
    protected HttpServiceResponseHandler responseHandler;

    public boolean isError() {
        return responseHandler != null && responseHandler.isError();
    }

    public CliCommandoException getException() {
        return responseHandler == null ? null : responseHandler.getException();
    }

    public String getResponse() {
        return responseHandler == null ? null : responseHandler.getResponse();
    }

    public String getHeader() {
        return responseHandler == null ? null : responseHandler.getHeader();
    }

    public String getUrl() {
        return awsRequestUrl;
    }
}
