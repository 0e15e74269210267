/*
 * Holds an ordered map of rules keyed by id, along with lists of macro URLs, variables and keys,
 * and runs the selected rules against an execution context. Each execution variant follows the
 * same steps. First it evaluates and declares every variable in the context. Then it runs the
 * rules whose report error level is in the given error set, in insertion order, calling
 * removeUndeclared after each rule. Finally it undeclares the variables. execute stops at the
 * first failing rule, executeSimple stops at the first returned error, and executeDeep runs every
 * selected rule and collects errors into a caller-supplied list.
 */
package org.raldadex.clx.expr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.raldadex.clx.base.ClxValidationError;
import org.raldadex.clx.exec.ClxExecutionContext;
import org.raldadex.common.XdvErrorLevelSet;
import org.raldadex.common.XdvValidationException;
import org.raldadex.xpath.XPathException;
import org.raldadex.xpath.XPathValue;

/**
 * Definition of a set of rules, together with variable and macro definitions
 *
 */
public class ClxRules {
    /**
     * These lists are kept as passed to the constructor and printed by toString; of them only
     * variables takes part in execution.
     */
    private final List macrosURL;
    private final List variables;
    private final List keys;
    /**
     * Rules are keyed by rule id. The LinkedHashMap keeps the order in which ids were first added,
     * and every execute variant runs the rules in that order.
     */
    private final Map rules;

    /**
     * These start as empty lists, so the getters return an empty collection rather than null until
     * a setter replaces them.
     */
    private Collection macroCalls = new ArrayList(0);
    private Collection operatorCalls = new ArrayList(0);

    public ClxRules(List macrosURL, List variables, List keys) {
        this.macrosURL = macrosURL;
        this.variables = variables;
        this.keys = keys;
        rules = new LinkedHashMap();
    }

    public List getKeys() {
    return keys;
    }

    public List getMacrosURL() {
    return macrosURL;
    }

    public List getVariables() {
        return variables;
    }

    public ClxRule getRule(String ruleId) {
        return (ClxRule)rules.get(ruleId);
    }

    public Collection getRules() {
        return rules.values();
    }

    public Set getRuleIds() {
        return rules.keySet();
    }

    /**
     * Replaces any rule with the same id and returns the one replaced, or null if there was none;
     * a replacement keeps the position of the id's first insertion.
     */
    public ClxRule addRule(ClxRule rule) {
        return (ClxRule)rules.put(rule.getId(), rule);
    }
    
    /**
     * Every rule is added even after a clash, and the method returns the last rule displaced. For
     * example, adding rules with ids x and y when both ids already exist returns the old y; null
     * means no id clashed.
     */
    public ClxRule addRuleAll(Collection ruleCol) {
        ClxRule duplicate = null;
        
        Iterator iterator = ruleCol.iterator();
        while (iterator.hasNext()) {
            ClxRule old = addRule((ClxRule)iterator.next());
            if (old != null) {
                duplicate = old;
            }
        }
        
        return duplicate;
    }

    public Collection getMacroCalls() {
        return macroCalls;
    }
    public void setMacroCalls(Collection macroCalls) {
        this.macroCalls = macroCalls;
    }
    public Collection getOperatorCalls() {
        return operatorCalls;
    }
    public void setOperatorCalls(Collection operatorCalls) {
        this.operatorCalls = operatorCalls;
    }


    /**
     * Evaluates each variable's XPath in list order and declares it in the context before the next
     * one is evaluated. A failing XPath aborts with the variable id in the message and leaves the
     * earlier variables declared.
     */
    private void setVariables(ClxExecutionContext cntx) throws XdvValidationException {
        Iterator iterator = variables.iterator();
        while (iterator.hasNext()) {
            ClxVariable var = (ClxVariable)iterator.next();
            
            XPathValue value;
            try {
                value = cntx.executeXPath(var.getXpath());
            } catch (XPathException e) {
                throw new XdvValidationException("Unable to evaluate variable "
                    + var.getId(), e);
            }
            
            cntx.declareVariable(var.getId());
            cntx.setVariable(var.getId(), value);
        }
    }
    /**
     * Undeclares by id each variable that setVariables declared; it is called at the end of each
     * execute variant.
     */
    private void removeVariables(ClxExecutionContext cntx) throws XdvValidationException {
        Iterator iterator = variables.iterator();
        while (iterator.hasNext()) {
            ClxVariable var = (ClxVariable)iterator.next();

            cntx.undeclareVariable(var.getId());
        }
    }

    //
    // execution
    //


    /**
     * evaluate all rules
     * 
     * @param cntx execution context for current document
     * @param errorSet rules to be executed
     * 
     * @return true if all error rules validate successfully
     * 
     * @throws XdvValidationException processing error
     */
    public boolean execute(ClxExecutionContext cntx, XdvErrorLevelSet errorSet)
    throws XdvValidationException
    {
        boolean valid = true;
        
        setVariables(cntx);
        
        // Example: rules r1 (level 1), r2 (level 2) and r3 (level 1) with an error set holding
        // only level 1. r2 is skipped, and if r1 fails the loop ends before r3 and false is
        // returned.
        Iterator iterator = rules.values().iterator();
        while (iterator.hasNext() && valid) {
            ClxRule rule = (ClxRule)iterator.next();
            
            // Rules whose report level is not in the set do not run and leave the result
            // unchanged.
            if (errorSet.contains(rule.getReport().getErrorLevel())) {
                valid = rule.execute(cntx);
            }

            // This is called after every rule, including skipped ones, before the next rule is
            // taken.
            cntx.removeUndeclared();
        }

        removeVariables(cntx);

        return valid;
    }


    /**
     * evaluate all rules, stop at first failure
     * 
     * @param cntx execution context for current document
     * @param errorSet rules to be executed
     * 
     * @return null or first (and only) validation error, after which execution has stopped
     * 
     * @throws XdvValidationException processing error
     */
    public ClxValidationError executeSimple(ClxExecutionContext cntx, XdvErrorLevelSet errorSet)
    throws XdvValidationException
    {
        ClxValidationError error = null;
        
        setVariables(cntx);
        
        Iterator iterator = rules.values().iterator();
        // The loop stops at the first rule that returns a non-null error, and that error is the
        // one returned.
        while (iterator.hasNext() && error == null) {
            ClxRule rule = (ClxRule)iterator.next();
            
            if (errorSet.contains(rule.getReport().getErrorLevel())) {
                error = rule.executeSimple(cntx);
            }

            cntx.removeUndeclared();
        }

        removeVariables(cntx);

        return error;
    }


    /**
     * execute all rules
     * 
     * @param cntx execution context for current document
     * @param errorSet rules to be executed
     * @param errors list of errors, to which found errors are added
     * 
     * @throws XdvValidationException processing error
     */
    public void executeDeep(ClxExecutionContext cntx, List errors, XdvErrorLevelSet errorSet)
    throws XdvValidationException
    {
        setVariables(cntx);
        
        Iterator iterator = rules.values().iterator();
        // There is no early exit: every selected rule runs and adds what it finds to errors.
        while (iterator.hasNext()) {
            ClxRule rule = (ClxRule)iterator.next();
            
            if (errorSet.contains(rule.getReport().getErrorLevel())) {
                rule.executeDeep(cntx, errors);
            }

            cntx.removeUndeclared();
        }

        removeVariables(cntx);
    }


    //
    // toString
    //
    
    private void printList(Collection list, StringBuffer out) {
        // Joins items with single spaces and no trailing separator; an empty collection appends
        // nothing.
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            out.append(iterator.next());
            if (iterator.hasNext()) {
                out.append(" ");
            }
        }
    }
    
    /**
     * Produces {{macros} {variables} {keys} {rules}}; for example, one macro URL m and no other
     * entries gives {{m} {} {} {}}.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("{{");
        printList(macrosURL, sb);
        sb.append("} {");
        printList(variables, sb);
        sb.append("} {");
        printList(keys, sb);
        sb.append("} {");
        printList(rules.values(), sb);
        sb.append("}}");

        return sb.toString();
    }
}
