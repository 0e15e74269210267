/*
 * A macro call whose body is a formula fixed at construction, so getOutput needs no lookup and
 * ignores the context; its name always reports as inline.
 */
package org.raldadex.clx.extension;

import java.util.Map;

import org.raldadex.clx.exec.ClxExecutionContext;
import org.raldadex.clx.expr.ClxFormula;

/** creates inline macros */
public class ClxExtMacroCallInline extends ClxExtMacroCall
{
    private final ClxFormula inlineFormula;

    public ClxExtMacroCallInline(ClxFormula formula, Map params) {
        super(params);
        inlineFormula = formula;
    }

    public String getMacroName() {
        return "inline";
    }

    protected ClxFormula getOutput(ClxExecutionContext cntx) {
        return inlineFormula;
    }


    public String toString() {
        return "macroCall:inline" + super.toString()
            + "{" + inlineFormula + "}";
    }
}
