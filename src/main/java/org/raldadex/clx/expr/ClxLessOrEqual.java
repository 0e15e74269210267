/*
 * Less-or-equal predicate: true when the compare result is zero or negative, so equal operand
 * values pass as well as a smaller first operand.
 */
package org.raldadex.clx.expr;

import org.raldadex.clx.exec.ClxExecutionContext;
import org.raldadex.common.XdvValidationException;
import org.raldadex.xpath.XPathExpression;

public class ClxLessOrEqual extends ClxFormulaBinaryPredicate {

	public ClxLessOrEqual(XPathExpression op1, XPathExpression op2) {
		super(op1, op2);
	}

	public boolean executeFormula(ClxExecutionContext cntx) throws XdvValidationException {
		if (compare(cntx) <= 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public String toString() {
		return getOp1() + "<=" + getOp2();
	}
}
