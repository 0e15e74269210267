package org.raldadex.clx.operator;

import java.util.List;

import org.raldadex.clx.exec.ClxExecutionContext;
import org.raldadex.common.XdvValidationException;

/**
 * A check written in Java, handed in by the library's caller and joined to the rule set's
 * operator calls with ClxOperatorCallPostPrep.postPrepare.
 */
public interface ClxOperator {

    /**
     * @param params the call's ClxOperatorParam list, with raw string values
     */
    public boolean execute(ClxExecutionContext cntx, List params) throws XdvValidationException;
}
