package org.raldadex.clx.expr;

import org.raldadex.clx.exec.ClxExecutionContext;
import org.raldadex.clx.exec.ClxExecutionPoint;
import org.raldadex.common.XdvValidationException;
import org.raldadex.xpath.XPathExpression;

/**
 * True when the body holds for some node of the set; the variable stays set to the last node
 * tried.
 */
public class ClxExists extends ClxFormulaQuantifier {

	public ClxExists(String var, XPathExpression in, ClxFormula formula) {
		super(var, in, formula);
	}

	public String getName() {
		return "exists";
	}

	public boolean executeFormula(ClxExecutionContext cntx) throws XdvValidationException {
		return findNode(cntx, true);
	}

	/**
	 * One failure at most: the set either has a node that holds or it has not.
	 */
	public boolean executeFormula(ClxExecutionContext cntx, ClxExecutionPoint frame) throws XdvValidationException {
		frame.finish();
		return executeFormula(cntx);
	}
}
