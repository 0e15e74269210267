package org.raldadex.clx.operator;

import java.util.List;

import org.raldadex.clx.exec.ClxExecutionContext;
import org.raldadex.common.XdvValidationException;

/** operator call whose operator is filled in after the build */
public class ClxOperatorCallPostPrep extends ClxOperatorCall
{
    /**
     * Stays null until postPrepare. Until then getOperator throws.
     */
    private ClxOperator operator = null;

    public ClxOperatorCallPostPrep(String name, List params) {
        super(name, params);
    }

    /** query if ready for execution */
    public boolean isReady() {
        return operator != null;
    }

    /**
     * fill in the operator
     *
     * @return the operator it replaces, or null
     */
    public ClxOperator postPrepare(ClxOperator operator) {
        ClxOperator old = this.operator;
        this.operator = operator;
        return old;
    }

    protected ClxOperator getOperator(ClxExecutionContext cntx) throws XdvValidationException {
        if (!isReady()) {
            throw new XdvValidationException("Operator call "
                + getName() + " has not been prepared for execution");
        }
        return operator;
    }
}
