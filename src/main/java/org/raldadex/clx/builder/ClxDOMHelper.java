/*
 * Reads CLX builder input from a DOM tree by filtering an element's direct children by namespace
 * and tag name, and by reading attributes. Acceptance goes through isNS, which here accepts only
 * an empty namespace; getNS names the accepted namespace in error messages. A subclass can replace
 * both, which is why the constructor is protected. Failures raise ClxBuilderException with a path
 * to the node.
 */
package org.raldadex.clx.builder;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.raldadex.common.UtilDOM;

public class ClxDOMHelper {

	/**
	 * Shared instance returned by newInstance; the class has no instance fields, so one object
	 * serves every caller.
	 */
	private final static ClxDOMHelper SINGLETON = new ClxDOMHelper();

	static public ClxDOMHelper newInstance() {
		return SINGLETON;
	}
	
	protected ClxDOMHelper() {
	}
	
	protected String getNS() {
		return null;
	}
	
	public boolean isNS(String namespaceURI) {
		return UtilDOM.isEmptyNS(namespaceURI);
	}
	
	public String getNodeName(Node node) {
		return node.getNodeName();
	}
	
	/**
	 * Matches come back in document order; children with another namespace or name are skipped
	 * silently, so an empty list means no match rather than an error.
	 */
	public List getChildren(Element root, String tagName) {	
		NodeList nl = root.getChildNodes();
		int size = nl.getLength();
		List result = new ArrayList();
		for (int i = 0; i < size; i++) {
			Node n = nl.item(i);
			
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				if (isNS(n.getNamespaceURI())) {
					if (tagName.equals(getNodeName(n))) {
						result.add(n);
					}
				}
			}
		}
		return result;		
	}
	
	/**
	 * Any element outside the accepted namespace aborts the whole read; comments are skipped and
	 * text nodes fall out at the element check.
	 */
	public List getChildren(Element root) throws ClxBuilderException {	
		NodeList nl = root.getChildNodes();
		int size = nl.getLength();
		List result = new ArrayList();
		for (int i = 0; i < size; i++) {
			Node n = nl.item(i);
			if (n.getNodeType() == Node.COMMENT_NODE) {
				continue;
				
			} else if (n.getNodeType() == Node.ELEMENT_NODE) {
				if (!isNS(n.getNamespaceURI())) {
					throw new ClxBuilderException("Invalid namespace - " + n.getNamespaceURI() + 
							", only " + getNS() + " is accepted", UtilDOM.getSimplePath(n));
				}
				result.add(n);
			}
		}
		return result;		
	}
	
	public List getChildrenWithNS(Element root, String acceptNS, boolean acceptEmptyNS) throws ClxBuilderException {	
		NodeList nl = root.getChildNodes();
		int size = nl.getLength();
		List result = new ArrayList();
		for (int i = 0; i < size; i++) {
			Node n = nl.item(i);
			String ns = n.getNamespaceURI();
			if (n.getNodeType() == Node.COMMENT_NODE) {
				continue;
				
			} else if (n.getNodeType() == Node.ELEMENT_NODE) {
				// An element passes if either isNS or UtilDOM.isNS with acceptNS and acceptEmptyNS
				// accepts it; only when both reject is the exception thrown.
				if (!( isNS(ns) || UtilDOM.isNS(ns, acceptNS, acceptEmptyNS) )) {					
					throw new ClxBuilderException("Invalid namespace - " + ns + 
							", only " + getNS() + " is accepted", UtilDOM
							.getSimplePath(n));
				}
				result.add(n);
			}
		}
		return result;		
	}
	
	public Element getFirstOne(Element root, String tagName) throws ClxBuilderException {	
		NodeList nl = root.getChildNodes();
		int size = nl.getLength();
		Element result = null;
		for (int i = 0; i < size; i++) {
			Node n = nl.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				if (isNS(n.getNamespaceURI())) {
					if (tagName.equals(getNodeName(n))) {
						// Zero matches give null, one gives the element, and a second match
						// throws, with the parent's node name as the error path.
						if (result != null) throw new ClxBuilderException("At most one " + tagName + " expected", root.getNodeName());
						result = (Element) n;
					}
				}
			}
		}
		return result;		
	}
	
	public String getAttrValueNoEmpty(Element root, String attrName) throws ClxBuilderException {	
		String v = getAttrValue(root, attrName, null);
		// Whitespace counts as empty, so "  " throws, but an accepted value is returned untrimmed.
		if (v != null && v.trim().length() != 0) return v;
		throw new ClxBuilderException("Attribute " + attrName + " is missing or empty",
				UtilDOM.getSimplePath(root) + "/@" + attrName);
	}
	
	public String getAttrValue(Element root, String attrName, String defaultValue) {	
		return UtilDOM.getAttributeValue(root, attrName, defaultValue);
	}	
}
