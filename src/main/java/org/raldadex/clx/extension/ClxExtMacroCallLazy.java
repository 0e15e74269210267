/*
 * A macro call that finds its body by name in the execution context each time getOutput runs, so
 * the definition is looked up at execution time rather than when the call is built. It fails if no
 * macro has that name, or if the definition's parameters do not equal the call's parameter names.
 */
package org.raldadex.clx.extension;

import java.util.Map;

import org.raldadex.clx.exec.ClxExecutionContext;
import org.raldadex.clx.expr.ClxFormula;
import org.raldadex.clx.expr.ClxMacro;
import org.raldadex.common.XdvValidationException;

/** lazy macro call is lazily evaluated at execution time */
public class ClxExtMacroCallLazy extends ClxExtMacroCall
{
    private final String macroName;

    public ClxExtMacroCallLazy(String name, Map params) {
        super(params);
        macroName = name;
    }
    
    public String getMacroName() {
        return macroName;
    }

    protected ClxFormula getOutput(ClxExecutionContext cntx) throws XdvValidationException {
        ClxMacro macro = cntx.getMacro(macroName);
        
        if (macro == null) {
            throw new XdvValidationException("Macro "
                + macroName + " not defined");
        }
        if (!macro.getParams().equals(params.keySet())) {
            throw new XdvValidationException("Parameter list for call and definition doesn't match for macro "
                + macroName);
        }

        return macro.getOutput();
    }


    public String toString() {
        return "macroCall:lazy(" + macroName + ")" + super.toString();
    }
}
