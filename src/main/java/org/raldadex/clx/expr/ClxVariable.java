package org.raldadex.clx.expr;

import org.raldadex.xpath.XPathExpression;

/**
 * A global variable of a rule set, evaluated once per run before the rules.
 */
public class ClxVariable {

	private final String id;
	private final XPathExpression xpath;

	public ClxVariable(String id, XPathExpression xpath) {
		this.id = id;
		this.xpath = xpath;
	}

	public String getId() {
		return id;
	}

	public XPathExpression getXpath() {
		return xpath;
	}

	public String toString() {
		return id;
	}
}
