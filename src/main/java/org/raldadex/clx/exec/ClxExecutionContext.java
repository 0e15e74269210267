/*
 * Holds what a running CLX formula needs: an XPath execution unit bound to one document, macros by
 * name, and the names declared in the current scope. Values live in the unit's variable map, while
 * declared tracks which names are in scope; setNewVariableContext swaps both together and returns
 * the previous pair so the caller can restore it.
 */
package org.raldadex.clx.exec;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.raldadex.clx.expr.ClxMacro;
import org.raldadex.common.XdvValidationException;
import org.raldadex.xpath.XPathEngine;
import org.raldadex.xpath.XPathException;
import org.raldadex.xpath.XPathExecutionUnit;
import org.raldadex.xpath.XPathExpression;
import org.raldadex.xpath.XPathValue;
import org.raldadex.xpath.XPathValueNodeSet;

public class ClxExecutionContext {

	protected XPathExecutionUnit executionUnit;
	/**
	 * Replaced wholesale by setMacros, not merged; getMacro gives null for an unknown name.
	 */
	protected Map macros = new HashMap();
	protected Set declared = new HashSet();
	
	public ClxExecutionContext(XPathEngine xpathEngine, Object documentNative) {
		executionUnit = xpathEngine.createExecutionUnit(documentNative);
	}

	public XPathEngine getXPathEngine() {
		return executionUnit.getEngine();
	}
	
	public void setMacros(Map macros) {
		this.macros = macros;
	}
	
	public ClxMacro getMacro(String name) {
		return (ClxMacro)macros.get(name);
	}	
	
	/**
	 * Saves the current variables and declared names, then installs a fresh map from the engine
	 * and an empty set; pass the returned context to the other overload to restore them.
	 */
	public ClxVariableContext setNewVariableContext() {
		ClxVariableContext old = new ClxVariableContext(executionUnit.getVariables(), declared);
		executionUnit.setVariables(executionUnit.getEngine().createVariableMap());
		declared = new HashSet();
		return old;
	}
	
	public ClxVariableContext setNewVariableContext(ClxVariableContext newVarContext) {
		ClxVariableContext old = new ClxVariableContext(executionUnit.getVariables(), declared);
		executionUnit.setVariables(newVarContext.getVariables());
		declared = newVarContext.getDeclared();
		return old;
	}	
	
	/**
	 * A name can be declared once per scope; a second declaration throws until undeclareVariable
	 * removes it.
	 */
	public void declareVariable(String name) throws XdvValidationException {
		if (declared.contains(name)) {
			throw new XdvValidationException("Variable " + name + " already declared");
		}
		declared.add(name);
	}

	public void setVariable(String name, XPathValue value) {
		executionUnit.getVariables().setVariable(name, value);
	}

	public void undeclareVariable(String name) throws XdvValidationException {
		if (! declared.remove(name)) {
			throw new XdvValidationException("Variable " + name + " is not declared");
		}
	}

	/**
	 * Loops over a copy of the names so removing entries from the variable map does not disturb
	 * the iteration; declared names keep their values.
	 */
	public void removeUndeclared() {
		Collection names = new ArrayList(executionUnit.getVariables().getNames());
		for (Iterator i = names.iterator(); i.hasNext();) {
			String name = (String) i.next();
			if (! declared.contains(name)) executionUnit.getVariables().removeVariable(name);
		}
	}
	
	public XPathValue executeXPath(XPathExpression xpathExpression) throws XPathException {
		return executionUnit.execute(xpathExpression);
	}
	
	public XPathValueNodeSet executeXPathSelect(XPathExpression xpathExpression) throws XPathException {
		return executionUnit.executeSelect(xpathExpression);
	}
}
