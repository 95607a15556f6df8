/*
 * Checks that getRootCause walks wrapped causes to the innermost throwable, here an Error beneath
 * a RuntimeException beneath an InvocationTargetException.
 */
package amazon.fws.clicommando.util;

import static org.junit.Assert.assertSame;

import java.lang.reflect.InvocationTargetException;

import org.junit.Test;

public class ExceptionUtilsTest {
    @Test
    public void anErrorDeepInTheChainIsTheRootCause() {
        AssertionError error = new AssertionError("deep");
        assertSame(error, ExceptionUtils.getRootCause(
            new InvocationTargetException(new RuntimeException(error)), null));
    }
}
