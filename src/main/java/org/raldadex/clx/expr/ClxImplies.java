/*
 * Logical implication: false only when the first formula is true and the second false; a false
 * premise gives true without evaluating the second.
 */
package org.raldadex.clx.expr;

import org.raldadex.clx.exec.ClxExecutionContext;
import org.raldadex.clx.exec.ClxExecutionPoint;
import org.raldadex.common.XdvValidationException;

public class ClxImplies extends ClxFormulaBinaryOperator {
	
	public ClxImplies(ClxFormula formula1, ClxFormula formula2) {
		super(formula1, formula2);
	}
		
	public boolean executeFormula(ClxExecutionContext cntx) throws XdvValidationException {
		boolean b1 = getFormula1().executeFormula(cntx);
		if (b1) {
			return getFormula2().executeFormula(cntx);
		} else {
			return true;
		}
		
	}
	
	/**
	 * Resumable form, shaped like ClxAnd: a false premise sets the result to true, and the frame
	 * then finishes only if the premise's frame has, so a later call can resume the premise.
	 */
	public boolean executeFormula(ClxExecutionContext cntx, ClxExecutionPoint frame) throws XdvValidationException {
		State s = getExecutionState(frame);
		boolean b;
		
		if (frame.getNext1().isFinished()) {
			b = s.v1;
		} else {
			b = getFormula1().executeFormula(cntx, frame.getNext1());
			s.v1 = b;
		}
		if (b) {
			if (frame.getNext2().isFinished()) {
				b = s.v2;
			} else {
				b = getFormula2().executeFormula(cntx, frame.getNext2());
				s.v2 = b;
			}
			frame.setFinished();
		} else {
			frame.setFinished(frame.getNext1().isFinished());
			b = true;
		}		
		return b;
	}

	public String toString() {
		return "(" + getFormula1() + ") => (" + getFormula2() + ")";
	}
}
