package org.raldadex.clx.expr;

import org.raldadex.clx.exec.ClxExecutionPoint;

/**
 * Base for the logical operators of two formulas. Deep runs keep the last result of each operand
 * in the frame's State.
 */
public abstract class ClxFormulaBinaryOperator implements ClxFormula {

	protected static class State {
		public boolean v1;
		public boolean v2;
	}

	private final ClxFormula formula1;
	private final ClxFormula formula2;

	public ClxFormulaBinaryOperator(ClxFormula formula1, ClxFormula formula2) {
		this.formula1 = formula1;
		this.formula2 = formula2;
	}

	public ClxFormula getFormula1() {
		return formula1;
	}

	public ClxFormula getFormula2() {
		return formula2;
	}

	/**
	 * The frame's State, made and stored on the first call.
	 */
	protected State getExecutionState(ClxExecutionPoint frame) {
		State s = (State) frame.getData();
		if (s == null) {
			s = new State();
			frame.setData(s);
		}
		return s;
	}
}
