package org.raldadex.xpath.common;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.raldadex.xpath.XPathValueNodeSet;

/**
 * A node set of exactly one DOM node. Type code 4; its string is the node's XPath string-value.
 */
public class DOMXPathValueNode implements XPathValueNodeSet {

    private final Node node;

    public DOMXPathValueNode(Node node) {
        assert (node != null);
        this.node = node;
    }

    /**
     * The XPath string-value: the text of an element or document, the value of any other node.
     */
    public static String toString(Node node) {
        if (node.getNodeType() == Node.DOCUMENT_NODE) {
            node = ((Document)node).getDocumentElement();
        }
        return node.getTextContent();
    }

    public Object getNative() {
        return node;
    }

    public int getType() {
        return 4;
    }

    public String asString() {
        return toString(node);
    }

    public boolean asBoolean() {
        return true;
    }

    public double asNumber() {
        return BaseXPathValueString.toNumber(asString());
    }

    public List getNodes() {
        List list = new ArrayList(1);
        list.add(node);
        return list;
    }

    public List getNodesAsValues() {
        List list = new ArrayList(1);
        list.add(this);
        return list;
    }

    public String toString() {
        return asString();
    }

}
