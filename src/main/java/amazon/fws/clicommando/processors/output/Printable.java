package amazon.fws.clicommando.processors.output;

/**
 * Something that prints as lines of delimited cells, with the print options shared by all.
 */
public abstract class Printable {
    /**
     * These fields are static, so a setting applies to every table and lasts for the life of the
     * JVM.
     */
    protected static String delimiter = "\t";
    /**
     * Both flags are false until set.
     */
    protected static boolean useWSPadding;
    protected static boolean trimExcessTableNameWS;

    public static void setDelimiter(String delimiter) {
        Printable.delimiter = delimiter;
    }

    public static void setUseWSPadding(boolean useWSPadding) {
        Printable.useWSPadding = useWSPadding;
    }

    public static void setTrimExcessTableNameWS(boolean trimExcessTableNameWS) {
        Printable.trimExcessTableNameWS = trimExcessTableNameWS;
    }

    public abstract String print();
}
