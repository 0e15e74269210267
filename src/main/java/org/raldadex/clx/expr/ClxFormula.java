package org.raldadex.clx.expr;

import org.raldadex.clx.exec.ClxExecutionContext;
import org.raldadex.clx.exec.ClxExecutionPoint;
import org.raldadex.common.XdvValidationException;

/**
 * A formula of a rule. The plain run gives its truth; the deep run takes a frame that keeps its
 * progress, so it can be run again to find the next failure.
 */
public interface ClxFormula {

	public boolean executeFormula(ClxExecutionContext cntx) throws XdvValidationException;

	public boolean executeFormula(ClxExecutionContext cntx, ClxExecutionPoint frame) throws XdvValidationException;
}
