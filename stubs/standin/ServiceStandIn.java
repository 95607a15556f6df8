// Stand-in for the web service the commando calls (Query and SOAP), which can't be had here.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A small service on 127.0.0.1 with one access key: Query requests get their checked parameters
 * back, SOAP requests on /soap their request bean's fields.
 */
public class ServiceStandIn {
    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String DOC_NS = "http://standin.example/doc/";

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("ServiceStandIn listening on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * Starts the service; port 0 takes a free port.
     */
    public static HttpServer start(int port, String accessKeyId, String secretKey) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                // SOAP calls on /soap get an answer with no check of credentials or signature,
                // while the real service refuses unauthenticated requests.
                if ("/soap".equals(exchange.getRequestURI().getPath())) {
                    soap(exchange);
                } else {
                    query(exchange, accessKeyId, secretKey);
                }
            } catch (Exception e) {
                reply(exchange, 500, "<Envelope xmlns=\"" + SOAP_NS + "\"><Body><Fault><faultcode>Client"
                    + "</faultcode><faultstring>" + escape(String.valueOf(e)) + "</faultstring></Fault></Body></Envelope>");
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void query(HttpExchange exchange, String accessKeyId, String secretKey) throws Exception {
        String method = exchange.getRequestMethod();
        Map<String, String> params = new TreeMap<>();
        decode(exchange.getRequestURI().getRawQuery(), params);
        if ("POST".equals(method)) {
            decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        }
        String signature = params.remove("Signature");
        String code = null;
        if (!accessKeyId.equals(params.get("AWSAccessKeyId"))) {
            code = "InvalidClientTokenId";
        } else if (signature == null || !signature.equals(sign(params, secretKey, method,
            exchange.getRequestHeaders().getFirst("Host"), exchange.getRequestURI().getPath()))) {
            code = "SignatureDoesNotMatch";
        }
        // Unlike the real service, which rejects a request whose Timestamp or Expires lies too far
        // from the current time, this stub checks neither, so a correctly signed request of any
        // age passes.
        if (code != null) {
            reply(exchange, 403, "<Response><Errors><Error><Code>" + code + "</Code><Message>"
                + (code.startsWith("Invalid") ? "The access key id is not known." : "The request signature does not match.")
                + "</Message></Error></Errors></Response>");
            return;
        }
        // Any Action, even a missing one, is echoed back with status 200 here, whereas the real
        // service answers an action it doesn't know with an error.
        String action = escape(params.getOrDefault("Action", ""));
        StringBuilder out = new StringBuilder("<" + action + "Response xmlns=\"" + DOC_NS + "\">");
        for (Map.Entry<String, String> param : params.entrySet()) {
            out.append("<Parameter><Name>").append(escape(param.getKey())).append("</Name><Value>")
                .append(escape(param.getValue())).append("</Value></Parameter>");
        }
        reply(exchange, 200, out.append("</").append(action).append("Response>").toString());
    }

    private static void decode(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /**
     * The signature of the parameters (Signature removed, sorted by name) by their SignatureVersion.
     */
    private static String sign(Map<String, String> params, String secretKey, String method, String host,
        String path) throws Exception {
        StringBuilder data = new StringBuilder();
        String algorithm;
        if ("1".equals(params.get("SignatureVersion"))) {
            algorithm = "HmacSHA1";
            List<String> keys = new ArrayList<>(params.keySet());
            keys.sort(String.CASE_INSENSITIVE_ORDER);
            for (String key : keys) {
                data.append(key).append(params.get(key));
            }
        } else if ("2".equals(params.get("SignatureVersion"))) {
            algorithm = params.get("SignatureMethod");
            data.append(method).append('\n').append(String.valueOf(host).toLowerCase()).append('\n')
                .append(path == null || path.isEmpty() ? "/" : path).append('\n');
            String separator = "";
            for (Map.Entry<String, String> param : params.entrySet()) {
                data.append(separator).append(rfc3986(param.getKey())).append('=').append(rfc3986(param.getValue()));
                separator = "&";
            }
        } else {
            return null;
        }
        if (!"HmacSHA1".equals(algorithm) && !"HmacSHA256".equals(algorithm)) {
            return null;
        }
        Mac mac = Mac.getInstance(algorithm);
        mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), algorithm));
        return Base64.getEncoder().encodeToString(mac.doFinal(data.toString().getBytes(StandardCharsets.UTF_8)));
    }

    private static String rfc3986(String text) {
        StringBuilder out = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            char c = (char) (b & 0xff);
            if (c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || "-_.~".indexOf(c) >= 0) {
                out.append(c);
            } else {
                out.append('%').append(String.format("%02X", b & 0xff));
            }
        }
        return out.toString();
    }

    /**
     * Answers the operation's response with the request bean's fields inside out, in an envelope
     * with the default namespace and a request id in its Header.
     */
    private static void soap(HttpExchange exchange) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document request = factory.newDocumentBuilder().parse(
            new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()));
        Element operation = firstChild(firstChild(request.getDocumentElement(), "Body"), null);
        String ns = operation.getNamespaceURI();
        Document doc = factory.newDocumentBuilder().newDocument();
        Element envelope = (Element) doc.appendChild(doc.createElementNS(SOAP_NS, "Envelope"));
        Element header = (Element) envelope.appendChild(doc.createElementNS(SOAP_NS, "Header"));
        Element requestId = (Element) header.appendChild(doc.createElementNS(DOC_NS, "RequestId"));
        requestId.setTextContent(UUID.randomUUID().toString());
        Element response = doc.createElementNS(ns, operation.getLocalName() + "Response");
        envelope.appendChild(doc.createElementNS(SOAP_NS, "Body")).appendChild(response);
        Element out = (Element) response.appendChild(doc.createElementNS(ns, "out"));
        Element in = firstChild(operation, null);
        for (Node field = in == null ? null : in.getFirstChild(); field != null; field = field.getNextSibling()) {
            out.appendChild(doc.importNode(field, true));
        }
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter text = new StringWriter();
        transformer.transform(new DOMSource(doc), new StreamResult(text));
        reply(exchange, 200, text.toString());
    }

    private static Element firstChild(Element parent, String localName) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (localName == null || localName.equals(node.getLocalName()))) {
                return (Element) node;
            }
        }
        return null;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
