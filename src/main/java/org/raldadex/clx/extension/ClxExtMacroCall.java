/*
 * Runs a macro body as a formula with its parameters bound as variables. Each parameter maps a
 * name to an XPath expression. executeFormula evaluates all of them while the caller's variable
 * context is current, then switches to a fresh variable context and declares the values there. It
 * runs the body that the subclass returns from getOutput, undeclares the names and finally
 * restores the caller's context. Subclasses decide where the body comes from, and the second
 * overload does the same work against an execution point, then marks it finished.
 */
package org.raldadex.clx.extension;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.raldadex.clx.exec.ClxExecutionContext;
import org.raldadex.clx.exec.ClxExecutionPoint;
import org.raldadex.clx.exec.ClxVariableContext;
import org.raldadex.clx.expr.ClxFormula;
import org.raldadex.common.XdvValidationException;
import org.raldadex.xpath.XPathException;
import org.raldadex.xpath.XPathExpression;
import org.raldadex.xpath.XPathValue;

/**
 * Abstract base class of macro extensions
 *
 */
public abstract class ClxExtMacroCall implements ClxFormula
{
    /**
     * Maps each parameter name (a String) to an XPathExpression; the same key set drives
     * evaluation, declaration, removal and toString.
     */
    protected final Map params;

    public ClxExtMacroCall(Map params) {
        this.params = params;
    }

    public abstract String getMacroName();

    /**
     * Get the macro body to be executed for this call
     *
     * @param cntx current execution context
     */
    protected abstract ClxFormula getOutput(ClxExecutionContext cntx)
    throws XdvValidationException;


    public Map getParamMap() {
        return params;
    }
    public Set getParams() {
        return params.keySet();
    }


    //
    // Macro execution context
    //


    private Map evaluateParams(ClxExecutionContext cntx) throws XdvValidationException {
        // Runs before any context switch, so the expressions are evaluated in the caller's
        // variable context; a failing expression aborts with the parameter name in the message.
        Map result = new HashMap();
        Iterator iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            String name = (String)entry.getKey();
            XPathExpression xpath = (XPathExpression)entry.getValue();
            XPathValue value;
            
            try {
                value = cntx.executeXPath(xpath);
            } catch (XPathException e) {
                throw new XdvValidationException("Unable to evaluate macro parameter "
                    + name, e);
            }
            result.put(name, value);
        }
        return result;
    }
    /**
     * Declares and then sets each value in whatever variable context is current, which
     * executeFormula has just replaced with a new one.
     */
    private void addParamsToContext(Map evaluatedParams, ClxExecutionContext cntx) 
    throws XdvValidationException 
    {
        Iterator iterator = evaluatedParams.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String name = (String)entry.getKey();
            XPathValue value = (XPathValue)entry.getValue();
            cntx.declareVariable(name);
            cntx.setVariable(name, value);
        }
    }
    /**
     * Undeclares by the call's parameter names, the same keys evaluateParams used, so every
     * declared name is removed.
     */
    private void removeParamsFromContext(ClxExecutionContext cntx) throws XdvValidationException {
        Iterator iterator = params.keySet().iterator();
        while (iterator.hasNext()) {
            String name = (String)iterator.next();
            cntx.undeclareVariable(name);
        }
    }


    //
    // execution
    //


    /**
     * evaluate macro:
     *  - evaluate parameter expressions from current context
     *  - create and switch to new variable context
     *  - add parameters as locals in variable context
     *  - evaluate output
     *  - switch back to old context
     *
     * @param cntx current execution context
     *
     * @return result of output expression
     *
     * @throws XdvValidationException processing error
     */
    public boolean executeFormula(ClxExecutionContext cntx)
    throws XdvValidationException
    {
        // evaluate parameter expressions
        Map evaluated = evaluateParams(cntx);

        // switch variable context and execute
        boolean result;
        // Keeps the caller's variable context so that the finally block can reinstate it even when
        // parameter setup or the body throws.
        ClxVariableContext oldVarCntx = cntx.setNewVariableContext();
        try {
            addParamsToContext(evaluated, cntx);
            evaluated = null;
            result = getOutput(cntx).executeFormula(cntx);
            removeParamsFromContext(cntx);
        } finally {
            cntx.setNewVariableContext(oldVarCntx);
        }
        
        return result;
    }


    /** see executeFormula(cntx) */
    public boolean executeFormula(ClxExecutionContext cntx, ClxExecutionPoint frame)
    throws XdvValidationException 
    {
        Map evaluated = evaluateParams(cntx);
        
        // switch variable context and execute
        boolean result;
        ClxVariableContext oldVarCntx = cntx.setNewVariableContext();
        try {
            addParamsToContext(evaluated, cntx);
            evaluated = null;
            result = getOutput(cntx).executeFormula(cntx, frame.getNext1()); // on first element of outputstack
            removeParamsFromContext(cntx);
        } finally {
            cntx.setNewVariableContext(oldVarCntx);
        }

        // This is reached only after the body returns normally; an exception leaves the frame
        // unfinished.
        frame.setFinished();
        return result;
    }


    //
    // toString
    //


    public String toString() {
        // Lists parameter names in the map's key order without their values; for example, names a
        // and b give (a, b).
        StringBuffer sb = new StringBuffer();
        sb.append("(");
        Iterator iterator = params.keySet().iterator();
        while (iterator.hasNext()) {
            sb.append(iterator.next());
            if (iterator.hasNext()) {
                sb.append(", ");
            }
        }
        sb.append(")");
        
        return sb.toString();
    }
}
