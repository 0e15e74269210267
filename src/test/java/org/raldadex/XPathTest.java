/*
 * Checks how XPathUtil pulls variable names out of expression text, and that the Jaxen execution
 * unit turns each evaluation failure into an XPathException that names the expression.
 */
package org.raldadex;

import static org.junit.Assert.assertEquals;
import static org.raldadex.Fixture.*;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.raldadex.xpath.XPathException;
import org.raldadex.xpath.XPathExecutionUnit;
import org.raldadex.xpath.XPathUtil;

/** Variable extraction and the failures of the Jaxen execution unit. */
public class XPathTest {

    private static void assertVariables(String xpath, String[] names) {
        assertEquals(xpath, new HashSet(Arrays.asList(names)), XPathUtil.extractVariableNames(xpath));
    }

    @Test
    public void extractsVariableNamesOutsideQuotes() {
        assertVariables("$a + $b-c.d", new String[] {"a", "b-c.d"});
        // Names inside single or double quotes are ignored, and a backslash-escaped quote stays
        // inside its string literal.
        assertVariables("'$x' = \"$y\" or $z", new String[] {"z"});
        assertVariables("concat('it\\'s $q', $r)", new String[] {"r"});
        assertVariables("\\$w | $v", new String[] {"v"});
        // A name stops at a colon, so $ns:x yields ns.
        assertVariables("$ns:x = $a'$b'", new String[] {"ns", "a", "b"});
    }

    @Test
    public void executionFailuresBecomeXPathExceptions() throws Exception {
        XPathExecutionUnit unit = ENGINE.createExecutionUnit(parse("<r/>"));
        // count(/r) yields a number rather than a node set, $unset has no binding, and nosuch is
        // an unknown function.
        String[] xpaths = {"count(/r)", "$unset", "nosuch()"};
        for (int i = 0; i < xpaths.length; i++) {
            try {
                unit.executeSelect(ENGINE.createExpression(xpaths[i]));
                throw new AssertionError(xpaths[i]);
            } catch (XPathException e) {
                assertEquals(xpaths[i], e.getXPath());
            }
        }
    }
}
