package amazon.fws.clicommando.processors.service.aws;

import amazon.fws.clicommando.Command;
import amazon.fws.clicommando.exceptions.BadInputException;
import amazon.fws.clicommando.exceptions.ConfigurationErrorException;
import amazon.fws.clicommando.exceptions.InternalErrorException;
import amazon.fws.clicommando.exceptions.ServiceAccessException;
import amazon.fws.clicommando.messages.ErrorMessages;
import amazon.fws.clicommando.processors.service.HttpServiceResponseHandler;
import amazon.fws.clicommando.processors.service.ServiceCallConfig;
import amazon.fws.clicommando.security.AwsSignatureHelper;
import amazon.fws.clicommando.util.DateUtils;
import amazon.fws.clicommando.util.StringUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Map;

/**
 * Utility class for making a call to an Aws service.
 * <p/>
 * NOTE:  this assumes that you have already set up SSL context
 * if necessary.
 */
public class AwsQueryCaller extends AwsServiceCaller {

    public AwsQueryCaller(ServiceCallConfig awsCallConfig) {
        this.awsCallConfig = awsCallConfig;
    }

    /**
     * Call the service.  This will call the service (AWS) and capture the
     * output of the call and make it available to the caller.
     *
     * @param command The command which is making this request.
     */
    public void call(Command command) {
        // The boilerplate, the access id and the signature are all added to this parameter map.
        Map<String, String> paramMap = awsCallConfig.getParameters();
        createBoilerplate(paramMap);

        //do the signing.
        String url = awsCallConfig.getServiceUrl();
        String method = awsCallConfig.getHttpMethod();
        AwsSignatureHelper sigHelp = new AwsSignatureHelper(url, method);
        //the access id and secret key are read from parameters with
        //fixed names
        String accessId =
            command.getCurrentCommandConfig().getParameter("AWSAccessKeyId").getValue();
        String secretKey =
            command.getCurrentCommandConfig().getParameter("AWSSecretKey").getValue();
        // The access id must be in the map before signing, because the signature covers it. The
        // Signature entry is added only after signing, so the signature does not cover itself.
        paramMap.put("AWSAccessKeyId", accessId);

        String signature = sigHelp.signParameters(paramMap, secretKey);
        paramMap.put("Signature", signature);
        //now toss it in a string
        String queryString = createQueryString(paramMap);
        callService(url, queryString, method, command);
    }

    /**
     * Insert the AWS boilerplate into the paramMap structure.
     * <p/>
     * Version
     * Action
     * SignatureVersion
     * SignatureMethod
     * Timestamp
     *
     * @param paramMap The parameters that must be populated.
     */
    private void createBoilerplate(Map<String, String> paramMap) {
        // An empty service version removes any Version already in the map, so none is sent.
        if (StringUtils.isEmpty(awsCallConfig.getServiceVersion())) {
            paramMap.remove("Version");
        } else {
            paramMap.put("Version", awsCallConfig.getServiceVersion());
        }
        paramMap.put("Action", awsCallConfig.getAction());
        paramMap.put("SignatureVersion", awsCallConfig.getSigVersion());
        // SignatureVersion is put before this check. Version 1 signs with HmacSHA1 and version 2
        // with HmacSHA256. Any other version stops the call as a configuration error.
        if (awsCallConfig.getSigVersion().equals("1")) {
            paramMap.put("SignatureMethod", "HmacSHA1");
        } else if (awsCallConfig.getSigVersion().equals("2")) {
            paramMap.put("SignatureMethod", "HmacSHA256");
        } else {
            throw new ConfigurationErrorException("Unsupported signature version:" +
                " got '" + awsCallConfig.getSigVersion() + "'");
        }
        // The timestamp is set last, just before signing.
        String timeStamp = DateUtils.getFormattedTimestamp();
        paramMap.put("Timestamp", timeStamp);
    }

    /**
     * Make the Query call to the service.  The thread will "hang" until
     * the call returns with the results.
     *
     * @param url         The URL of the server request.
     * @param queryString The AWS attributes.
     * @param method      Which HTTP method to use.   Expected to be GET or POST.
     * @param cmd         Inspected to gain useful information about the
     *                    command flow.  Changed by this command if we need to help out the
     *                    command processor.
     */
    void callService(String url, String queryString, String method, Command cmd) {
        HttpURLConnection connection = null;
        // The GET form of the URL is always built, even for POST. It is used for display, for the
        // command config and for the response handler. For POST the query string goes in the body
        // instead, and awsRequestUrl shows it between the markers.
        String getUrl = url + "/?" + queryString;
        String connectUrl;
        if ("POST".equals(method)) {
            connectUrl = url;
            awsRequestUrl = connectUrl + "\n\nBEGIN POST request:\n" +
                queryString + "\nEND POST request";

        } else {
            connectUrl = getUrl;
            awsRequestUrl = connectUrl;
        }

        try {
            URL serverAddress = new URL(connectUrl);

            connection = (HttpURLConnection) serverAddress.openConnection();

            connection.setRequestMethod(method);
            //set timeout so it doesn't hang forever
            connection.setReadTimeout(awsCallConfig.getTimeout());
            cmd.getCurrentCommandConfig().setRequestUrl(getUrl);
            connection.setRequestProperty("User-Agent", awsCallConfig.getUserAgent());
            if ("POST".equals(method)) {
                connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");

                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                out.writeBytes(queryString);
                out.flush();
                out.close();

            } else {
                connection.connect();
            }
            // Reading the response code makes the request finish here, so network errors are
            // raised inside this try before the handler is built.
            connection.getResponseCode();

            //setup the response handler which will load all of the handy
            //values into the executing command.
            responseHandler = new HttpServiceResponseHandler(getUrl, connection, cmd);
        } catch (MalformedURLException e) {
            //to make the url look a bit more palatable, as the entire base64
            //string might be here and this is way too long to show people
            int loc = getUrl.indexOf("/");
            String displayedUrl;
            // The message shows the URL up to its first "/". When there is none, or it is the
            // first character, the first 30 characters are shown instead.
            if (loc <= 0) {
                //just show the first 30 chars to people
                displayedUrl = getUrl.substring(0, 30) + "...";
            } else {
                displayedUrl = getUrl.substring(0, loc);
            }
            throw new BadInputException(ErrorMessages.ErrorCode.MALFORMED_URL,
                displayedUrl);
        } catch (ProtocolException e) {
            throw new InternalErrorException("Some protocol problem reaching: " +
                getUrl, e);
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException and UnknownHostException are IOExceptions, so they must be
            // caught before the general IOException handler below.
            throw new ServiceAccessException(e.getMessage(),
                ErrorMessages.ErrorCode.COMMAND_TIMEOUT);
        } catch (UnknownHostException uhe) {
            throw new BadInputException(ErrorMessages.ErrorCode.UNKNOWN_TARGET_URL,
                uhe.getLocalizedMessage());
        } catch (IOException e) {
            // may be null
            String msg = e.getMessage() == null ? "" : e.getMessage();
            // The cause is recognized by its message text. Certificate failures map to
            // SSL_NOT_AUTH, "Read timed out" maps to a timeout, and everything else maps to
            // ERROR_REACHING_AWS.
            if (msg.contains("unable to find valid certification " +
                "path to requested target") || msg.contains("No trusted certificate found")) {
                throw new BadInputException(ErrorMessages.ErrorCode.SSL_NOT_AUTH,
                    e.getLocalizedMessage());

            } else if (msg.contains("Read timed out")) {

                throw new ServiceAccessException(e.getMessage(),
                    ErrorMessages.ErrorCode.COMMAND_TIMEOUT);
            } else {
                throw new ServiceAccessException(e.getMessage(),
                    ErrorMessages.ErrorCode.ERROR_REACHING_AWS, e.getLocalizedMessage());
            }
        } finally {
            if (connection != null) {
                // The connection is closed on every path, after the response handler has been
                // built from it.
                connection.disconnect();
            }
        }
    }

    /**
     * Create the query string aka the AWS parameters.
     *
     * @param paramMap The parameters from which this is built.
     * @return A query string built from the parameter list.
     */
    private String createQueryString(Map<String, String> paramMap) {
        StringBuilder urlBld = new StringBuilder("");
        // Only the values are URL-encoded. The keys are appended as they are.
        for (Map.Entry<String, String> entry : paramMap.entrySet()) {
            //theoretically we should encode each key as well, but the
            //keys are all generated so for now we lie
            urlBld.append(entry.getKey() + "=" +
                AwsSignatureHelper.urlEncode(entry.getValue(), false) + "&");
        }
        // Every pair ends with '&', so the last one is dropped. For example, "A=1&B=2&" becomes
        // "A=1&B=2".
        if (urlBld.charAt(urlBld.length() - 1) == '&') {
            urlBld.deleteCharAt(urlBld.length() - 1);
        }
        return urlBld.toString();
    }
}
