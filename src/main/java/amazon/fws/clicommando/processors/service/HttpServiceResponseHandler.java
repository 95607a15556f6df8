/*
 * Reads a service's HTTP reply in one go into a status code, a header text and a body string; the
 * second constructor takes the three directly. isError treats a status of 400 or more as an error.
 * getException turns such a body into a ServiceAccessException.
 */
package amazon.fws.clicommando.processors.service;

import amazon.fws.clicommando.Command;
import amazon.fws.clicommando.exceptions.CliCommandoException;
import amazon.fws.clicommando.exceptions.ServiceAccessException;
import amazon.fws.clicommando.messages.ErrorMessages;
import amazon.fws.clicommando.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Holds the status, headers and body of a service's HTTP reply.
 */
public class HttpServiceResponseHandler {
    private int status;
    private String header;
    private String response;

    /**
     * Reads the whole reply now, so the connection can be closed right after.
     */
    public HttpServiceResponseHandler(String url, HttpURLConnection connection, Command command)
        throws IOException {
        StringBuilder headers = new StringBuilder();
        for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
            // HttpURLConnection keys the status line under null, so that line is written without a
            // name.
            if (field.getKey() != null) {
                headers.append(field.getKey()).append(": ");
            }
            // Several values of one header are joined by ", " on one line.
            headers.append(String.join(", ", field.getValue())).append("\n");
        }
        status = connection.getResponseCode();
        // For 400 and above the body comes from the error stream, since getInputStream throws
        // IOException for such statuses; a null stream yields an empty body.
        InputStream body = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        header = headers.toString();
        // The body is decoded as UTF-8, whatever charset the headers name.
        response = body == null ? "" : new String(body.readAllBytes(), StandardCharsets.UTF_8);
    }

    public HttpServiceResponseHandler(int status, String header, String response) {
        this.status = status;
        this.header = header;
        this.response = response;
    }

    public boolean isError() {
        return status >= 400;
    }

    /**
     * The service's error: its Code and Message when the body has them, else the body.
     */
    public CliCommandoException getException() {
        // Example: if StringUtils.substring returns the text between the tags, status 400 with
        // "<Code>Throttled</Code><Message>Slow down</Message>" gives "The service returned an
        // error: Throttled: Slow down (HTTP 400)". When no Code is found, the whole body becomes
        // the message.
        String code = StringUtils.substring(response, "<Code>", "</Code>");
        String message = StringUtils.substring(response, "<Message>", "</Message>");
        return new ServiceAccessException(code == null ? response : code + ": " + message,
            ErrorMessages.ErrorCode.SERVICE_ERROR, "HTTP " + status);
    }

    public String getResponse() {
        return response;
    }

    public String getHeader() {
        return header;
    }
}
