/*
 * Holds one column element's attributes: its header text, its source, its column handler type
 * (default "print") and whether it is marked non-empty.
 */
package amazon.fws.clicommando.config;

import amazon.fws.clicommando.util.XmlUtils;

import org.w3c.dom.Element;

/**
 * A column of an output description.
 */
public class ColumnConfig {

    /**
     * Selects between OutputDescriptionConfig's short column list and its full one.
     */
    public enum ColumnListType {SHORT, LONG}

    private String header;
    private String source;
    private String type;
    private boolean nonEmpty;

    public ColumnConfig(Element column) {
        header = column.getAttribute("header");
        source = column.getAttribute("source");
        type = XmlUtils.getAttribute(column, "type", "print");
        // Only the text "true", in any case, gives true; a missing attribute gives false.
        nonEmpty = Boolean.parseBoolean(column.getAttribute("non-empty"));
    }

    public String getHeader() {
        return header;
    }

    public String getSource() {
        return source;
    }

    /**
     * The name of the column handler, "print" for the element's text.
     */
    public String getType() {
        return type;
    }

    public boolean getNonEmpty() {
        return nonEmpty;
    }
}
