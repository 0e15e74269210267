/*
 * A formula that always holds and has nothing left to try in a deep run.
 */
package org.raldadex.clx.expr;

import org.raldadex.clx.exec.ClxExecutionContext;
import org.raldadex.clx.exec.ClxExecutionPoint;

/**
 * Always true; the body of an empty quantifier.
 */
public class ClxFormulaTrue implements ClxFormula {

	public boolean executeFormula(ClxExecutionContext cntx) {
		return true;
	}

	public boolean executeFormula(ClxExecutionContext cntx, ClxExecutionPoint frame) {
		// A finished frame makes ClxForAll reset it and move to the next node rather than retry
		// this one.
		frame.finish();
		return true;
	}

	public String toString() {
		return "true";
	}
}
