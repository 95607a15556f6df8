package amazon.fws.clicommando.soap;

import amazon.fws.clicommando.exceptions.BadInputException;
import amazon.fws.clicommando.exceptions.CliCommandoException;
import amazon.fws.clicommando.exceptions.ConfigurationErrorException;
import amazon.fws.clicommando.exceptions.InternalErrorException;
import amazon.fws.clicommando.exceptions.ServiceAccessException;
import amazon.fws.clicommando.messages.ErrorMessages;
import amazon.fws.clicommando.processors.service.ServiceCallConfig;
import amazon.fws.clicommando.security.CryptoProxy;
import amazon.fws.clicommando.util.ConsoleOutputControl;
import amazon.fws.clicommando.util.ExceptionUtils;
import amazon.fws.clicommando.util.ReflectionUtil;
import amazon.fws.clicommando.util.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.xml.bind.UnmarshalException;

import org.apache.commons.httpclient.params.HttpClientParams;
import org.codehaus.xfire.MessageContext;
import org.codehaus.xfire.client.Client;
import org.codehaus.xfire.fault.XFireFault;
import org.codehaus.xfire.handler.AbstractHandler;
import org.codehaus.xfire.transport.http.CommonsHttpMessageSender;
import org.codehaus.xfire.transport.http.HttpChannel;
import org.codehaus.xfire.util.dom.DOMInHandler;
import org.codehaus.xfire.util.dom.DOMOutHandler;
import org.w3c.dom.Document;

import sun.security.provider.certpath.SunCertPathBuilderException;

/**
 * Soap Client built on top of the Xfire Client.
 *
 */
public class SoapClient {

    /**
     * These tags match only unprefixed element names. A prefixed element such as <soap:Header>
     * does not contain "<Header>", so its content would not be extracted.
     */
    public static final String SOAP_HEADER_START_TAG = "<Header>";
    public static final String SOAP_HEADER_END_TAG = "</Header>";
    public static final String SOAP_BODY_START_TAG = "<Body>";
    public static final String SOAP_BODY_END_TAG = "</Body>";
    // the Xfire client used under the hood
    private Client client = null;
    // The 3 crucial pieces: 1) config, containing service and correct webservice client to create, 2) the port object and request object needed by the xfire client, 3) and the function contained in the port object invoked passing in the request
    private ServiceCallConfig callConfig;
    private Object portObject;
    private CryptoProxy crypto;
    private Object request;
    // the soap signer is an optional parameter. If not set, the request's body and header will not be signed.
    private SoapSigner soapSigner = null;
    // holds dom document created during out going handling ( after signature )
    private Document requestBody;
    // stores http status code, response body and response header, taken from the soap response between the soap body's and header's start and end tags.
    private int httpStatusCode;
    private String responseBodyString;
    private String responseHeaderString;

    /**
     * Constructor accepting the service call configuration.
     *
     * @param callConfig The service call configuration
     */
    public SoapClient(ServiceCallConfig callConfig) {
        this.callConfig = callConfig;
        this.init();
    }

    /**
     * Runs one request. The action name selects both the request class and the port method. The
     * response fields are filled in by the handlers while the method is invoked.
     */
    public void call() {
            String commandClassName = this.callConfig.getAction();
            StringBuilder commandMethodName = new StringBuilder();

            // lock output while preparing the command
            setMemoryOutput();
            try {
                commandMethodName.append(commandClassName);
                // The builder is converted in place and the return value is ignored, so the method
                // name is whatever the builder holds after this call.
                ReflectionUtil.toMethodName(commandMethodName);

                createRequestObject();
                ReflectionUtil.loadParameters(request, this.callConfig.getParameters());

                invokeRequest(commandClassName, commandMethodName.toString());
            } finally {
                // release console, also when the request can't be built or the call throws
                setConsoleOutput();
            }
    }

     /**
     * Initialize the soap client using the passed configuration and crypto objects
     */
    public void init() {
        // The crypto object holds the private and public secret references used for signing
        crypto = new CryptoProxy(this.callConfig.getPrivateSecretReference(), this.callConfig.getPublicSecretReference());

        // obtain the service and add the handlers: custom for signature plus some default handlers included in the standard Xfire xml message processing
        this.portObject = SoapClientHelper.createServicePort(this.callConfig.getServiceName(), this.callConfig.getServicePackage(), this.callConfig.getServiceUrl());
        // The handlers must be added to this client instance, the one behind the port proxy, for
        // them to see the messages the port sends.
        this.client = Client.getInstance(this.portObject);
        this.addHandlers(this.client);

        // tune the client's timeout and http properties
        HttpClientParams params = new HttpClientParams();
        // The socket read timeout is in milliseconds. In Commons HttpClient, 0 means waiting
        // indefinitely.
        params.setSoTimeout(callConfig.getTimeout());
        client.setProperty(CommonsHttpMessageSender.HTTP_CLIENT_PARAMS, params);
        // prevent Http Commons client to send the Expect: 100-continue header
        client.setProperty(CommonsHttpMessageSender.DISABLE_EXPECT_CONTINUE, "true");
        // set the User Agent string
        client.setProperty(CommonsHttpMessageSender.USER_AGENT, this.callConfig.getUserAgent() );
    }

     /**
     * Add  out, in, and fault handlers to the skeleton Xfire client. Special emphasis on the out handler performing the SOAP content signature.
     * 
     * @param client
     */
    public void addHandlers(Client client) {
        // out handler converting the outgoing message into a DOM document
        client.addOutHandler(new DOMOutHandler());
        // customized outgoing message handler. Cannot be merged with DOMOutHandler because it has to run AFTER it
        AbstractHandler signatureHandler = new AbstractHandler() {
            // This runs after DOMOutHandler, because "dom.message" is only present once that
            // handler has run. Resetting the fields here clears any previous response, and leaves
            // httpStatusCode at 0 unless a response actually arrives.
            public void invoke(MessageContext ctx) throws Exception {
                // The outgoing Soap Xml ready to be signed
                Document doc = (Document) ctx.getOutMessage().getProperty(DOMOutHandler.DOM_MESSAGE);
                // perform soap signature
                if(soapSigner != null) soapSigner.sign(doc, crypto, callConfig.getSoapVersion() );
                // keep a snapshot of the signed request body ( the dom object being mutated)
                requestBody = doc;
                // clear any response-related variables
                responseBodyString = null;
                responseHeaderString = null;
                httpStatusCode = 0;
            }
        };
        client.addOutHandler(signatureHandler);
        // in handler converting the incoming message into a DOM document
        client.addInHandler(new DOMInHandler());
        // add custom handler to save the response body
        client.addInHandler(new AbstractHandler() {
            public void invoke(MessageContext ctx) throws Exception {
               // Unboxing throws if the context has no "http.status.code" property.
               httpStatusCode = (Integer) ctx.getProperty(HttpChannel.HTTP_STATUS_CODE);
               Document doc = (Document) ctx.getInMessage().getProperty(DOMInHandler.DOM_MESSAGE);
               createHeaderBody(StringUtils.xmlToString(doc));
            }
        });
        // same for the fault handler
        client.addFaultHandler(new AbstractHandler() {
            // Error responses fill the same fields, so fault bodies and status codes are still
            // reported.
            public void invoke(MessageContext ctx) throws Exception {
                httpStatusCode = (Integer) ctx.getProperty(HttpChannel.HTTP_STATUS_CODE);
                Document doc = (Document) ctx.getInMessage().getProperty(DOMInHandler.DOM_MESSAGE);
                createHeaderBody(StringUtils.xmlToString(doc));
            }
        });
    }

     /**
     * @return the httpStatusCode
     */
    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    /**
     * @return the requestBody
     */
    public final String getRequestBody() {
        // Serializes the signed document as it is now. It is the same object the out handler
        // received, not a copy.
        return StringUtils.xmlToString(requestBody);
    }

    /**
     * Gets the body portion of the soap response
     * @return responseBodyString or an empty string
     */
    public final String getResponseBody() {
        return this.responseBodyString == null ? "" : this.responseBodyString;
    }

    /**
     * @return the header
     */
    public final String getResponseHeader() {
        // Before any response has been handled, the header field is null and is printed as "null".
        return "BEGIN: Soap response header\n"+this.responseHeaderString+"\nEND: Soap response header";
    }

    private void createHeaderBody(String soapResponseXml) {
        String header = StringUtils.substring(soapResponseXml, SOAP_HEADER_START_TAG, SOAP_HEADER_END_TAG);
        String body = StringUtils.substring(soapResponseXml, SOAP_BODY_START_TAG, SOAP_BODY_END_TAG);
        this.responseBodyString = body == null ? "" : body;
        this.responseHeaderString = header == null ? "" : header;
    }

    /**
     * A simple setter for the soap signer object.
     * @param soapSigner
     */
    public void setSoapSigner(SoapSigner soapSigner) {
        this.soapSigner = soapSigner;
    }

    private void createRequestObject() {
        try {
            request = SoapClientHelper.createRequest(callConfig.getServiceName(), callConfig.getServicePackage(), callConfig.getAction());
        } catch (InternalErrorException e) {
            // the request class should exist. If not, the client was invoked with an illegal command
            throw new BadInputException(ErrorMessages.ErrorCode.ILLEGAL_COMMAND, callConfig.getAction());
        }        
    }

    /**
     * getDeclaredMethod only finds methods declared on the port's own class whose parameter type
     * is exactly the request's runtime class. Inherited or overloaded-by-supertype methods are not
     * found.
     */
    private void invokeRequest(String commandClassName, String commandMethodName) {
        // The request and the port class structures known at run time.
        Class[] paramTypes = new Class[]{request.getClass()};
        Object[] paramsArgs = new Object[]{request};
        // Perform actual ws call
        try {
            Method method = portObject.getClass().getDeclaredMethod(commandMethodName, paramTypes);
            method.invoke(portObject, paramsArgs);
        } catch (InvocationTargetException e) {
            // get wrapped exception
            Throwable rootCause = ExceptionUtils.getRootCause(e, null);
            // propagate what was explicitly thrown
            if (rootCause instanceof CliCommandoException) {
                throw (CliCommandoException) rootCause;
            }
            // exception way deep down the handler's stack? It may signify an invalid credentials
            if (httpStatusCode >0 && rootCause instanceof XFireFault ) {
                String errMsg = rootCause.getLocalizedMessage();
                if( errMsg != null && errMsg.contains("WSSecurityCorruptSignedInfo") )
                    throw new BadInputException(ErrorMessages.ErrorCode.BAD_CREDENTIALS_CANNOT_SIGN, errMsg);
            }
            // Soap unMarshaling errors, or failures after a response was received, are ignored as non fatal events
            if (!(rootCause instanceof UnmarshalException) && httpStatusCode == 0) {
                if (rootCause instanceof UnknownHostException || rootCause instanceof ConnectException) {
                    throw new BadInputException(ErrorMessages.ErrorCode.MALFORMED_URL, "Reason: "+rootCause.getMessage() + " - " + callConfig.getServiceUrl());
                }
                if( rootCause instanceof SocketTimeoutException ) {
                    throw new ServiceAccessException(rootCause.getMessage(), ErrorMessages.ErrorCode.COMMAND_TIMEOUT);
                }
                // for badly configured SSL url
                if( rootCause instanceof SunCertPathBuilderException ) {
                    throw new BadInputException(ErrorMessages.ErrorCode.SSL_NOT_AUTH, rootCause.getLocalizedMessage());
                }
                // Some libraries throw the Java built in IllegalArgumentException with a message containing some keyword . Deal with those.
                if( rootCause instanceof IllegalArgumentException ){
                    String msg = rootCause.getMessage();
                    // may be null
                    msg = msg == null ? "" : msg;
                    if( msg.contains("host") )
                       throw new BadInputException(ErrorMessages.ErrorCode.MALFORMED_URL, "Reason: "+rootCause.getMessage() + " - " + callConfig.getServiceUrl());
                }
                // catch all: any other exception is fatal
                throw new InternalErrorException("Failure reason: "+rootCause.getLocalizedMessage(), rootCause);
            }

        } catch (Exception e) {
            // This handles reflection failures such as a missing method or access errors.
            // Exceptions thrown from the InvocationTargetException block above are not caught
            // here.
            throw new ConfigurationErrorException("Cannot get command class: " + commandClassName+" Reason: "+e.getLocalizedMessage());
        }
    }

    private void setMemoryOutput() {
        ConsoleOutputControl.consoleStderr(false);
        ConsoleOutputControl.consoleStdout(false);
        ConsoleOutputControl.resetStderr();
        ConsoleOutputControl.resetStdout();
    }

    private void setConsoleOutput() {
        ConsoleOutputControl.consoleStderr(true);
        ConsoleOutputControl.consoleStdout(true);
        ConsoleOutputControl.resetStderr();
        ConsoleOutputControl.resetStdout();
    }
}
