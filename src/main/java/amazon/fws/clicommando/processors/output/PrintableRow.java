/*
 * Collects one row's text cells in order and, separately, the tables printed beneath it.
 */
package amazon.fws.clicommando.processors.output;

import java.util.ArrayList;
import java.util.List;

/**
 * A row: its text cells, and the tables nested under it.
 */
public class PrintableRow {
    private List<String> values = new ArrayList<String>();
    private List<PrintableTable> tables = new ArrayList<PrintableTable>();

    public void addValue(String value) {
        values.add(value);
    }

    /**
     * Despite sharing a name with the method above, this overload adds a nested table, not a cell.
     */
    public void addValue(PrintableTable table) {
        tables.add(table);
    }

    /**
     * Package-private; PrintableTable reads it when printing.
     */
    List<String> getValues() {
        return values;
    }

    List<PrintableTable> getTables() {
        return tables;
    }
}
