package org.raldadex.clx.operator;

import java.util.List;

import org.raldadex.clx.exec.ClxExecutionContext;
import org.raldadex.clx.exec.ClxExecutionPoint;
import org.raldadex.clx.expr.ClxFormula;
import org.raldadex.common.XdvValidationException;

/**
 * Formula of an operator element: runs the named operator on the call's parameters.
 */
public abstract class ClxOperatorCall implements ClxFormula
{
    private final String name;
    /**
     * ClxOperatorParam list, in document order.
     */
    private final List params;

    public ClxOperatorCall(String name, List params) {
        this.name = name;
        this.params = params;
    }

    public String getName() {
        return name;
    }

    public List getParams() {
        return params;
    }

    /**
     * The operator to run for this call.
     */
    protected abstract ClxOperator getOperator(ClxExecutionContext cntx)
    throws XdvValidationException;

    public boolean executeFormula(ClxExecutionContext cntx) throws XdvValidationException {
        return getOperator(cntx).execute(cntx, params);
    }

    /** An operator has no alternatives to explore: finishes the frame, plain result. */
    public boolean executeFormula(ClxExecutionContext cntx, ClxExecutionPoint frame)
    throws XdvValidationException
    {
        frame.finish();
        return executeFormula(cntx);
    }

    public String toString() {
        return "operator:" + name + params;
    }
}
