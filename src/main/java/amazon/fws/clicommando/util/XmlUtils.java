package amazon.fws.clicommando.util;

import amazon.fws.clicommando.exceptions.InternalErrorException;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * XML helpers.
 */
public class XmlUtils {

    /**
     * Parses a reply. The factory is not namespace aware, so plain tag names match elements of a
     * default namespace.
     */
    public static Document getResultDom(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            // The whole input is put into the message.
            throw new InternalErrorException("Not XML: " + xml, e);
        }
    }

    public static String elemToString(Element element) {
        return StringUtils.xmlToString(element);
    }

    /**
     * The elements with the given tag name below the parent, in document order.
     */
    public static List<Element> getElements(Element parent, String tagName) {
        List<Element> elements = new ArrayList<Element>();
        // Matches all descendants, not only children, and "*" matches every element.
        NodeList nodes = parent.getElementsByTagName(tagName);
        for (int i = 0; i < nodes.getLength(); i++) {
            elements.add((Element) nodes.item(i));
        }
        return elements;
    }

    /**
     * The attribute's value, or the default when the element has no such attribute.
     */
    public static String getAttribute(Element element, String name, String defaultValue) {
        // An attribute that is present but empty gives "", not the default.
        return element.hasAttribute(name) ? element.getAttribute(name) : defaultValue;
    }
}
