package amazon.fws.clicommando.config;

import org.w3c.dom.Element;

/**
 * A named column type: XSLT templates that turn a cell's element into its text.
 */
public class ColumnHandlerConfig {
    private String xsltSource;

    public ColumnHandlerConfig(Element handler) {
        // Keeps all text of the element and its descendants, untrimmed.
        xsltSource = handler.getTextContent();
    }

    public String getXsltSource() {
        return xsltSource;
    }
}
