/*
 * Checks that ClxDOMBuilder refuses malformed rule sets with messages that end in the path of the
 * offending node. The quantifier tests show that a variable is visible only inside its own forall
 * or exists. It cannot reuse the name of an enclosing quantifier or a global variable, and it is
 * not seen by sibling formulas or by other rules. Report text in the same rule may still refer to
 * it. A table of bad inputs pairs each one with its expected message, and a namespace-bound
 * builder is shown refusing children that have no namespace.
 */
package org.raldadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.raldadex.Fixture.*;

import org.junit.Test;
import org.raldadex.clx.builder.ClxBuilderException;
import org.raldadex.clx.builder.ClxDOMBuilder;
import org.raldadex.clx.builder.ClxDOMHelperNS;

/** Scoping and refusals of ClxDOMBuilder. */
public class BuilderTest {

    /**
     * A report whose message reads $o, so it can be paired with rules that do or do not bind o.
     */
    static final String VALUE_OF_O = "<report><r:errorReport><r:errorMessage><r:valueOf xpath='$o/@id'/>"
        + "</r:errorMessage></r:errorReport></report>";

    @Test
    public void scopesQuantifierVariables() throws Exception {
        assertEquals("Variables [o] are used in xpath but have not been declared, xpath: $o/order at /rules/rule/forall",
            builderError("<rule id='r'><forall var='o' in='$o/order'/></rule>"));
        assertEquals("Variable o already in use at /rules/rule/forall/exists",
            builderError("<rule id='r'><forall var='o' in='//order'><exists var='o' in='item'/></forall></rule>"));
        assertEquals("Variable v already in use at /rules/rule/forall",
            builderError("<variable id='v' xpath='1'/><rule id='r'><forall var='v' in='//order'/></rule>"));
        assertTrue(builderError("<rule id='r'><and><forall var='o' in='//order'/><equal op1='$o' op2='1'/></and></rule>")
            .startsWith("Variables [o]"));
        // Sibling quantifiers may reuse a name because each scope ends with its own element.
        rules("<rule id='r'><and><forall var='o' in='//order'/><forall var='o' in='//order'/></and></rule>");
        rules("<rule id='r'>" + VALUE_OF_O + "<forall var='o' in='//order'/></rule>");
        // The same report fails in r2 because o is bound only inside r1.
        assertTrue(builderError("<rule id='r1'><forall var='o' in='//order'/></rule><rule id='r2'>" + VALUE_OF_O
            + "<equal op1='1' op2='1'/></rule>").startsWith("Variables [o]"));
    }

    @Test
    public void refusesBadRuleSetsNamingThePlace() throws Exception {
        String ok = "<equal op1='1' op2='1'/>";
        String[][] cases = {
            {"<rule id='r'>" + ok + "</rule><rule id='r'>" + ok + "</rule>", "Rule r already defined at /rules"},
            {"<rule id='r'><equal op1='1' op2=' '/></rule>", "Attribute op2 is missing or empty at /rules/rule/equal/@op2"},
            {"<rule id='r'><between op1='1' op2='2'/></rule>", "Unknown formula between at /rules/rule/between"},
            {"<rule id='r'><equal op1='1' op2='(('/></rule>", "Unable to compile xpath (( at /rules/rule/equal"},
            {"<rule id='r'><and>" + ok + "</and></rule>", "Exacly two children required at /rules/rule/and"},
            {"<rule id='r'><x:not xmlns:x='urn:x'>" + ok + "</x:not></rule>", "Invalid namespace - urn:x, only null is accepted at /rules/rule/x:not"},
            {"<rule id='r'><report><r:errorReport><r:errorLevel name='FATAL'/></r:errorReport></report>" + ok + "</rule>",
                "FATAL is not a valid error-level name at /rules/rule/report/r:errorReport/r:errorLevel"},
            {"<key name='k' match='//order' use='@id'/>", "At least on rule is required at /rules"},
        };
        for (int i = 0; i < cases.length; i++) {
            assertEquals(cases[i][1], builderError(cases[i][0]));
        }
        ClxDOMBuilder builder = new ClxDOMBuilder(ENGINE, ClxDOMHelperNS.newInstance("urn:rules"));
        try {
            // The root is in urn:rules but the rule element has no namespace, so the builder
            // refuses that child.
            builder.createRules(parse("<c:rules xmlns:c='urn:rules'><rule id='r'>" + ok + "</rule></c:rules>").getDocumentElement());
            throw new AssertionError("compiled");
        } catch (ClxBuilderException e) {
            assertEquals("Invalid namespace - null, only urn:rules is accepted at /c:rules/rule", e.getMessage());
        }
    }
}
