/*
 * Checks two rules of Query calls: setUrlRegion inserts the region after the host's first label
 * and returns the URL as given for a null region, and urlEncode percent-encodes UTF-8 bytes
 * outside the RFC 3986 unreserved set, keeping slashes when its flag is true.
 */
package amazon.fws.clicommando.processors.service;

import static org.junit.Assert.assertEquals;

import amazon.fws.clicommando.security.AwsSignatureHelper;
import amazon.fws.clicommando.util.AwsConventionsHelper;

import org.junit.Test;

/**
 * The rules a Query call rests on: the region in the host, and the encoding that is signed.
 */
public class QueryRulesTest {

    @Test
    public void regionGoesAfterTheFirstLabelOfADottedHost() {
        assertEquals("https://svc.eu-west-1.example.com/path",
            AwsConventionsHelper.setUrlRegion("https://svc.example.com/path", "eu-west-1"));
        assertEquals("https://svc.example.com", AwsConventionsHelper.setUrlRegion("https://svc.example.com", null));
        // The host has no dot, and the dot in the path doesn't count.
        assertEquals("http://localhost:8080/a.b", AwsConventionsHelper.setUrlRegion("http://localhost:8080/a.b", "eu"));
    }

    @Test
    public void urlEncodeFollowsRfc3986() {
        assertEquals("a%20b%2A~%2F%C3%A9", AwsSignatureHelper.urlEncode("a b*~/é", false));
        assertEquals("/a%20b/c", AwsSignatureHelper.urlEncode("/a b/c", true));
    }
}
