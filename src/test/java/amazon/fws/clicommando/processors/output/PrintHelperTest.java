/*
 * Tests PrintHelper's tab-separated output for nested rows. print builds a Command from an inline
 * config whose output target is filled in per test, sets the reply as its response and returns the
 * printed text. Each ITEM row is expected with its Id, followed by its TAG rows.
 */
package amazon.fws.clicommando.processors.output;

import static org.junit.Assert.assertEquals;

import amazon.fws.clicommando.Command;
import amazon.fws.clicommando.config.ColumnConfig;
import amazon.fws.clicommando.util.XmlUtils;

import org.junit.Test;

/**
 * PrintHelper on a reply set into the command's config.
 */
public class PrintHelperTest {
    /**
     * %s is the output target, either a tag name or an xpath: expression.
     */
    private static final String CONFIG = "<commando><command name='c'><call impl='awsscaffold'/>"
        + "<output target='%s' descriptor='ITEM'/></command>"
        + "<output-description name='ITEM' empty-result='No items'>"
        + "<column header='Id' source='Id' non-empty='true'/>"
        + "<table target='Tag' descriptor='TAG' non-empty='true'/></output-description>"
        + "<output-description name='TAG'><column header='Key' source='Key'/></output-description>"
        + "</commando>";
    /**
     * The reply has a default namespace, yet plain names such as Item and /R/Item are expected to
     * match it.
     */
    private static final String REPLY = "<R xmlns='urn:r'><Item><Id>1</Id><Tag><Key>a</Key></Tag>"
        + "<Tag><Key>b</Key></Tag></Item><Item><Id>2</Id><Tag><Key>c</Key></Tag></Item></R>";

    private String print(String target, String reply) {
        Command command = new Command(XmlUtils.getResultDom(String.format(CONFIG, target))
            .getDocumentElement(), "c");
        command.getCurrentCommandConfig().setResponse(reply);
        return new PrintHelper(command, ColumnConfig.ColumnListType.SHORT, "\t", "", false, false, true)
            .createOutputForPrinting();
    }

    @Test
    public void nestedTablesPrintUnderTheirRow() {
        assertEquals("ITEM\t1\nTAG\ta\nTAG\tb\nITEM\t2\nTAG\tc\n", print("Item", REPLY));
    }

    @Test
    public void rowMissingANonEmptyColumnOrTableIsDropped() {
        // The first Item has no Id and the second has no Tag, so only Item 3 and its Tag remain.
        assertEquals("ITEM\t3\nTAG\tc\n", print("Item", "<R><Item><Tag><Key>a</Key></Tag></Item>"
            + "<Item><Id>2</Id></Item><Item><Id>3</Id><Tag><Key>c</Key></Tag></Item></R>"));
    }

    @Test
    public void xpathTargetSelectsTheRows() {
        assertEquals("ITEM\t2\nTAG\tc\n", print("xpath:/R/Item[Id=2]", REPLY));
    }

    @Test
    public void noMatchingElementPrintsTheEmptyResultText() {
        // With no matching Item, the empty-result text is the whole output, with no row prefix or
        // newline.
        assertEquals("No items", print("Item", "<R/>"));
    }
}
