package org.raldadex.clx.expr;

import org.raldadex.xpath.XPathExpression;

/**
 * A key definition of a rule set: the nodes it matches and the value it uses.
 */
public class ClxKey {

	private final String name;
	private final XPathExpression match;
	private final XPathExpression use;

	public ClxKey(String name, XPathExpression match, XPathExpression use) {
		this.name = name;
		this.match = match;
		this.use = use;
	}

	public String getName() {
		return name;
	}

	public XPathExpression getMatch() {
		return match;
	}

	public XPathExpression getUse() {
		return use;
	}

	public String toString() {
		return name;
	}
}
