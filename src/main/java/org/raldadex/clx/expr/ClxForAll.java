package org.raldadex.clx.expr;

import java.util.ListIterator;

import org.raldadex.clx.exec.ClxExecutionContext;
import org.raldadex.clx.exec.ClxExecutionPoint;
import org.raldadex.common.XdvValidationException;
import org.raldadex.xpath.XPathExpression;
import org.raldadex.xpath.XPathValue;

/**
 * True when the body holds for every node of the set; the variable stays set to a failing node
 * after the run, for the error report.
 */
public class ClxForAll extends ClxFormulaQuantifier {

	public ClxForAll(String var, XPathExpression in, ClxFormula formula) {
		super(var, in, formula);
	}

	public String getName() {
		return "forall";
	}

	public boolean executeFormula(ClxExecutionContext cntx) throws XdvValidationException {
		return ! findNode(cntx, false);
	}

	/**
	 * Returns false at each failing node, going back to the same node while the body's point has
	 * more to try; finished once no node is left.
	 */
	public boolean executeFormula(ClxExecutionContext cntx, ClxExecutionPoint frame) throws XdvValidationException {
		ListIterator i = getExecutionState(cntx, frame);
		ClxExecutionPoint body = frame.getNext1();
		while (i.hasNext()) {
			boolean b = executeBody(cntx, (XPathValue) i.next(), body);
			if (body.isFinished()) {
				body.reset();
			} else {
				i.previous();
			}
			if (! b) {
				frame.setFinished(! i.hasNext());
				return false;
			}
		}
		frame.finish();
		return true;
	}
}
