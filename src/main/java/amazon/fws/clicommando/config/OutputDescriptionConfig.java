/*
 * Reads one output-description element into its name, its empty-result text, two column lists and
 * its nested table outputs. Each nested table is another OutputFormatConfig that names its own
 * description. PrintableTable takes the name as the prefix of each line it prints.
 */
package amazon.fws.clicommando.config;

import amazon.fws.clicommando.util.XmlUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * How a table prints: its columns, its nested tables and its text for an empty result.
 */
public class OutputDescriptionConfig {
    private String name;
    private String emptyResult;
    /**
     * A column is left out of this list only when its list attribute is "long".
     */
    private List<ColumnConfig> shortColumns = new ArrayList<ColumnConfig>();
    private List<ColumnConfig> columns = new ArrayList<ColumnConfig>();
    private List<OutputFormatConfig> tables = new ArrayList<OutputFormatConfig>();

    public OutputDescriptionConfig(Element description) {
        name = description.getAttribute("name");
        emptyResult = description.getAttribute("empty-result");
        for (Element element : XmlUtils.getElements(description, "column")) {
            ColumnConfig column = new ColumnConfig(element);
            columns.add(column);
            // Example: column A with no list attribute and column B with list="long" give SHORT
            // [A] and LONG [A, B], so every column is in the full list.
            if (!"long".equals(element.getAttribute("list"))) {
                shortColumns.add(column);
            }
        }
        for (Element element : XmlUtils.getElements(description, "table")) {
            tables.add(new OutputFormatConfig(element));
        }
    }

    public String getName() {
        return name;
    }

    public String getEmptyResult() {
        return emptyResult;
    }

    /**
     * SHORT: the columns listed short; LONG: all of them.
     */
    public List<ColumnConfig> getColumnsByType(ColumnConfig.ColumnListType type) {
        // Returns the stored list itself, not a copy.
        return type == ColumnConfig.ColumnListType.SHORT ? shortColumns : columns;
    }

    public List<OutputFormatConfig> getTables() {
        return tables;
    }
}
