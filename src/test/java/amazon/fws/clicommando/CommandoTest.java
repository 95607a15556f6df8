/*
 * End-to-end tests that run Commando.run on the commands of examples/commands.xml, with its
 * service url rewritten to a local server. Each test checks the exit code and the exact text
 * written to the captured out and err streams. One ServiceStandIn server is shared by all tests.
 * Cases that need no answer, a refused connection or a silent peer open their own ServerSocket on
 * a free port. Each run writes its config to a temporary file whose path becomes the first
 * argument.
 */
package amazon.fws.clicommando;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.ServiceStandIn;

/**
 * The example commands, run through Commando against the service stand-in.
 */
public class CommandoTest {
    /**
     * Shared by all tests; it is started once before them and stopped after the last.
     */
    private static HttpServer standIn;
    private static String url;
    /**
     * Overwritten by every runConfig call, so assertions read only the latest run.
     */
    private String out;
    private String err;

    @BeforeClass
    public static void startStandIn() throws Exception {
        // Port 0 is passed and the bound port is read back from the server's address; the tests
        // send AKID and SECRET with -I and -S.
        standIn = ServiceStandIn.start(0, "AKID", "SECRET");
        url = "http://localhost:" + standIn.getAddress().getPort();
    }

    @AfterClass
    public static void stopStandIn() {
        // A delay of 0 stops the server without waiting for exchanges in progress.
        standIn.stop(0);
    }

    /**
     * The example config, its service url replaced by the given one.
     */
    private static String example(String serviceUrl) throws Exception {
        String example = new String(Files.readAllBytes(Paths.get("examples/commands.xml")), "UTF-8");
        // This is a plain text replacement, so every occurrence of that url in the file changes.
        return example.replace("http://localhost:8080", serviceUrl);
    }

    private int run(String serviceUrl, String... args) throws Exception {
        return runConfig(example(serviceUrl), args);
    }

    private int runConfig(String configText, String... args) throws Exception {
        // A fresh file is made for each run and deleted when the JVM exits, not after the test.
        File config = File.createTempFile("commands", ".xml");
        config.deleteOnExit();
        Files.write(config.toPath(), configText.getBytes("UTF-8"));
        String[] all = new String[args.length + 1];
        all[0] = config.getPath();
        // The config path comes first: list-params n becomes [path, list-params, n].
        System.arraycopy(args, 0, all, 1, args.length);
        ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
        ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
        int exit = Commando.run(all, new PrintStream(outBytes, true), new PrintStream(errBytes, true));
        out = outBytes.toString("UTF-8");
        err = errBytes.toString("UTF-8");
        return exit;
    }

    @Test
    public void missingParametersAreListedAndNothingIsSent() throws Exception {
        // A bound socket that is never served shows whether the command tried to connect.
        try (ServerSocket service = new ServerSocket(0)) {
            assertEquals(1, run("http://localhost:" + service.getLocalPort(), "list-params"));
            assertEquals("Missing required parameters: Name --access-key-id --secret-key \n", err);
            assertEquals("", out);
            // A connection made during the run would wait in the backlog and accept would return
            // at once, so a timeout shows that none was made.
            service.setSoTimeout(200);
            try {
                service.accept();
                throw new AssertionError("a request was sent");
            } catch (SocketTimeoutException expected) {
            }
        }
    }

    @Test
    public void unknownCommandOptionOrWordIsAnError() throws Exception {
        assertEquals(1, run(url, "no-such-command"));
        assertEquals("Illegal command: no-such-command\n", err);
        // Each case adds one bad word to an otherwise complete command, so the message must name
        // that word.
        assertEquals(1, run(url, "list-params", "n", "--bogus", "-I", "AKID", "-S", "SECRET"));
        assertEquals("Illegal argument: --bogus\n", err);
        assertEquals(1, run(url, "list-params", "n", "surplus", "-I", "AKID", "-S", "SECRET"));
        assertEquals("Illegal argument: surplus\n", err);
    }

    @Test
    public void queryGetPrintsTheParametersTheServiceReceived() throws Exception {
        // Giving -t twice and giving -a a comma list are expected to yield numbered members, with
        // colour reaching the service as Color.
        assertEquals(0, run(url, "list-params", "myname", "-t", "red", "-t", "blue",
            "-a", "colour=green,size=9", "-I", "AKID", "-S", "SECRET"));
        for (String row : new String[]{"Name\tmyname", "Tag.member.1\tred", "Tag.member.2\tblue",
            "Attribute.1.Name.1\tColor", "Attribute.1.Value.1\tgreen", "Attribute.1.Name.2\tsize",
            "Attribute.1.Value.2\t9", "Action\tListParams", "SignatureVersion\t2",
            "SignatureMethod\tHmacSHA256", "AWSAccessKeyId\tAKID"}) {
            assertTrue(row, out.contains("PARAM\t" + row + "\n"));
        }
        // Timestamp changes with each run, so only its key is checked.
        assertTrue(out.contains("PARAM\tTimestamp\t"));
    }

    @Test
    public void queryPostIsSignedWithVersion1() throws Exception {
        assertEquals(0, run(url, "put-param", "myname", "-v", "a b", "-I", "AKID", "-S", "SECRET"));
        assertTrue(out.contains("PARAM\tValue\ta b\n"));
        assertTrue(out.contains("PARAM\tSignatureVersion\t1\n"));
    }

    @Test
    public void queryErrorsExitWithTheirMessage() throws Exception {
        assertEquals(1, run(url, "list-params", "n", "-I", "AKID", "-S", "WRONG"));
        assertTrue(err, err.contains("SignatureDoesNotMatch"));

        // The socket is closed before the run, so its port is expected to refuse the connection.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertEquals(1, run("http://localhost:" + closedPort, "list-params", "n", "-I", "AKID", "-S", "SECRET"));
        assertTrue(err, err.startsWith("Error reaching the service: Connection refused"));

        // a service that takes the connection and never answers: the timeout is in seconds
        try (ServerSocket silent = new ServerSocket(0)) {
            // The timeout is in seconds; checking for 900 ms rather than 1000 leaves room for
            // clock granularity.
            long start = System.currentTimeMillis();
            assertEquals(1, run("http://localhost:" + silent.getLocalPort(), "list-params", "n",
                "-I", "AKID", "-S", "SECRET", "--connection-timeout", "1"));
            assertTrue(err, err.startsWith("The command timed out"));
            assertTrue(System.currentTimeMillis() - start >= 900);
        }
    }

    @Test
    public void headersLongColumnsAndQuotedValuesArePrinted() throws Exception {
        assertEquals(0, run(url, "put-param", "myname", "-v", "a\tb", "-I", "AKID", "-S", "SECRET",
            "--headers", "--show-long"));
        // --headers puts a header row first and --show-long adds the Upper column; a value holding
        // a tab is printed in quotes.
        assertTrue(out, out.startsWith("PARAM\tName\tValue\tUpper\n"));
        assertTrue(out, out.contains("PARAM\tValue\t\"a\tb\"\t\"A\tB\"\n"));
        assertTrue(out, out.contains("PARAM\tName\tmyname\tMYNAME\n"));
    }

    @Test
    public void soapCallPrintsTheFieldsTheServiceSentBack() throws Exception {
        assertEquals(0, run(url, "echo", "hello world", "--count", "3", "-I", "AKID", "-S", "SECRET"));
        assertEquals("ECHO\thello world\t3\n", out);
    }

    @Test
    public void soapActionWithoutRequestClassIsAnIllegalCommand() throws Exception {
        String config = example(url).replace("<action>Echo</action>", "<action>Nope</action>");
        // Kept to check that the failed call leaves System.out as it was before the run.
        PrintStream console = System.out;
        assertEquals(1, runConfig(config, "echo", "hi", "-I", "AKID", "-S", "SECRET"));
        assertEquals("Illegal command: Nope\n", err);
        assertSame("System.out is left in memory", console, System.out);
    }
}
