/*
 * Logical equivalence of two formulas: true when both give the same result.
 */
package org.raldadex.clx.expr;

import org.raldadex.clx.exec.ClxExecutionContext;
import org.raldadex.clx.exec.ClxExecutionPoint;
import org.raldadex.common.XdvValidationException;

public class ClxIff extends ClxFormulaBinaryOperator {
	
	public ClxIff(ClxFormula formula1, ClxFormula formula2) {
		super(formula1, formula2);
	}
	
	/**
	 * Both sides are always evaluated because the result depends on each; there is no short
	 * circuit as in ClxAnd or ClxOr.
	 */
	public boolean executeFormula(ClxExecutionContext cntx) throws XdvValidationException {
		boolean b1 = getFormula1().executeFormula(cntx);
		boolean b2 = getFormula2().executeFormula(cntx);
		if (b1 == b2) 
			return true;
		else 
			return false;
	}	
	
	/**
	 * Resumable form: each side reuses its saved result once its frame is finished and otherwise
	 * runs again; this frame is marked finished after every call.
	 */
	public boolean executeFormula(ClxExecutionContext cntx, ClxExecutionPoint frame) throws XdvValidationException {
		State s = getExecutionState(frame);
		boolean b1, b2;
		
		if (frame.getNext1().isFinished()) {
			b1 = s.v1;
		} else {
			b1 = getFormula1().executeFormula(cntx, frame.getNext1());
			s.v1 = b1;
		}
		if (frame.getNext2().isFinished()) {
			b2 = s.v2;
		} else {
			b2 = getFormula2().executeFormula(cntx, frame.getNext2());
			s.v2 = b2;
		}
		frame.setFinished();
		if (b1 == b2) 
			return true;
		else 
			return false;
	}

	public String toString() {
		return "(" + getFormula1() + ") <=> (" + getFormula2() + ")";
	}
}
