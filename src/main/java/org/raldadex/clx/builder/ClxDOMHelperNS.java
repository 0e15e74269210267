package org.raldadex.clx.builder;

import org.w3c.dom.Node;

/**
 * Helper for a rule set in one namespace: only that namespace is accepted, and elements are known
 * by their local name, whatever prefix the document gives them.
 */
public class ClxDOMHelperNS extends ClxDOMHelper {

	private final String namespaceURI;

	static public ClxDOMHelperNS newInstance(String namespaceURI) {
		return new ClxDOMHelperNS(namespaceURI);
	}

	protected ClxDOMHelperNS(String namespaceURI) {
		this.namespaceURI = namespaceURI;
	}

	protected String getNS() {
		return namespaceURI;
	}

	public boolean isNS(String namespaceURI) {
		return this.namespaceURI.equals(namespaceURI);
	}

	public String getNodeName(Node node) {
		return node.getLocalName();
	}
}
