package amazon.fws.clicommando.config;

import org.w3c.dom.Element;

/**
 * Which elements of the reply make a table's rows, and the description that prints them.
 */
public class OutputFormatConfig {
    private String target;
    private String descriptor;
    private boolean nonEmpty;

    /**
     * @param output an output element, or a table element of an output description.
     */
    public OutputFormatConfig(Element output) {
        // Absent attributes read as "", not null.
        target = output.getAttribute("target");
        descriptor = output.getAttribute("descriptor");
        // Only "true", in any case, sets it.
        nonEmpty = Boolean.parseBoolean(output.getAttribute("non-empty"));
    }

    public String getTarget() {
        return target;
    }

    public String getDescriptor() {
        return descriptor;
    }

    public boolean getNonEmpty() {
        return nonEmpty;
    }
}
