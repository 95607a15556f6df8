/*
 * Reads one trans element: which part of a map it names, its trimmed template text and its own
 * ordinal start, which defaults to 1.
 */
package amazon.fws.clicommando.config;

import amazon.fws.clicommando.util.XmlUtils;

import org.w3c.dom.Element;

/**
 * A template for the service parameter names of a map's keys, values or key-value pairs.
 */
public class MapTransConfig {

    public enum MapType {KEY, VALUE, KEY_VALUE}

    private MapType type;
    private String translation;
    private int ordinalStart;

    public MapTransConfig(Element trans) {
        // The type attribute is upper-cased and its dashes become underscores, so "key-value"
        // gives KEY_VALUE; any other text makes valueOf throw IllegalArgumentException.
        type = MapType.valueOf(trans.getAttribute("type").toUpperCase().replace('-', '_'));
        translation = trans.getTextContent().trim();
        ordinalStart = Integer.parseInt(XmlUtils.getAttribute(trans, "ordinal-start", "1"));
    }

    public MapType getType() {
        return type;
    }

    public String getTranslation() {
        return translation;
    }

    public int getOrdinalStart() {
        return ordinalStart;
    }
}
