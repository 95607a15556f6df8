/*
 * Signs an AWS Query request's parameters with HMAC and returns the result in Base64. Version 1
 * joins keys and values in case-insensitive key order and signs them with HmacSHA1. Any other
 * version signs a canonical string of method, host, path and the encoded, sorted parameters, with
 * the algorithm named by SignatureMethod. That second path uses the url and method fixed at
 * construction.
 */
package amazon.fws.clicommando.security;

import amazon.fws.clicommando.exceptions.BadInputException;
import amazon.fws.clicommando.exceptions.InternalErrorException;
import amazon.fws.clicommando.messages.ErrorMessages;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs the parameters of an AWS Query request, signature version 1 or 2.
 */
public class AwsSignatureHelper {
    /**
     * Parsed on each signing call that is not version 1, so a malformed url fails only then, as
     * BadInputException MALFORMED_URL.
     */
    private String url;
    private String method;

    /**
     * @param url    the service url the request goes to.
     * @param method the HTTP method, GET or POST.
     */
    public AwsSignatureHelper(String url, String method) {
        this.url = url;
        this.method = method;
    }

    /**
     * The Base64 signature of all the parameters but Signature, by their SignatureVersion and
     * SignatureMethod.
     */
    public String signParameters(Map<String, String> parameters, String secretKey) {
        StringBuilder data = new StringBuilder();
        String algorithm = "HmacSHA1";
        if ("1".equals(parameters.get("SignatureVersion"))) {
            // each key then its value, keys sorted without regard to case
            Map<String, String> sorted = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            sorted.putAll(parameters);
            sorted.remove("Signature");
            for (Map.Entry<String, String> entry : sorted.entrySet()) {
                // Values are not encoded and nothing separates the pairs: Action=ListParams and
                // Name=n give ActionListParamsNamen.
                data.append(entry.getKey()).append(entry.getValue());
            }
        } else {
            // The request must name the algorithm here, such as HmacSHA256; the HmacSHA1 default
            // above holds only for version 1.
            algorithm = parameters.get("SignatureMethod");
            URL serviceUrl;
            try {
                serviceUrl = new URL(url);
            } catch (MalformedURLException e) {
                throw new BadInputException(ErrorMessages.ErrorCode.MALFORMED_URL, url);
            }
            String host = serviceUrl.getHost().toLowerCase();
            if (serviceUrl.getPort() != -1 && serviceUrl.getPort() != serviceUrl.getDefaultPort()) {
                host += ":" + serviceUrl.getPort();
            }
            String path = serviceUrl.getPath().length() == 0 ? "/" : serviceUrl.getPath();
            data.append(method).append("\n").append(host).append("\n")
                .append(urlEncode(path, true)).append("\n");
            // Natural String order is case-sensitive, so keys starting in uppercase come before
            // lowercase ones, unlike version 1.
            Map<String, String> sorted = new TreeMap<String, String>(parameters);
            sorted.remove("Signature");
            String separator = "";
            for (Map.Entry<String, String> entry : sorted.entrySet()) {
                // Pairs are joined by & with none before the first, and a value a b appears as
                // a%20b.
                data.append(separator).append(urlEncode(entry.getKey(), false)).append("=")
                    .append(urlEncode(entry.getValue(), false));
                separator = "&";
            }
        }
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), algorithm));
            byte[] signature = mac.doFinal(data.toString().getBytes(StandardCharsets.UTF_8));
            // Standard, padded Base64: a 20-byte HmacSHA1 result gives 28 characters.
            return Base64.getEncoder().encodeToString(signature);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new BadInputException(ErrorMessages.ErrorCode.BAD_CREDENTIALS_CANNOT_SIGN,
                e.getMessage());
        }
    }

    /**
     * RFC 3986 encoding: space is %20, '*' is %2A, '~' stays; a path keeps its '/'.
     */
    public static String urlEncode(String value, boolean path) {
        try {
            // URLEncoder does form encoding, so its + for space, bare '*' and escaped '~' are
            // rewritten; a literal + is already %2B at this point, so only spaces become %20.
            String encoded = URLEncoder.encode(value, "UTF-8").replace("+", "%20")
                .replace("*", "%2A").replace("%7E", "~");
            // Only a path keeps '/'; as a parameter value, a/b stays a%2Fb.
            return path ? encoded.replace("%2F", "/") : encoded;
        } catch (UnsupportedEncodingException e) {
            throw new InternalErrorException("No UTF-8", e);
        }
    }
}
