/*
 * Holds a compiled Jaxen DOMXPath. The execution unit reaches it through the package-private
 * getter, while callers see only its text.
 */
package org.raldadex.xpath.jaxen;

import org.jaxen.dom.DOMXPath;
import org.raldadex.xpath.XPathExpression;

/**
 * A compiled Jaxen expression over W3C DOM.
 */
public class JaxenXPathExpression implements XPathExpression {

    private final DOMXPath xpath;

    public JaxenXPathExpression(DOMXPath xpath) {
        this.xpath = xpath;
    }

    DOMXPath getDOMXPath() {
        return xpath;
    }

    public String asString() {
        return xpath.toString();
    }

    public String toString() {
        return asString();
    }

}
