/*
 * Walks through the library's entry points the way a caller would use them. It compiles rule sets
 * with and without a namespace and joins macro and operator calls to their implementations. It
 * runs rules for a yes-or-no answer, for the first violation or for every violation, and filters
 * reports by error level. It also evaluates XPath directly through an execution unit. Every rule
 * set runs against Fixture's ORDERS, whose quantities are 1, 0, -1 and 0.
 */
package org.raldadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.raldadex.Fixture.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.raldadex.clx.base.ClxValidationError;
import org.raldadex.clx.builder.ClxDOMBuilder;
import org.raldadex.clx.builder.ClxDOMHelperNS;
import org.raldadex.clx.exec.ClxExecutionContext;
import org.raldadex.clx.expr.ClxMacro;
import org.raldadex.clx.expr.ClxMacroDefinitions;
import org.raldadex.clx.expr.ClxRules;
import org.raldadex.clx.extension.ClxExtMacroCallLazy;
import org.raldadex.clx.extension.ClxExtMacroCallPostPrep;
import org.raldadex.clx.operator.ClxOperator;
import org.raldadex.clx.operator.ClxOperatorCallPostPrep;
import org.raldadex.clx.operator.ClxOperatorParam;
import org.raldadex.common.XdvErrorLevelSet;
import org.raldadex.common.XdvValidationException;
import org.raldadex.xpath.XPathException;
import org.raldadex.xpath.XPathExecutionUnit;
import org.raldadex.xpath.XPathUtil;
import org.raldadex.xpath.XPathValue;
import org.raldadex.xpath.XPathValueNodeSet;
import org.w3c.dom.Element;

/** One test for each use the library offers its callers. */
public class UsageTest {

    /**
     * Macro positive takes one parameter n and holds when n is greater than 0; ExecutionTest
     * reuses it.
     */
    static final String POSITIVE_MACRO = "<macros><macro name='positive'><param name='n'/>"
        + "<output><greater op1='$n' op2='0'/></output></macro></macros>";

    @Test
    public void compilesRuleSetsWithAndWithoutNamespace() throws Exception {
        ClxRules plain = rules("<macros href='m.xml'/><variable id='v1' xpath='1'/>"
            + "<variable id='v2' xpath='$v1'/><rule id='r'><equal op1='$v2' op2='1'/></rule>");
        // The string lists the macro hrefs, the variables in declaration order, an empty group,
        // and then the rules.
        assertEquals("{{m.xml} {v1 v2} {} {r}}", plain.toString());

        ClxDOMBuilder builder = new ClxDOMBuilder(ENGINE, ClxDOMHelperNS.newInstance("http://www.clixml.org/clix/1.0"));
        // Turning header skipping off keeps the c:header, so its authors can be read below.
        builder.setSkipHeader(false);
        ClxRules prefixed = builder.createRules(parse("<c:rules xmlns:c='http://www.clixml.org/clix/1.0'>"
            + "<c:rule id='ids'><c:header><c:author>  Ann\n Lee </c:author></c:header>"
            + "<c:forall var='o' in='//order'><c:notEqual op1='$o/@id' op2=\"''\"/></c:forall></c:rule></c:rules>")
            .getDocumentElement());
        // The author text has its inner white space collapsed and its ends trimmed.
        assertEquals(Arrays.asList(new String[] {"Ann Lee"}), prefixed.getRule("ids").getHeader().getAuthors());
        // Both orders have a non-empty id, so the notEqual holds for A1 and A2.
        assertTrue(prefixed.execute(context(ORDERS), ALL));
    }

    @Test
    public void compilesMacrosAndJoinsTheCalls() throws Exception {
        ClxMacroDefinitions defs = builder().createMacroDefinitions(parse(POSITIVE_MACRO).getDocumentElement());
        ClxRules rules = rules("<rule id='r'><forall var='i' in='//item'>"
            + "<macroCall name='positive'><param name='n' value='$i/@qty'/></macroCall></forall></rule>");
        ClxExtMacroCallPostPrep call = (ClxExtMacroCallPostPrep) rules.getMacroCalls().iterator().next();
        // The call is built unlinked, and postPrepare binds it to the definition before execution.
        call.postPrepare((ClxMacro) defs.getMacros().get("positive"));
        // Each of the four items is checked against 0; b, c and d fail, which gives three errors.
        assertEquals(3, deep(rules, ORDERS, ALL).size());

        Map params = new HashMap();
        // The lazy call binds n to a compiled expression: count(//item) is 4, which is greater
        // than 0, so the macro holds.
        params.put("n", ENGINE.createExpression("count(//item)"));
        ClxExecutionContext cntx = context(ORDERS);
        cntx.setMacros(defs.getMacros());
        assertTrue(new ClxExtMacroCallLazy("positive", params).executeFormula(cntx));
    }

    @Test
    public void checksADocumentWithGlobalVariablesAndDisabledRules() throws Exception {
        String rule = "<forall var='i' in='//item'><lessOrEqual op1='$i/@qty' op2='$max'/></forall></rule>";
        // With max 1, every qty (1, 0, -1, 0) is at most max. With max 0, item a fails, and the
        // disabled rule is skipped, so the run still passes.
        assertTrue(rules("<variable id='max' xpath='1'/><rule id='r'>" + rule).execute(context(ORDERS), ALL));
        assertFalse(rules("<variable id='max' xpath='0'/><rule id='r'>" + rule).execute(context(ORDERS), ALL));
        assertTrue(rules("<variable id='max' xpath='0'/><rule id='r' disabled='true'>" + rule).execute(context(ORDERS), ALL));
    }

    @Test
    public void reportsTheFirstViolation() throws Exception {
        ClxRules rules = rules("<rule id='ok'><exists var='o' in='//order'><equal op1='$o/@id' op2=\"'A2'\"/></exists></rule>"
            + "<rule id='qty'><report><r:errorReport><r:errorNode xpath='$i'/></r:errorReport></report>"
            + "<forall var='i' in='//item'><greater op1='$i/@qty' op2='0'/></forall></rule>");
        // Rule ok holds through A2, and rule qty then fails first on item b, whose node the
        // errorNode expression $i reports.
        ClxValidationError error = rules.executeSimple(context(ORDERS), ALL);
        assertEquals("ERROR: Rule qty violated", error.toString());
        assertEquals("qty", error.getRule().getId());
        assertEquals("b", ((Element) error.getNodes().get(0)).getAttribute("sku"));
        // A document with no items satisfies the forall trivially, and it has order A2, so no
        // violation is returned and the result is null.
        assertNull(rules.executeSimple(context("<orders><order id='A2'/></orders>"), ALL));
    }

    @Test
    public void reportsEveryViolationOfNestedForalls() throws Exception {
        ClxRules rules = rules("<rule id='qty'><report><r:errorReport><r:errorMessage>"
            + "<r:valueOf xpath='$o/@id'/>/<r:valueOf xpath='$i/@sku'/></r:errorMessage></r:errorReport></report>"
            + "<forall var='o' in='//order'><forall var='i' in='$o/item'><greater op1='$i/@qty' op2='0'/></forall></forall></rule>");
        // Nested foralls report one message per failing inner binding, with both variables in
        // scope: A1/b, A1/c and A2/d.
        assertEquals(Arrays.asList(new String[] {"A1/b", "A1/c", "A2/d"}), messages(deep(rules, ORDERS, ALL)));
    }

    @Test
    public void reportsWarningsOnlyWhenTheirLevelRuns() throws Exception {
        ClxRules rules = rules("<rule id='w'><report><r:errorReport><r:errorLevel name='WARNING'/><r:errorNode xpath='//order'/>"
            + "<r:errorMessage>Order <r:valueOf xpath='$o/@id'/> <b>empty</b></r:errorMessage></r:errorReport></report>"
            + "<forall var='o' in='//order'><exists var='i' in='$o/item[@qty > 0]'/></forall></rule>");
        // The rule's level is WARNING (2), so running level 1 alone reports nothing.
        assertEquals(0, deep(rules, ORDERS, new XdvErrorLevelSet(new int[] {1})).size());
        List errors = deep(rules, ORDERS, new XdvErrorLevelSet(new int[] {2}));
        ClxValidationError error = (ClxValidationError) errors.get(0);
        // Only A2 has no item with qty above 0. Markup inside the message is kept as text, and
        // errorNode //order yields both orders.
        assertEquals("WARNING: Order A2 <b>empty</b>", error.toString());
        assertEquals(2, error.getNodes().size());
        assertEquals(1, errors.size());
    }

    @Test
    public void runsAnOperatorHandedIn() throws Exception {
        ClxRules rules = rules("<rule id='four'><operator name='atLeast'><param name='item' value='4'/></operator></rule>"
            + "<rule id='five'><operator name='atLeast'><param name='item' value='5'/></operator></rule>");
        // The operator reads its first param: the name picks the element to count and the value
        // gives the minimum, so the four items meet 4 but not 5.
        ClxOperator atLeast = new ClxOperator() {
            public boolean execute(ClxExecutionContext cntx, List params) throws XdvValidationException {
                ClxOperatorParam min = (ClxOperatorParam) params.get(0);
                try {
                    XPathValue count = cntx.executeXPath(ENGINE.createExpression("count(//" + min.getName() + ")"));
                    return count.asNumber() >= Integer.parseInt(min.getValue());
                } catch (XPathException e) {
                    throw new XdvValidationException("count failed", e);
                }
            }
        };
        // Each operator call must be bound to an implementation before the rules run.
        for (Iterator i = rules.getOperatorCalls().iterator(); i.hasNext();) {
            ((ClxOperatorCallPostPrep) i.next()).postPrepare(atLeast);
        }
        List errors = deep(rules, ORDERS, ALL);
        assertEquals(1, errors.size());
        assertEquals("five", ((ClxValidationError) errors.get(0)).getRule().getId());
    }

    @Test
    public void evaluatesXPathOnItsOwn() throws Exception {
        XPathExecutionUnit unit = ENGINE.createExecutionUnit(parse("<r xmlns:p='urn:p'><item id='x'/><item id='y'/></r>"));
        assertEquals(2.0, unit.execute(ENGINE.createExpression("count(//item)")).asNumber(), 0);
        XPathValueNodeSet items = unit.executeSelect(ENGINE.createExpression("//item"));
        List values = items.getNodesAsValues();
        assertEquals(2, values.size());
        // Binds the second item's value, so $x/@id reads y.
        unit.getVariables().setVariable("x", (XPathValue) values.get(1));
        // The p prefix resolves through the declaration on the document element, so $p:v finds
        // this binding in urn:p.
        unit.getVariables().setVariable("v", "urn:p", ENGINE.createValueString("in p"));
        assertEquals("y", unit.execute(ENGINE.createExpression("$x/@id")).asString());
        assertEquals("in p", unit.execute(ENGINE.createExpression("$p:v")).asString());
        // A variable that holds a single node value still has node-set type.
        assertEquals("node-set", XPathUtil.getValueTypeName(unit.execute(ENGINE.createExpression("$x"))));
        try {
            // Compilation errors surface as an XPathException that carries the expression text.
            ENGINE.createExpression("//item[");
            throw new AssertionError("compiled");
        } catch (XPathException e) {
            assertEquals("//item[", e.getXPath());
        }
    }
}
