/*
 * Reads a param's map element into an ordinal start, a table from user keys to service keys and
 * one template per trans type. A parameter without a map element keeps empty tables and an ordinal
 * start of 1.
 */
package amazon.fws.clicommando.config;

import amazon.fws.clicommando.util.XmlUtils;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * How a parameter's values become service parameters: its map element, or none.
 */
public class MapConfig {
    private int ordinalStart = 1;
    private Map<String, MapKeyConfig> keys = new HashMap<String, MapKeyConfig>();
    private Map<MapTransConfig.MapType, MapTransConfig> trans =
        new HashMap<MapTransConfig.MapType, MapTransConfig>();

    /**
     * @param map the map element, or null for a parameter without one.
     */
    public MapConfig(Element map) {
        if (map == null) {
            return;
        }
        // A non-numeric ordinal-start makes Integer.parseInt throw NumberFormatException.
        ordinalStart = Integer.parseInt(XmlUtils.getAttribute(map, "ordinal-start", "1"));
        for (Element key : XmlUtils.getElements(map, "key")) {
            keys.put(key.getAttribute("name"), new MapKeyConfig(key));
        }
        for (Element element : XmlUtils.getElements(map, "trans")) {
            MapTransConfig mapTrans = new MapTransConfig(element);
            // Templates are keyed by type, so a second trans of the same type replaces the first.
            trans.put(mapTrans.getType(), mapTrans);
        }
    }

    /**
     * Null when the map has no trans of that type.
     */
    public MapTransConfig getMapTrans(MapTransConfig.MapType type) {
        return trans.get(type);
    }

    public int getOrdinalStart() {
        return ordinalStart;
    }

    /**
     * Null when the user's key has no key element.
     */
    public MapKeyConfig getKey(String userKey) {
        return keys.get(userKey);
    }
}
