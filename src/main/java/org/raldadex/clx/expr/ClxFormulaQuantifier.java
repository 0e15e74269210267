/*
 * Base for quantified formulas that bind a variable to each node an XPath expression selects and
 * evaluate a body formula with it. Plain mode walks the nodes through findNode; resumable mode
 * keeps a list iterator in the frame's data so a later call continues where an earlier one
 * stopped. Subclasses supply getName for toString and error messages.
 */
package org.raldadex.clx.expr;

import java.util.Iterator;
import java.util.ListIterator;

import org.raldadex.clx.exec.ClxExecutionContext;
import org.raldadex.clx.exec.ClxExecutionPoint;
import org.raldadex.common.XdvValidationException;
import org.raldadex.xpath.XPathException;
import org.raldadex.xpath.XPathExpression;
import org.raldadex.xpath.XPathValue;
import org.raldadex.xpath.XPathValueNodeSet;

public abstract class ClxFormulaQuantifier implements ClxFormula {

	private final String var;
	private final XPathExpression in;
	private final ClxFormula formula;
	
	public ClxFormulaQuantifier(String var, XPathExpression in, ClxFormula formula) {
		this.var = var;
		this.in = in;
		this.formula = formula;
	}

	public abstract String getName();
	
	public XPathExpression getIn() {
		return in;
	}

	public String getVar() {
		return var;
	}
	
	public ClxFormula getFormula() {
		return formula;
	}
	
	/**
	 * The node set is selected only on the first call for a frame; later calls get the same
	 * iterator, positioned after the nodes already consumed.
	 */
	protected ListIterator getExecutionState(ClxExecutionContext cntx, ClxExecutionPoint frame) throws XdvValidationException {
		ListIterator iter = (ListIterator) frame.getData();
		if (iter == null) {
			iter = getInNodeSet(cntx).getNodesAsValues().listIterator();
			frame.setData(iter);
		}
		return iter;
	}
	
	/**
	 * Runs the body with the variable declared and set to the value, plainly when frame is null.
	 * The value stays set afterwards.
	 */
	protected boolean executeBody(ClxExecutionContext cntx, XPathValue value, ClxExecutionPoint frame) throws XdvValidationException {
		// declareVariable throws if the name is already in scope, so a body reusing an enclosing
		// quantifier's variable name fails here; undeclaring afterwards lets the next node bind
		// under the same name.
		cntx.declareVariable(getVar());
		cntx.setVariable(getVar(), value);
		boolean b = frame == null ? getFormula().executeFormula(cntx) : getFormula().executeFormula(cntx, frame);
		cntx.undeclareVariable(getVar());
		return b;
	}

	/**
	 * True at the first node whose body gives the result; the variable stays set to that node.
	 */
	protected boolean findNode(ClxExecutionContext cntx, boolean result) throws XdvValidationException {
		// Stops at the first match, so later nodes are never evaluated; an empty node set gives
		// false.
		Iterator i = getInNodeSet(cntx).getNodesAsValues().iterator();
		while (i.hasNext()) {
			if (executeBody(cntx, (XPathValue) i.next(), null) == result) {
				return true;
			}
		}
		return false;
	}

	protected XPathValueNodeSet getInNodeSet(ClxExecutionContext cntx) throws XdvValidationException {
		try {
			return cntx.executeXPathSelect(getIn());
		} catch (XPathException e) {
			throw new XdvValidationException("Error while executing xpath for quantifier (" + getName() + " $" + getVar() + " in " + getIn().asString() + ")", e);
		}
	}
	
	public String toString() {
		return getName() + " $" + getVar() + " in " +  getIn().asString() + " (" + getFormula() + ")";  
	}
}
