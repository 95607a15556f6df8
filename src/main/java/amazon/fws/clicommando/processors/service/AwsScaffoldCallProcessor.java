package amazon.fws.clicommando.processors.service;

import amazon.fws.clicommando.Command;
import amazon.fws.clicommando.config.CommandConfig;
import amazon.fws.clicommando.config.MapConfig;
import amazon.fws.clicommando.config.MapKeyConfig;
import amazon.fws.clicommando.config.MapTransConfig;
import amazon.fws.clicommando.config.ParamConfig;
import amazon.fws.clicommando.exceptions.ConfigurationErrorException;
import amazon.fws.clicommando.processors.service.aws.AwsServiceCaller;
import amazon.fws.clicommando.processors.service.aws.AwsServiceCallerFactory;
import amazon.fws.clicommando.util.AwsConventionsHelper;
import amazon.fws.clicommando.util.StringUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * Handles all the response type AWS related versions.
 * <p/>
 * To configure:
 * Use the @link configureScaffold(Map) to configure this processor.  The commando will
 * call this method with the scaffold config from the commando config map.
 * <p/>
 * The config looks like this:
 * <pre>
 * {@code
 * <call impl="awsscaffold">
 *   //required for all
 *   <url>xxxx</url>
 *   <action>TestFedCallService</action>
 *   <signature>1</signature>
 * </call>
 *}
 * </pre>
 * <p/>
 * This is picked up by the parameter processor to parse what type of
 * processing will be used for all of the parameters in the command.<br/>
 */
public class AwsScaffoldCallProcessor extends AbstractScaffoldCallProcessor
    implements ServiceScaffold {
    //what is the URL of the service on which this should be invoked
    public static final String SERVICE_URL_CONFIG_TAG = "url";
    //should we make GET or POST requests?
    public static final String HTTP_METHOD = "http-method";
    //configuration elements
    public static final String ACTION_CONFIG_TAG = "action";
    public static final String SIGNATURE_VERSION_CONFIG_TAG = "signature";
    public static final String SERVICE_VERSION_CONFIG_TAG = "version";
    public static final String NAMESPACE_CONFIG_TAG = "namespace";
    public static final String SOAP_VERSION_CONFIG_TAG = "soap-version";
    public static final String SERVICE_PACKAGE_CONFIG_TAG = "service-package";
    public static final String SERVICE_NAME_CONFIG_TAG = "service-name";
    public static final String CONNECTION_TIMEOUT_CONFIG_TAG = "ConnectionTimeout";
    //the parameters used here
    public static final String REGION_PARAM = "Region";
    public static final String SERVICE_URL_PARAM = "ServiceUrl";
    public static final String DEFAULT_USER_AGENT = "Amazon CLI";
    public static final String DEFAULT_HTTP_METHOD = "GET";

    /**
     * The url, action and signature tags are required. http-method falls back to GET when the key
     * is absent. The other tags may stay null. The old ServiceCallConfig is replaced before the
     * null check, so a null config still discards it.
     */
    public void configureScaffold(Map<String, String> config) {
        awsCallConfig = new ServiceCallConfig();
        if (config == null) {
            throw new ConfigurationErrorException("AwsScaffoldCallProcessor" +
                " needs a config");
        }
        awsCallConfig.setServiceUrl(config.get(SERVICE_URL_CONFIG_TAG));
        if (config.containsKey(HTTP_METHOD)) {
            awsCallConfig.setHttpMethod(config.get(HTTP_METHOD));
        } else {
            //the default no matter what
            awsCallConfig.setHttpMethod(DEFAULT_HTTP_METHOD);
        }
        awsCallConfig.setAction(config.get(ACTION_CONFIG_TAG));
        awsCallConfig.setSigVersion(config.get(SIGNATURE_VERSION_CONFIG_TAG));
        awsCallConfig.setServiceVersion(config.get(SERVICE_VERSION_CONFIG_TAG));
        awsCallConfig.setNamespace(config.get(NAMESPACE_CONFIG_TAG));
        awsCallConfig.setSoapVersion(config.get(SOAP_VERSION_CONFIG_TAG));
        awsCallConfig.setServiceName(config.get(SERVICE_NAME_CONFIG_TAG));
        awsCallConfig.setServicePackage(config.get(SERVICE_PACKAGE_CONFIG_TAG));


        // This check runs after every setter, so the exception message can print the whole
        // populated config.
        if (StringUtils.isEmpty(awsCallConfig.getServiceUrl()) ||
            StringUtils.isEmpty(awsCallConfig.getAction()) ||
            StringUtils.isEmpty(awsCallConfig.getSigVersion())) {
            throw new ConfigurationErrorException("AwsScaffoldCallProcessor " +
                " requires url, action and signature attributes, but got: " +
                awsCallConfig);
        }
    }

    /**
     * The region is applied to the stored service URL, and the result overwrites that URL in
     * awsCallConfig before the call is made.
     */
    public void processParameterMap(Command command) {
        //load up the ServiceCallConfig with all of the values in the cmd line
        CommandConfig commandConfig = command.getCurrentCommandConfig();
        //handle the region magic--we can't limit the number of servers that
        //need a region to work but we should probably make it a yaml or
        //something
        awsCallConfig.setServiceUrl(setupUrl(awsCallConfig.getServiceUrl(),
            commandConfig));
        //check out if we are to have https only
        String sslEncryptFlag = command.getCurrentCommandConfig().
            getParameter("SSLEncryptionOnly").getValue();

        // An empty or missing flag means false. Any value other than "true", in any case, also
        // parses to false.
        if (StringUtils.notEmpty(sslEncryptFlag)) {
            awsCallConfig.
                setSslEncryptionOnly(Boolean.parseBoolean(sslEncryptFlag));
        } else {
            awsCallConfig.setSslEncryptionOnly(false);
        }
        // ConnectionTimeout is given in whole seconds, and the config holds milliseconds, so 30
        // becomes 30000. A value that is not an integer throws NumberFormatException here.
        int timeoutSec = Integer.parseInt(commandConfig.getParameter(
            CONNECTION_TIMEOUT_CONFIG_TAG).getValue());
        awsCallConfig.setTimeout(timeoutSec * 1000);
        //increase visibility into the user agent -- give a bit more info
        String userAgent;
        if (command.getVersion() == null) {
            userAgent = DEFAULT_USER_AGENT;
        } else {
            String version = command.getVersion().toString();
            //strip off the "Amazon" on the front
            if (version.charAt(0) == 'A') {
                version = version.trim();
                int loc = version.indexOf("Amazon");
                if (loc == 0) {
                    //strip the Amazon off the front
                    version = version.substring("Amazon".length());
                    version = version.trim();
                }
            }
            userAgent = DEFAULT_USER_AGENT + "/" + version;
        }
        awsCallConfig.setUserAgent(userAgent);
        //the param map to send on in
        Map<String, String> parameters = buildParamMap(command);
        awsCallConfig.setParameters(parameters);
        AwsServiceCaller serviceCaller =
            AwsServiceCallerFactory.getInstance(command, awsCallConfig);
        // callService rethrows any error the caller kept, and it loads the results into the
        // command config in every case.
        super.callService(serviceCaller, command);
    }

    public final ServiceCallConfig getAwsCallConfig() {
        return awsCallConfig;
    }

    /**
     * Build the map, taking into account any translations found in the
     * commands.
     *
     * @param command Hold the parameters.
     * @return The known parameters.
     */
    Map<String, String> buildParamMap(Command command) {
        // LinkedHashMap keeps the keys in parameter order, which becomes the order of the query
        // string. A later key that is equal to an earlier one overwrites it.
        Map<String, String> ret = new LinkedHashMap<String, String>();
        for (ParamConfig param :
            command.getCurrentCommandConfig().getNonDirectiveParameters()) {

            // The branches are checked in order: a single value wins, then a list, then a
            // specified MULTIPLE parameter with no values (sent as an empty string), then maps.
            if (StringUtils.notEmpty(param.getValue())) {
                ret.put(param.getName(), param.getValue());
            } else if (!param.getValues().isEmpty()) {
//               <blah.member.1>found
                int ordinal = 1;
                // Without a KEY translation, list values become Name.member.1, Name.member.2 and
                // so on. With a KEY translation, the key comes from the template, with map ordinal
                // 0.
                for (String value : param.getValues()) {
                    String key;
                    if (param.getMapConfig().
                        getMapTrans(MapTransConfig.MapType.KEY) == null) {

                        key = param.getName() + ".member." + ordinal;
                    } else {
                        key = mapTrans(param, MapTransConfig.MapType.KEY, ordinal, null, null);
                    }
                    ret.put(key, value);
                    ordinal++;
                }
            } else if (param.getType().equals(ParamConfig.Type.MULTIPLE) &&
                param.isSpecified() && param.getValues().isEmpty()) {
                //special case--the value had to be an empty value, because
                //isSpecified returns true
                ret.put(param.getName(), "");
            } else if (!param.getValuesMap().isEmpty()) {
                int count = 0;
                int mapCount = 0;
                int mapOrdinalStart = param.getMapConfig().getOrdinalStart();
                List<Map<String, String>> valuesMaps = param.getValuesMap();
                for (Map<String, String> valuesMap : valuesMaps) {
                    // count restarts for each map, while mapNum rises by one per map from the
                    // MapConfig ordinal start. With both starts at 1 and two maps of two entries
                    // each, the keys are map.1 key 1 and 2, then map.2 key 1 and 2.
                    count = 0;
                    for (Map.Entry<String, String> entry : valuesMap.entrySet()) {
                        // The user's key is translated through the MapKeyConfig first. A key with
                        // no entry there passes through unchanged.
                        String inputKey = tranKey(param.getMapConfig(),
                            entry.getKey());
                        int mapNum = mapOrdinalStart + mapCount;
                        //^map-ordinal ^count   ^name  ^key   ^value

                        //<paramname>.map.1.key.1=found
                        String key = mapTrans(param, MapTransConfig.MapType.KEY, mapNum,
                            count, inputKey, entry.getValue());
                        //<paramname>.map.1..1=found
                        String value = mapTrans(param, MapTransConfig.MapType.VALUE, mapNum,
                            count, inputKey, entry.getValue());
                        //<paramname>.map.1.key.1=1..businessname=found
                        MapTransConfig mtc = param.getMapConfig().
                            getMapTrans(MapTransConfig.MapType.KEY_VALUE);
                        // A KEY_VALUE translation writes one entry per map entry. The key and
                        // value fall back to the raw key and value when no KEY or VALUE
                        // translation exists.
                        if (mtc != null) {
                            //this is the key-value style, the use of key
                            //in the key-value should use the translation
                            key = key == null ? inputKey : key;
                            value = value == null ? entry.getValue() : value;
                            String keyValue = mapTrans(param, MapTransConfig.MapType.KEY_VALUE,
                                mapNum, count, key, value);
                            ret.put(keyValue, value);
                        } else {
                            // Without KEY_VALUE, each entry writes two pairs: the key's name maps
                            // to the key, and the value's name maps to the value.
                            ret.put(key, inputKey);
                            ret.put(value, entry.getValue());
                        }
                        count++;
                    }
                    mapCount++;
                }
            }
        }

        return ret;
    }

    /**
     * Translate the key if needed.
     */
    private String tranKey(MapConfig mapConfig, String key) {
        MapKeyConfig mapKey = mapConfig.getKey(key);
        // The MapKeyConfig translation replaces the key when one is found.
        return mapKey == null ? key : mapKey.getTranslation();
    }

    /**
     * Apply the parameter's map translation of the given type, or return
     * null if there is none.
     */
    private String mapTrans(ParamConfig param, MapTransConfig.MapType type,
                            Integer mapId, Integer index, String key, String value) {

        // This returns null when the parameter has no translation of this type. Callers test for
        // that null to choose a fallback.
        if (param.getMapConfig().getMapTrans(type) == null) {
            return null;
        }

        MapTransConfig mtc = param.getMapConfig().getMapTrans(type);
        // The position is the index plus the translation's ordinal start. For example, index 0
        // with start 1 gives "1".
        Integer position = index + mtc.getOrdinalStart();
        String ret = mtc.getTranslation();
        ret = ret.replaceAll("\\{paramname\\}", param.getName());
        ret = ret.replaceAll("\\{ordinal\\}", position.toString());
        // The key and value are quoted so that any $ or \ in user input stays literal in the
        // replacement.
        ret = ret.replaceAll("\\{key\\}", key == null ? null : Matcher.quoteReplacement(key));
        ret = ret.replaceAll("\\{value\\}", value == null ? null : Matcher.quoteReplacement(value));
        // For example, "{paramname}.map.{map-ordinal}.key.{ordinal}" with name Attr, map 1, index
        // 0 and start 1 gives "Attr.map.1.key.1".
        ret = ret.replaceAll("\\{map-ordinal\\}", mapId.toString());

        return ret;
    }

    /**
     * Translation with a map ordinal of 0.
     */
    private String mapTrans(ParamConfig param, MapTransConfig.MapType type,
                            Integer index, String key, String value) {
        // List values use map ordinal 0.
        return mapTrans(param, type, 0, index, key, value);
    }

    /**
     * Insure that the base url (whatever was passed to this processor) knows
     * about the region.
     *
     * @param url           Base url--should not have region in it yet.
     * @param commandConfig A place to consult for the region vlaue.
     * @return A modified version of the url or the base url if no region was
     * given.
     */
    private String setupUrl(String url, CommandConfig commandConfig) {
        //this check is here because we can't proceed without knowing the
        //url
        String newUrl = url;
        // A null URL is returned as is. The region stays null when no Region parameter exists, and
        // AwsConventionsHelper handles that case.
        if (newUrl != null) {
            String region = null;
            if (commandConfig.doesParameterExist(REGION_PARAM)) {
                region = commandConfig.getParameter(REGION_PARAM).getValue();
            }
            newUrl = AwsConventionsHelper.setUrlRegion(newUrl, region);
        }
        return newUrl;
    }
}
