/*
 * Logical negation of a single formula, in both plain and resumable evaluation.
 */
package org.raldadex.clx.expr;

import org.raldadex.clx.exec.ClxExecutionContext;
import org.raldadex.clx.exec.ClxExecutionPoint;
import org.raldadex.common.XdvValidationException;

public class ClxNot implements ClxFormula {

	private final ClxFormula formula;
	
	public ClxNot(ClxFormula formula) {
		this.formula = formula;
	}

	public ClxFormula getFormula() {
		return formula;
	}

	public boolean executeFormula(ClxExecutionContext cntx) throws XdvValidationException {
		return ! getFormula().executeFormula(cntx);
	}
	
	public boolean executeFormula(ClxExecutionContext cntx, ClxExecutionPoint frame) throws XdvValidationException {
		// The inner formula runs under the frame's first child point, and this frame is marked
		// finished after each call whatever the child's state.
		boolean b = ! getFormula().executeFormula(cntx, frame.getNext1());
		frame.setFinished();
		return b;
	}	

	public String toString() {
		return "!(" + formula + ")";
	}
}
