/*
 * Base for comparison predicates over two XPath expressions; each subclass maps the sign of
 * compare to a boolean. compare evaluates op1, then op2, and passes both values to
 * ClxValueUtil.compare.
 */
package org.raldadex.clx.expr;

import org.raldadex.clx.exec.ClxExecutionContext;
import org.raldadex.clx.exec.ClxExecutionPoint;
import org.raldadex.clx.operator.ClxValueUtil;
import org.raldadex.common.XdvValidationException;
import org.raldadex.xpath.XPathException;
import org.raldadex.xpath.XPathExpression;
import org.raldadex.xpath.XPathValue;

public abstract class ClxFormulaBinaryPredicate implements ClxFormula {

	private final XPathExpression op1;
	private final XPathExpression op2;
	
	public ClxFormulaBinaryPredicate(XPathExpression op1, XPathExpression op2) {
		this.op1 = op1;
		this.op2 = op2;
	}

	/**
	 * A predicate has no inner steps to resume, so the frame is finished at once and the plain
	 * result returned.
	 */
	public boolean executeFormula(ClxExecutionContext cntx, ClxExecutionPoint frame) throws XdvValidationException {
		frame.finish();
		return executeFormula(cntx);
	}	
	
	public XPathExpression getOp1() {
		return op1;
	}

	public XPathExpression getOp2() {
		return op2;
	}
	
	protected XPathValue executeXPath(XPathExpression xpath, ClxExecutionContext cntx) throws XdvValidationException {
		try {
			return cntx.executeXPath(xpath);
		} catch (XPathException e) {
			// Wraps the XPath failure with the expression text so the validation error names which
			// XPath failed.
			throw new XdvValidationException("Error while executing xpath " + xpath.asString(), e);
		} 
	}
	
	protected int compare(ClxExecutionContext cntx) throws XdvValidationException {
		return ClxValueUtil.compare(executeXPath(op1, cntx), executeXPath(op2, cntx));
	}
}
