package org.raldadex.clx.exec;

import java.util.Set;

import org.raldadex.xpath.XPathVariableMap;

/**
 * One variable scope: the values and the names declared in it.
 */
public class ClxVariableContext {

	private final XPathVariableMap variables;
	private final Set declared;

	public ClxVariableContext(XPathVariableMap variables, Set declared) {
		this.variables = variables;
		this.declared = declared;
	}

	public XPathVariableMap getVariables() {
		return variables;
	}

	public Set getDeclared() {
		return declared;
	}
}
