package amazon.fws.clicommando.config;

import amazon.fws.clicommando.util.XmlUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * A command's parameter, from its param element, and what the command line gave it.
 */
public class ParamConfig {

    public enum Type {SINGLE, MULTIPLE, MAP, FLAG}

    private String name;
    private String shortOption;
    private String longOption;
    // the position of an argument, 0 for an option
    private int index;
    private Type type;
    private boolean required;
    private boolean directive;
    private MapConfig mapConfig;
    private String value;
    private boolean specified;
    private List<String> values = new ArrayList<String>();
    private List<Map<String, String>> valuesMap = new ArrayList<Map<String, String>>();

    /**
     * @param directive true for the parameters the commando reads itself, never sent to the
     *                  service.
     */
    public ParamConfig(Element param, boolean directive) {
        this.directive = directive;
        name = param.getAttribute("name");
        // Absent short and long options stay null.
        shortOption = XmlUtils.getAttribute(param, "short", null);
        longOption = XmlUtils.getAttribute(param, "long", null);
        // A non-numeric index throws NumberFormatException.
        index = Integer.parseInt(XmlUtils.getAttribute(param, "index", "0"));
        // Type names ignore case, so "flag" and "FLAG" both work. An unknown name throws
        // IllegalArgumentException.
        type = Type.valueOf(XmlUtils.getAttribute(param, "type", "single").toUpperCase());
        required = Boolean.parseBoolean(param.getAttribute("required"));
        // The default fills value. specify replaces it for single and flag params, but values and
        // valuesMap never see it.
        value = XmlUtils.getAttribute(param, "default", null);
        List<Element> maps = XmlUtils.getElements(param, "map");
        // Only the first map element counts. With none, MapConfig keeps its defaults.
        mapConfig = new MapConfig(maps.isEmpty() ? null : maps.get(0));
    }

    /**
     * Takes one occurrence from the command line: a flag becomes "true", a multiple option adds
     * a non-empty value, a map option adds the map of its k=v,k2=v2 text.
     */
    public void specify(String text) {
        // Set for every type, even when an empty multiple value adds nothing.
        specified = true;
        if (type == Type.FLAG) {
            // The text is ignored; a given flag is always "true".
            value = "true";
        } else if (type == Type.MULTIPLE) {
            if (text.length() > 0) {
                values.add(text);
            }
        } else if (type == Type.MAP) {
            Map<String, String> map = new LinkedHashMap<String, String>();
            // Each entry splits at its first '='. For example, "a=1,b,c=x=y" gives {a=1, b=,
            // c=x=y}. A repeated key keeps the last value.
            for (String entry : text.split(",")) {
                int loc = entry.indexOf('=');
                map.put(loc < 0 ? entry : entry.substring(0, loc), loc < 0 ? "" : entry.substring(loc + 1));
            }
            // Each occurrence on the command line adds its own map.
            valuesMap.add(map);
        } else {
            // A single param given twice keeps the last text.
            value = text;
        }
    }

    public String getName() {
        return name;
    }

    public String getShortOption() {
        return shortOption;
    }

    public String getLongOption() {
        return longOption;
    }

    public int getIndex() {
        return index;
    }

    public Type getType() {
        return type;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isDirective() {
        return directive;
    }

    public MapConfig getMapConfig() {
        return mapConfig;
    }

    public String getValue() {
        return value;
    }

    public boolean isSpecified() {
        return specified;
    }

    public List<String> getValues() {
        return values;
    }

    public List<Map<String, String>> getValuesMap() {
        return valuesMap;
    }
}
