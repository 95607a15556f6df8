package amazon.fws.clicommando.processors.output;

import amazon.fws.clicommando.Command;
import amazon.fws.clicommando.config.ColumnConfig;
import amazon.fws.clicommando.config.OutputDescriptionConfig;
import amazon.fws.clicommando.config.OutputFormatConfig;
import amazon.fws.clicommando.exceptions.ConfigurationErrorException;
import amazon.fws.clicommando.exceptions.InternalErrorException;
import amazon.fws.clicommando.util.StringUtils;
import amazon.fws.clicommando.util.XmlUtils;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PrintHelper {

    private String emptyElemValue = "";
    private static final int MAX_ENTRIES = 50;
    private ColumnConfig.ColumnListType columnsToDisplay;
    private String delimiter;
    private boolean useWSPadding;
    private Command command;
    private boolean trimExcessWS;
    private Document document;
    private Boolean showHeaders;
    private PrintableTable mainResults;

    // Map used to cache previous transformation results to speed up printing 
    private Map<String, String> resultCache = new LinkedHashMap<String, String>(MAX_ENTRIES) {
        protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
            return size() > MAX_ENTRIES;
        }
    };
    
    public PrintHelper(Command command, ColumnConfig.ColumnListType columnsToDisplay, String delimiter,
            String emptyElemValue, boolean showEmptyColumns, boolean useWSPadding,
            boolean trimExcessWS) {
        this.columnsToDisplay = columnsToDisplay;
        this.delimiter = delimiter;
        this.emptyElemValue = emptyElemValue;
        this.useWSPadding = useWSPadding;
        this.command = command;
        this.trimExcessWS = trimExcessWS;
        this.mainResults = new PrintableTable();
    }

    public String createOutputForPrinting() {
        StringBuilder retVal = new StringBuilder();

        // handle options for printing
        Printable.setDelimiter(delimiter);
        Printable.setUseWSPadding(useWSPadding);
        Printable.setTrimExcessTableNameWS(trimExcessWS);

        // Start document parse and description building
        String cmdResult = command.getCurrentCommandConfig().getResponse();
        document = XmlUtils.getResultDom(cmdResult);

        OutputDescriptionConfig outDesc = command.getCurrentOutputDescriptionConfig();
        OutputFormatConfig outForm = command.getCurrentCommandConfig().getOutputConfig();
        NodeList targets = getElements(document.getDocumentElement(), outForm.getTarget());

        mainResults.addValue(createTable(outForm, targets));
        retVal.append(mainResults.print());

        // An empty rendering, such as no matching rows and no headers, prints the descriptor's
        // empty-result text, or "" when none is configured.
        if (StringUtils.isEmpty(retVal.toString())) {
            String emptyResult = outDesc.getEmptyResult();
            if (StringUtils.notEmpty(emptyResult)) {
                return outDesc.getEmptyResult();
            } else {
                return "";
            }
        }
        return retVal.toString();
    }

    private PrintableTable createTable(OutputFormatConfig outForm, NodeList targets) {
        OutputDescriptionConfig outDesc = command.getOutputDescription(outForm.getDescriptor());
        PrintableTable table = new PrintableTable(outDesc, columnsToDisplay);

        // If the headers option is enabled add headers to result
        showHeaders = Boolean.parseBoolean(command.getCurrentCommandConfig().getParameter(
                "DisplayHeaders").getValue());
        if (showHeaders) {
            addHeadersToResult(table, outDesc);
        }

        transformTargetRows(outDesc, table, targets, command);
        return table;
    }

    /**
     * Tries to find all the elements the current given relative tag or xpath expression
     * 
     * @param element
     *            element to search from
     * @param tagExpression
     *            relative xpath to the document
     */
    private NodeList getElements(Element element, String tagExpression) {
        NodeList retVal = null;
        boolean usedXpath = false;
        // An "xpath:" prefix is evaluated as XPath from the element. If the expression fails, or
        // matches no nodes, the code falls back to a tag-name search on the prefix-stripped text.
        if (tagExpression.contains("xpath:")) {
            tagExpression = tagExpression.replace("xpath:", "");
            try {
                XPath xpath = XPathFactory.newInstance().newXPath();
                retVal = (NodeList) xpath.evaluate(tagExpression, element, XPathConstants.NODESET);

                usedXpath = true;
            } catch (XPathExpressionException e) {
                retVal = null;
            } catch (Exception e) {
                retVal = null;
                e.printStackTrace();
            }
        }
        // Plain names with no prefix always go through getElementsByTagName, which matches
        // descendants at any depth, not just direct children.
        if (tagExpression.contains("relative:") || !usedXpath
                || (retVal != null && retVal.getLength() == 0)) {
            tagExpression = tagExpression.replace("relative:", "");
            retVal = element.getElementsByTagName(tagExpression);
        }
        return retVal;
    }

    private void transformTargetRows(OutputDescriptionConfig outDesc, PrintableTable table,
            NodeList targets, Command command) {
        List<ColumnConfig> columns = outDesc.getColumnsByType(columnsToDisplay);

        if (targets == null) {
            return;
        }

        // for every target element create a row
        for (int i = 0; i < targets.getLength(); i++) {
            // Non-element nodes such as text or attributes returned by XPath are skipped and
            // produce no row.
            if (targets.item(i) instanceof Element) {
                boolean printRow = true;

                Element target = (Element) targets.item(i);
                PrintableRow newRow = new PrintableRow();

                // set the data for each column in the row
                for (int j = 0; j < columns.size(); j++) {
                    ColumnConfig column = columns.get(j);
                    Element source = getDataSource(target, column, command.getCurrentCommandConfig()
                            .getResponse());

                    // Get the column row and null check it
                    String resColRow = getTransformedData(source, command, column.getType());
                    // The cell is added even when the row will be hidden later, so column
                    // positions stay aligned with the headers.
                    newRow.addValue(resColRow);

                    // If value was missing, an empty string should print by default, if the column
                    // is a required part of the row print it as empty and don't show the row
                    if ((resColRow == null || resColRow.equals(emptyElemValue))
                            && column.getNonEmpty()) {
                        printRow = false;
                    }
                }

                // for every child table configuration create a row cell
                for (OutputFormatConfig outForm : outDesc.getTables()) {

                    // Child tables are searched relative to the current target, so each row only
                    // sees its own nested elements.
                    NodeList childTargets = getElements(target, outForm.getTarget());

                    // This recursion builds the nested table in full, with its own headers, before
                    // its emptiness decides whether the parent row is kept.
                    PrintableTable newTable = createTable(outForm, childTargets);
                    newRow.addValue(newTable);

                    // If the table value is non empty in the output description and the transform
                    // result are empty, don't print the row.
                    if (newTable.getRows().size() == 0 && outForm.getNonEmpty()) {
                        printRow = false;
                    }
                }

                // Only add rows when its non empty elements actually have values
                if (printRow) {
                    table.addRow(newRow);
                }
            }
        }
    }

    /**
     * Add headers to the specified table according to the output description
     * 
     * @param table
     *            target Printable table
     * @param outDesc
     *            output description
     */
    private void addHeadersToResult(PrintableTable table, OutputDescriptionConfig outDesc) {
        PrintableRow newRow = new PrintableRow();

        List<ColumnConfig> columns = outDesc.getColumnsByType(columnsToDisplay);
        for (int i = 0; i < columns.size(); i++) {
            ColumnConfig column = columns.get(i);
            newRow.addValue(column.getHeader());
        }
        table.setHeader(newRow);
    }

    /**
     * Get a DOM element for the individual target and then find the source data subnode from the
     * configuration source column.
     */
    private Element getDataSource(Element target, ColumnConfig column, String cmdResult) {
        NodeList sourceList = getElements(target, column.getSource());
        Element source;
        // A missing source gives a null element, which later prints as the empty value. More than
        // one match is a configuration error, because a cell cannot hold several nodes.
        if (sourceList.getLength() == 0) {
            source = null;
        } else if (sourceList.getLength() != 1) {
            throw new ConfigurationErrorException("Too many tags named '" + column.getSource()
                    + "': try using a higher level target from the response: \n" + cmdResult);
        } else if (sourceList.item(0) instanceof Element) {
            source = (Element) sourceList.item(0);
        } else {
            throw new ConfigurationErrorException("Problem with column looking for tag '"
                    + column.getSource() + "' in the response " + cmdResult);
        }
        return source;
    }

    /**
     * Transforms the source element with the xslt of the column handler for the given type.
     */
    private String getTransformedData(Element source, Command command, String typeName) {
        if (source == null) {
            return emptyElemValue;
        }
        
        String ret = "";
        
        // Built in print option (won't do any transformation just print the text from the element)
        if (typeName.equals("print")) {
            ret = source.getTextContent();
            return (ret == null || ret.equals("")) ? emptyElemValue : getQuotedString(ret);
        }
        
        // Check if the transformation result has already been cached
        String xmlString = XmlUtils.elemToString(source);
        // The cache key joins the type name and the serialized element, so the same XML under
        // different column types is cached separately.
        String cacheKey = typeName + ":" + xmlString;
        
        // If cache hit use it. Else construct the transformation xslt
        if(resultCache.containsKey(cacheKey)){
            ret = resultCache.get(cacheKey);
        }else{
            // The handler's XSLT fragment is wrapped in a text-output stylesheet, so the result is
            // plain text rather than markup.
            String xslt = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">\n"
                    + "<xsl:output method=\"text\" encoding=\"UTF-8\"/>"
                    + command.getColumnHandler(typeName).getXsltSource() + "</xsl:stylesheet> ";

            if (xmlString != null) {
        
                // Do the transformation
                StringWriter out = new StringWriter();
                Source xmlSource = new StreamSource(new StringReader(xmlString));
                Source xsltSource = new StreamSource(new StringReader(xslt));
                Result result = new StreamResult(out);
                TransformerFactory transFact = TransformerFactory.newInstance();
        
                try {
                    Templates cachedXSLT = transFact.newTemplates(xsltSource);
                    Transformer trans = cachedXSLT.newTransformer();
                    trans.transform(xmlSource, result);
        
                    ret = out.toString();
                } catch (TransformerConfigurationException e) {
                    throw new InternalErrorException("Problem with the following: \nXML:\n"
                            + xmlString + "\nXSLT:\n" + xslt, e);
                } catch (TransformerException e) {
                    throw new InternalErrorException("Problem with the following: \nXML:\n"
                            + xmlString + "\nXSLT:\n" + xslt, e);
                }
            } else {
                ret = emptyElemValue;
            }
            // Results are cached before quoting; quoting is applied on every return, so a cached
            // value still follows the current delimiter.
            resultCache.put(cacheKey, ret);
        }
        return getQuotedString(ret);
    }

    /**
     * Quote the string if it contains the delimiter
     */
    private String getQuotedString(String str) {
        // A value containing the delimiter is wrapped in double quotes so it stays one field.
        // Embedded quotes are not escaped.
        if (str.contains(delimiter)) {
            return '"' + str + '"';
        }
        return str;
    }
}
