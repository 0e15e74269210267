package org.raldadex.clx.expr;

import java.util.List;

import org.raldadex.clx.exec.ClxExecutionContext;
import org.raldadex.common.XdvValidationException;
import org.raldadex.xpath.XPathEngine;
import org.raldadex.xpath.XPathExpression;
import org.raldadex.xpath.XPathValue;
import org.raldadex.xpath.XPathValueNodeSet;

/**
 * True when both operands give node sets of the same nodes in the same order; false when either
 * is not a node set.
 */
public class ClxSame extends ClxFormulaBinaryPredicate {

	public ClxSame(XPathExpression op1, XPathExpression op2) {
		super(op1, op2);
	}

	public boolean executeFormula(ClxExecutionContext cntx) throws XdvValidationException {
		XPathValue v1 = executeXPath(getOp1(), cntx);
		XPathValue v2 = executeXPath(getOp2(), cntx);
		// type 4 is a node set
		if (v1.getType() != 4 || v2.getType() != 4) {
			return false;
		}
		List nodes1 = ((XPathValueNodeSet) v1).getNodes();
		List nodes2 = ((XPathValueNodeSet) v2).getNodes();
		if (nodes1.size() != nodes2.size()) {
			return false;
		}
		XPathEngine engine = cntx.getXPathEngine();
		for (int i = 0; i < nodes1.size(); i++) {
			if (! engine.isSameNode(nodes1.get(i), nodes2.get(i))) {
				return false;
			}
		}
		return true;
	}

	public String toString() {
		return getOp1() + "==" + getOp2();
	}
}
