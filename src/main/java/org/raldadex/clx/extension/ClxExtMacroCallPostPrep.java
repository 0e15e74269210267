/*
 * A macro call whose body is bound before execution by postPrepare with the matching macro
 * definition. getOutput then returns that stored body without consulting the context, and
 * execution before a successful postPrepare fails.
 */
package org.raldadex.clx.extension;

import java.util.Map;

import org.raldadex.clx.builder.ClxBuilderException;
import org.raldadex.clx.exec.ClxExecutionContext;
import org.raldadex.clx.expr.ClxFormula;
import org.raldadex.clx.expr.ClxMacro;
import org.raldadex.common.XdvValidationException;

/** creates and postPrepares lazy macros */
public class ClxExtMacroCallPostPrep extends ClxExtMacroCall
{
    private final String macroName;
    /**
     * Stays null until postPrepare stores a body; isReady and getOutput test it.
     */
    private ClxFormula output = null;


    public ClxExtMacroCallPostPrep(String name, Map params) {
        super(params);
        macroName = name;
    }

    public String getMacroName() {
        return macroName;
    }


    /** query if ready for execution */
    public boolean isReady() {
        if (output != null) {
            return true;
        }

        return false;
    }


    /**
     * fill in output
     * 
     * @param macroDefinition definition of this macro added to current ruleset
     * @return old output expression, or null
     */
    public ClxFormula postPrepare(ClxMacro macroDefinition) throws ClxBuilderException {
        // A null definition means the called name has no definition, which is reported as a build
        // error.
        if (macroDefinition == null) {
            throw new ClxBuilderException("Macro "
                + getMacroName() + " called but not defined");
        }
        assert macroDefinition != null;

        // Compares parameter names as sets, independent of order: a call with a and b matches a
        // definition with b and a, but not one with only a.
        if (!(getParams().equals(macroDefinition.getParams()))) {
            throw new ClxBuilderException("Parameters for call and definition are not equal for macro "
                + getMacroName());
        }

        // Calling postPrepare again rebinds the body and returns the previous one.
        ClxFormula old = output;
        output = macroDefinition.getOutput();
        
        return old;
    }


    protected ClxFormula getOutput(ClxExecutionContext cntx) throws XdvValidationException {
        if (!isReady()) {
            throw new XdvValidationException("Macro call "
                + macroName + " has not been prepared for execution");
        }
        
        return output;
    }


    public String toString() {
        return "macroCall:postPrepare(" + macroName + ")" + super.toString()
            + "{" + output + "}";
    }
}
