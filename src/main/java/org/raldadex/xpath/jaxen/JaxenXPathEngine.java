/*
 * Jaxen-backed XPath engine over W3C DOM. It compiles expression strings into Jaxen DOMXPath
 * objects, wraps a Document in an execution unit, and converts native values to and from the
 * package's XPathValue types. Native inputs are class-checked against Document or Node and
 * rejected with XPathInvalidTypeError. The variable maps it creates also act as Jaxen
 * VariableContexts, so stored values reach Jaxen as their native objects.
 */
package org.raldadex.xpath.jaxen;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jaxen.JaxenException;
import org.jaxen.dom.DOMXPath;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.raldadex.xpath.XPathEngine;
import org.raldadex.xpath.XPathException;
import org.raldadex.xpath.XPathExecutionUnit;
import org.raldadex.xpath.XPathExpression;
import org.raldadex.xpath.XPathInvalidTypeError;
import org.raldadex.xpath.XPathValue;
import org.raldadex.xpath.XPathValueNodeSet;
import org.raldadex.xpath.XPathVariableMap;
import org.raldadex.xpath.common.BaseXPathValueBoolean;
import org.raldadex.xpath.common.BaseXPathValueNumber;
import org.raldadex.xpath.common.BaseXPathValueString;
import org.raldadex.xpath.common.DOMXPathValueNode;

public class JaxenXPathEngine implements XPathEngine {
    
    public JaxenXPathEngine() {
    }

    public Class getDocumentClass() {
        return Document.class;
    }

    public Class getNodeClass() {
        return Node.class;
    }

    /**
     * Rendering is delegated to DOMXPathValueNode's static helper.
     */
    public String getNodeString(Object nodeNative) throws XPathInvalidTypeError {
        if (nodeNative instanceof Node) {
            return DOMXPathValueNode.toString((Node)nodeNative);
        }
        else {
            throw new XPathInvalidTypeError(nodeNative, getNodeClass());
        }
    }
    
    public boolean isSameNode(Object nodeNative1, Object nodeNative2) {
        // Sameness rests on the node objects' own equals.
        return nodeNative1.equals(nodeNative2);
    }
    
    public XPathExpression createExpression(String xpath) throws XPathException {
        DOMXPath domXPath;
        try {
            // Jaxen parse errors are rethrown as XPathException, carrying the message and the
            // expression text.
            domXPath = new DOMXPath(xpath);
        }
        catch (JaxenException e) {
            throw new XPathException(e.getMessage(), xpath, e);
        }

        return new JaxenXPathExpression(domXPath);
    }

    public XPathExecutionUnit createExecutionUnit(Object documentNative) throws XPathInvalidTypeError {
        if (documentNative instanceof Document) {
            // The engine itself is passed to the unit along with the document.
            return new JaxenXPathExecutionUnit(this, (Document)documentNative);
        }
        else {
            throw new XPathInvalidTypeError(documentNative, getDocumentClass());
        }
    }

    public XPathVariableMap createVariableMap() {
        return new JaxenXPathVariableMap();
    }
    
    /**
     * Same as createVariableMap but with the concrete return type, for callers that need the
     * VariableContext side.
     */
    public JaxenXPathVariableMap createJaxenVariableMap() {
        return new JaxenXPathVariableMap();
    }

    /**
     * Converts native values by class: a List of exactly one element becomes a single node value,
     * and a list of any other size, empty included, becomes a node set. A Node becomes a node
     * value, and String, Boolean and Double become their base value classes. Anything else raises
     * XPathException.
     */
    public XPathValue createValue(Object valueNative) throws XPathException {
        if (valueNative instanceof List) {
            List list = (List)valueNative;
            if (list.size() == 1) {
                return new DOMXPathValueNode ((Node)list.get(0));
            }
            else {
                return new JaxenXPathValueNodeSet (list);
            }
        }
        else
        if (valueNative instanceof Node) {
            return new DOMXPathValueNode ((Node)valueNative);
        }
        // No else is needed here because the Node branch returns.
        if (valueNative instanceof String) {
            return new BaseXPathValueString ((String)valueNative);
        }
        if (valueNative instanceof Boolean) {
            return new BaseXPathValueBoolean ((Boolean)valueNative);
        }
        if (valueNative instanceof Double) {
            return new BaseXPathValueNumber ((Double)valueNative);
        }
        else {
            throw new XPathException ("Unknown class " + valueNative.getClass().getName());
        }
    }

    public XPathValue createValueBoolean(boolean value) {
        return new BaseXPathValueBoolean (new Boolean(value));
    }

    public XPathValueNodeSet createValueNode(Object nodeNative) throws XPathInvalidTypeError {
        if (nodeNative instanceof Node) {
            return new DOMXPathValueNode ((Node)nodeNative);
        }
        else {
            throw new XPathInvalidTypeError(nodeNative, getNodeClass());
        }
    }

    public XPathValueNodeSet createValueNodeSet(Collection nodesNative) throws XPathInvalidTypeError {
        // The collection is copied into a list before wrapping; only the first element's class is
        // examined, and an empty collection produces an empty node set.
        List list = new ArrayList(nodesNative);

        if (!list.isEmpty()) {
            Object node = list.get(0);
            if (!(node instanceof Node)) {
                throw new XPathInvalidTypeError(node, getNodeClass());
            }
        }

        return new JaxenXPathValueNodeSet (list);
    }

    public XPathValue createValueNumber(double value) {
        return new BaseXPathValueNumber (new Double(value));
    }

    public XPathValue createValueString(String value) {
        return new BaseXPathValueString (value);
    }
    
    /**
     * Every instance equals every other, so a constant hash keeps hashCode consistent with equals.
     */
    public int hashCode() {
        return 0;
    }
    
    public boolean equals(Object object) {
        if (object instanceof JaxenXPathEngine) {
            return true;
        }
        else {
            return false;
        }
    }


}
