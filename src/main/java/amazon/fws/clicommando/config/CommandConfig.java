/*
 * Builds one command from its command element: first its own param elements, then the directive
 * params every command shares. It also reads the call element's implementation name and child
 * settings, and the output element. Commando fills the parameters through the lists this class
 * returns. The response, header and URL fields are set after construction through their setters.
 * Because lookups scan params in order, the command's own parameters are found before directives.
 */
package amazon.fws.clicommando.config;

import amazon.fws.clicommando.util.HelpUtils;
import amazon.fws.clicommando.util.XmlUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * A command of the config file: its parameters, its call and its output, and the results of
 * running it.
 */
public class CommandConfig {
    /**
     * The parameters every command has, read by the commando itself and never sent to the service.
     */
    private static final String DIRECTIVES = "<directives>"
        + "<param name='AWSAccessKeyId' short='I' long='access-key-id' required='true'/>"
        + "<param name='AWSSecretKey' short='S' long='secret-key' required='true'/>"
        + "<param name='Region' long='region'/>"
        + "<param name='ConnectionTimeout' long='connection-timeout' default='30'/>"
        + "<param name='SSLEncryptionOnly' long='ssl-encryption-only' type='flag'/>"
        + "<param name='DisplayHeaders' long='headers' type='flag'/>"
        + "<param name='ShowLong' long='show-long' type='flag'/>"
        + "</directives>";

    /**
     * Config params come first and directives after; this order drives getParameter and
     * getNonDirectiveParameters.
     */
    private List<ParamConfig> params = new ArrayList<ParamConfig>();
    private String callImpl;
    /**
     * A LinkedHashMap keeps the call's children in document order.
     */
    private Map<String, String> callConfig = new LinkedHashMap<String, String>();
    private OutputFormatConfig outputConfig;
    private String response;
    private String responseHeaders;
    private String requestUrl;

    public CommandConfig(Element command) {
        for (Element param : XmlUtils.getElements(command, "param")) {
            params.add(new ParamConfig(param, false));
        }
        // The directive XML is parsed anew for every CommandConfig, so each command gets its own
        // directive ParamConfig objects and their values are not shared.
        Element directives = XmlUtils.getResultDom(DIRECTIVES).getDocumentElement();
        for (Element param : XmlUtils.getElements(directives, "param")) {
            params.add(new ParamConfig(param, true));
        }
        // Only the first call element is read, and a command without one fails here, since get(0)
        // on an empty list throws.
        Element call = XmlUtils.getElements(command, "call").get(0);
        callImpl = call.getAttribute("impl");
        for (Element element : XmlUtils.getElements(call, "*")) {
            // A repeated child tag overwrites the earlier text but keeps the first position; the
            // text is trimmed.
            callConfig.put(element.getTagName(), element.getTextContent().trim());
        }
        // Likewise, only the first output element is used.
        outputConfig = new OutputFormatConfig(XmlUtils.getElements(command, "output").get(0));
    }

    public List<ParamConfig> getArgumentsSortedByIndex() {
        List<ParamConfig> arguments = new ArrayList<ParamConfig>();
        for (ParamConfig param : params) {
            if (param.getIndex() > 0) {
                arguments.add(param);
            }
        }
        // List.sort is stable, so arguments with equal indexes keep their config order.
        arguments.sort(Comparator.comparingInt(ParamConfig::getIndex));
        return arguments;
    }

    public List<ParamConfig> getParamsSortedByOptions() {
        List<ParamConfig> options = new ArrayList<ParamConfig>();
        for (ParamConfig param : params) {
            // Index 0 marks an option, so the directives, which set no index, are included here.
            if (param.getIndex() == 0) {
                options.add(param);
            }
        }
        // Options are sorted by the text HelpUtils.printLongOrShortValueOption gives each one with
        // an empty prefix.
        options.sort(Comparator.comparing(param -> HelpUtils.printLongOrShortValueOption("", param)));
        return options;
    }

    /**
     * @return the parameter, or null when the command has none of that name.
     */
    public ParamConfig getParameter(String name) {
        // Returns the first match, so a command param with the same name as a directive shadows
        // the directive.
        for (ParamConfig param : params) {
            if (param.getName().equals(name)) {
                return param;
            }
        }
        return null;
    }

    public boolean doesParameterExist(String name) {
        return getParameter(name) != null;
    }

    /**
     * The parameters sent to the service, in config order.
     */
    public List<ParamConfig> getNonDirectiveParameters() {
        List<ParamConfig> nonDirective = new ArrayList<ParamConfig>();
        for (ParamConfig param : params) {
            // Leaves out exactly the seven DIRECTIVES params, the only ones built with directive
            // set to true.
            if (!param.isDirective()) {
                nonDirective.add(param);
            }
        }
        return nonDirective;
    }

    /**
     * The impl attribute of the call element.
     */
    public String getCallImpl() {
        return callImpl;
    }

    /**
     * The call element's children: tag name to text.
     */
    public Map<String, String> getCallConfig() {
        return callConfig;
    }

    public OutputFormatConfig getOutputConfig() {
        return outputConfig;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setResponseHeaders(String responseHeaders) {
        this.responseHeaders = responseHeaders;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }
}
