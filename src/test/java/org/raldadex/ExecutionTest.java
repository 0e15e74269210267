/*
 * Exercises rule execution beyond a plain pass or fail. It covers deep execution that reports
 * every failing node through nested operators, the order in which value comparison picks booleans,
 * numbers and strings, the refusals around macro calls, and how report elements become error
 * messages. Rule sets come from Fixture's inline builders and run over its ORDERS document with
 * both error levels enabled.
 */
package org.raldadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.raldadex.Fixture.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.raldadex.clx.base.ClxValidationError;
import org.raldadex.clx.builder.ClxBuilderException;
import org.raldadex.clx.exec.ClxExecutionContext;
import org.raldadex.clx.expr.ClxMacro;
import org.raldadex.clx.expr.ClxMacroDefinitions;
import org.raldadex.clx.expr.ClxRules;
import org.raldadex.clx.extension.ClxExtMacroCallLazy;
import org.raldadex.clx.extension.ClxExtMacroCallPostPrep;
import org.raldadex.clx.operator.ClxValueUtil;
import org.raldadex.common.XdvValidationException;
import org.raldadex.xpath.XPathValue;

/** Deep execution, comparison, macro joining and error messages. */
public class ExecutionTest {

    /**
     * Wraps formula in a rule whose error message is the given report markup, runs it deeply over
     * ORDERS and returns the message strings, for example [b, d].
     */
    private static String deepMessages(String message, String formula) throws Exception {
        ClxRules rules = rules("<rule id='r'><report><r:errorReport><r:errorMessage>" + message
            + "</r:errorMessage></r:errorReport></report>" + formula + "</rule>");
        return messages(deep(rules, ORDERS, ALL)).toString();
    }

    @Test
    public void deepExecutionReportsEachFailingNodeThroughOperators() throws Exception {
        String sku = "<r:valueOf xpath='$i/@sku'/>";
        String id = "<r:valueOf xpath='$o/@id'/>";
        String allPositive = "<forall var='i' in='$o/item'><greater op1='$i/@qty' op2='0'/></forall>";
        // Items b and d have qty 0, so the not-equal fails for them; c with -1 passes, which gives
        // [b, d].
        assertEquals("[b, d]", deepMessages(sku,
            "<forall var='i' in='//item'><not><equal op1='$i/@qty' op2='0'/></not></forall>"));
        // Only order A1 meets the premise of the implication, so only its non-positive items b and
        // c are reported; A2 is skipped even though d has qty 0.
        assertEquals("[A1 b, A1 c]", deepMessages(id + " " + sku, "<forall var='o' in='//order'><implies>"
            + "<equal op1='$o/@id' op2=\"'A1'\"/>" + allPositive + "</implies></forall>"));
        // The or fails only when the id is not A2 and some item is non-positive, so A1 fails
        // through b and c while A2 passes by its first operand.
        assertEquals("[A1 b, A1 c]", deepMessages(id + " " + sku, "<forall var='o' in='//order'><or>"
            + "<equal op1='$o/@id' op2=\"'A2'\"/>" + allPositive + "</or></forall>"));
        // A1 passes exists through item a, but its forall fails on b and c with one message each;
        // A2 yields a single message.
        assertEquals("[A1, A1, A2]", deepMessages(id, "<forall var='o' in='//order'><and>"
            + "<exists var='i' in='$o/item'><greater op1='$i/@qty' op2='0'/></exists>"
            + "<forall var='j' in='$o/item'><greater op1='$j/@qty' op2='0'/></forall></and></forall>"));
    }

    @Test
    public void compareChoosesBooleansThenNumbersThenStrings() throws Exception {
        assertTrue(rules("<rule id='r'><forall var='o' in='//o'><less op1='$o/@min' op2='$o/@max'/></forall></rule>")
            .execute(context("<x><o min='9' max='10'/></x>"), ALL));
        // Two strings that both read as numbers compare numerically, so 9 comes before 10, unlike
        // text order.
        assertTrue(compare(ENGINE.createValueString("9"), ENGINE.createValueString("10")) < 0);
        assertTrue(compare(ENGINE.createValueString("B"), ENGINE.createValueString("A")) > 0);
        // 1x is NaN under XPath number(), so the pair does not compare equal.
        assertTrue(compare(ENGINE.createValueNumber(1), ENGINE.createValueString("1x")) != 0);
        // When one side is a boolean both sides become booleans; x is non-empty and therefore
        // true, so the pair is equal.
        assertEquals(0, compare(ENGINE.createValueBoolean(true), ENGINE.createValueString("x")));
        // 0 becomes false, which sorts before true.
        assertTrue(compare(ENGINE.createValueNumber(0), ENGINE.createValueBoolean(true)) < 0);
    }

    private static int compare(XPathValue v1, XPathValue v2) {
        return ClxValueUtil.compare(v1, v2);
    }

    @Test
    public void refusesMacroCallsThatDoNotMatch() throws Exception {
        ClxMacroDefinitions defs = builder().createMacroDefinitions(parse(UsageTest.POSITIVE_MACRO).getDocumentElement());
        ClxMacro positive = (ClxMacro) defs.getMacros().get("positive");
        ClxRules rules = rules("<rule id='r'><macroCall name='positive'><param name='m' value='1'/></macroCall></rule>");
        // The only macro call in the rule set; it names param m, while the definition declares n.
        ClxExtMacroCallPostPrep call = (ClxExtMacroCallPostPrep) rules.getMacroCalls().iterator().next();
        String[] expected = {
            "Macro positive called but not defined",
            "Parameters for call and definition are not equal for macro positive",
            "Macro call positive has not been prepared for execution",
            "Macro other not defined",
            "Macro positive already defined at /macros/macro[2]",
        };
        String[] got = new String[expected.length];
        try { call.postPrepare(null); } catch (ClxBuilderException e) { got[0] = e.getMessage(); }
        try { call.postPrepare(positive); } catch (ClxBuilderException e) { got[1] = e.getMessage(); }
        // Both postPrepare attempts were refused, so execution meets a call that is still
        // unprepared.
        try { rules.execute(context(ORDERS), ALL); } catch (XdvValidationException e) { got[2] = e.getMessage(); }
        ClxExecutionContext cntx = context(ORDERS);
        cntx.setMacros(defs.getMacros());
        // A lazy call looks its macro up by name in the context when it executes, so an unknown
        // name fails only at that point.
        try { new ClxExtMacroCallLazy("other", new HashMap()).executeFormula(cntx); } catch (XdvValidationException e) { got[3] = e.getMessage(); }
        String twice = UsageTest.POSITIVE_MACRO.replace("</macros>", "<macro name='positive'><output><equal op1='1' op2='1'/></output></macro></macros>");
        try { builder().createMacroDefinitions(parse(twice).getDocumentElement()); } catch (ClxBuilderException e) { got[4] = e.getMessage(); }
        // Comparing the whole lists shows which refusal did not happen, because its slot stays
        // null.
        assertEquals(Arrays.asList(expected), Arrays.asList(got));
    }

    @Test
    public void buildsErrorMessagesFromReports() throws Exception {
        // Runs of white space in the message, including the newline and tab, collapse to single
        // spaces, and the ends are trimmed around each inserted id.
        assertEquals("[Found A1 in order, Found A2 in order]", deepMessages(
            "\n   Found <r:valueOf xpath='$o/@id'/>\n  in \t order  \n", "<forall var='o' in='//order'><equal op1='1' op2='2'/></forall>"));
        // When the valueOf expression cannot be evaluated, the text of its error attribute is used
        // instead.
        assertEquals("[n/a]", deepMessages("<r:valueOf xpath='nosuch()' error='n/a'/>", "<equal op1='1' op2='2'/>"));
        // Rule plain keeps its mixed report text, markup included, as the message; rule nons has
        // unprefixed report elements and no message, so it gets the default text.
        ClxRules rules = rules("<rule id='plain'><report>Bad <i>order</i></report><equal op1='1' op2='2'/></rule>"
            + "<rule id='nons'><report><errorReport><errorLevel name='WARNING'/></errorReport></report><equal op1='1' op2='2'/></rule>");
        Object[] errors = deep(rules, ORDERS, ALL).toArray();
        assertEquals("ERROR: Bad <i>order</i>", errors[0].toString());
        assertEquals("WARNING: Rule nons violated", errors[1].toString());
        // The WARNING name maps to level 2, the second entry of ALL.
        assertEquals(2, ((ClxValidationError) errors[1]).getErrorLevel());
    }
}
