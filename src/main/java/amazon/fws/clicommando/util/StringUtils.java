/*
 * String helpers that treat null as empty: emptiness tests for strings and collections,
 * serialization of a DOM node, and extraction of the text between two markers, where null input
 * gives null.
 */
package amazon.fws.clicommando.util;

import amazon.fws.clicommando.exceptions.InternalErrorException;

import java.io.StringWriter;
import java.util.Collection;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

/**
 * String helpers.
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        // Only length counts, so a string of spaces is not empty.
        return str == null || str.length() == 0;
    }

    public static boolean notEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean notEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    /**
     * Serializes a DOM node without the XML declaration; null gives null.
     */
    public static String xmlToString(Node node) {
        if (node == null) {
            return null;
        }
        try {
            // A new Transformer is made on each call; a TransformerException becomes
            // InternalErrorException.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter out = new StringWriter();
            transformer.transform(new DOMSource(node), new StreamResult(out));
            return out.toString();
        } catch (TransformerException e) {
            throw new InternalErrorException("Cannot serialize the XML", e);
        }
    }

    /**
     * The text between the first startTag and the endTag after it, or null when either is absent.
     */
    public static String substring(String text, String startTag, String endTag) {
        if (text == null) {
            return null;
        }
        int start = text.indexOf(startTag);
        // The end marker is searched for only after the whole start marker, so equal markers work:
        // substring("[x[", "[", "[") gives x.
        int end = start < 0 ? -1 : text.indexOf(endTag, start + startTag.length());
        // end is -1 whenever start is, so one test covers both absent cases.
        return end < 0 ? null : text.substring(start + startTag.length(), end);
    }
}
