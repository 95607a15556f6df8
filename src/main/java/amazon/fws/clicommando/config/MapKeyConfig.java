package amazon.fws.clicommando.config;

import org.w3c.dom.Element;

/**
 * The service's name for a key the user gives in a map option.
 */
public class MapKeyConfig {
    private String translation;

    public MapKeyConfig(Element key) {
        // An absent translation attribute reads as "", not null.
        translation = key.getAttribute("translation");
    }

    public String getTranslation() {
        return translation;
    }
}
