package amazon.fws.clicommando.processors.service.aws;

import amazon.fws.clicommando.Command;
import amazon.fws.clicommando.processors.service.HttpServiceResponseHandler;
import amazon.fws.clicommando.processors.service.ServiceCallConfig;
import amazon.fws.clicommando.soap.SoapClient;

/**
 * Calls a SOAP service through SoapClient: the response is the SOAP body, the header the SOAP
 * header, and an HTTP status of 400 and up an error.
 */
public class AwsSoapCaller extends AwsServiceCaller {

    public AwsSoapCaller(ServiceCallConfig awsCallConfig) {
        this.awsCallConfig = awsCallConfig;
    }

    public void call(Command command) {
        // Set before the call so that getUrl has the url even when the call throws.
        awsRequestUrl = awsCallConfig.getServiceUrl();
        SoapClient client = new SoapClient(awsCallConfig);
        try {
            client.call();
            responseHandler = new HttpServiceResponseHandler(client.getHttpStatusCode(),
                client.getResponseHeader(), client.getResponseBody());
        } finally {
            String body = client.getRequestBody();
            if (body != null) {
                awsRequestUrl += "\n\nBEGIN SOAP request:\n" + body + "\nEND SOAP request";
            }
        }
    }
}
