/*
 * Logical conjunction of two formulas, short-circuiting on a false first operand in both plain and
 * resumable evaluation.
 */
package org.raldadex.clx.expr;

import org.raldadex.clx.exec.ClxExecutionContext;
import org.raldadex.clx.exec.ClxExecutionPoint;
import org.raldadex.common.XdvValidationException;

public class ClxAnd extends ClxFormulaBinaryOperator {
	
	public ClxAnd(ClxFormula formula1, ClxFormula formula2) {
		super(formula1, formula2);
	}	
	
	public boolean executeFormula(ClxExecutionContext cntx) throws XdvValidationException {
		boolean b = getFormula1().executeFormula(cntx);
		if (b) {
			return getFormula2().executeFormula(cntx); 
		} else {
			return false;
		}
	}
	
	/**
	 * Resumable form: a subformula whose frame is finished is not run again; its saved result is
	 * read instead. Formula 2 runs only when formula 1 is true; when formula 1 is false, this
	 * frame finishes only if formula 1's frame has, so a later call can resume it.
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
		}		
		return b;
	}

	public String toString() {
		return "(" + getFormula1() + ") && (" + getFormula2() + ")";
	}
}
