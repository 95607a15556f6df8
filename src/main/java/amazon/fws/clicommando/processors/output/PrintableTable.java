/*
 * Renders a table as text in which every line starts with the table name, followed by each cell
 * with the shared delimiter in front of it. Cells can be padded to the widest cell of their
 * column. A row's nested tables print right after that row's line, and the table's own nested
 * tables print after all rows. Delimiter and padding come from Printable's static fields, so one
 * setting applies to every table.
 */
package amazon.fws.clicommando.processors.output;

import amazon.fws.clicommando.config.ColumnConfig;
import amazon.fws.clicommando.config.OutputDescriptionConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * A table: a line for its header and for each row, each row followed by the tables nested under
 * it. The root table has no lines of its own and prints the tables it holds.
 */
public class PrintableTable extends Printable {
    private String name;
    private PrintableRow header;
    private List<PrintableRow> rows = new ArrayList<PrintableRow>();
    private List<PrintableTable> tables = new ArrayList<PrintableTable>();

    /**
     * With this constructor the name stays null; with no header and no rows, nothing prints but
     * the nested tables.
     */
    public PrintableTable() {
    }

    public PrintableTable(OutputDescriptionConfig outDesc, ColumnConfig.ColumnListType columns) {
        name = outDesc.getName();
    }

    public void setHeader(PrintableRow header) {
        this.header = header;
    }

    public void addRow(PrintableRow row) {
        rows.add(row);
    }

    public List<PrintableRow> getRows() {
        return rows;
    }

    /**
     * These tables print after all rows, not under any one row.
     */
    public void addValue(PrintableTable table) {
        tables.add(table);
    }

    public String print() {
        List<PrintableRow> lines = new ArrayList<PrintableRow>();
        if (header != null) {
            lines.add(header);
        }
        lines.addAll(rows);
        // the widest cell of each column, for the padding
        List<Integer> widths = new ArrayList<Integer>();
        // Widths cover the header and every row; a row with fewer cells only widens the columns it
        // has.
        for (PrintableRow row : lines) {
            for (int i = 0; i < row.getValues().size(); i++) {
                int width = row.getValues().get(i).length();
                if (i == widths.size()) {
                    widths.add(width);
                } else {
                    widths.set(i, Math.max(width, widths.get(i)));
                }
            }
        }
        StringBuilder out = new StringBuilder();
        for (PrintableRow row : lines) {
            // The name comes first, then the delimiter before every cell, including the first.
            out.append(trimExcessTableNameWS ? name.trim() : name);
            List<String> values = row.getValues();
            for (int i = 0; i < values.size(); i++) {
                StringBuilder cell = new StringBuilder(values.get(i));
                // The last cell of a line is never padded. Example: widths [5, 3] and cells "ab",
                // "c" with a tab delimiter give the name, a tab, "ab   ", a tab and "c".
                while (useWSPadding && i < values.size() - 1 && cell.length() < widths.get(i)) {
                    cell.append(' ');
                }
                out.append(delimiter).append(cell);
            }
            out.append("\n");
            // Recursion prints nested tables at any depth beneath their row.
            for (PrintableTable table : row.getTables()) {
                out.append(table.print());
            }
        }
        for (PrintableTable table : tables) {
            out.append(table.print());
        }
        return out.toString();
    }
}
