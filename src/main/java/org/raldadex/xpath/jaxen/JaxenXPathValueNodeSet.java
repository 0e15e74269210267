/*
 * Wraps the list Jaxen returned for a node-set result and exposes it both as raw DOM nodes and as
 * one single-node value per entry. Conversions follow XPath: the boolean is non-emptiness, and the
 * number parses the first node's string-value.
 */
package org.raldadex.xpath.jaxen;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;
import org.raldadex.xpath.XPathValueNodeSet;
import org.raldadex.xpath.common.BaseXPathValueString;
import org.raldadex.xpath.common.DOMXPathValueNode;

/**
 * A node set as the list of DOM nodes Jaxen selected. Its string is the string-value of the first
 * node, or "" when empty.
 */
public class JaxenXPathValueNodeSet implements XPathValueNodeSet {

    private final List nodes;

    public JaxenXPathValueNodeSet(List nodes) {
        this.nodes = nodes;
    }

    public Object getNative() {
        return nodes;
    }

    public int getType() {
        return 4;
    }

    public String asString() {
        if (nodes.isEmpty()) {
            return "";
        }
        return DOMXPathValueNode.toString((Node)nodes.get(0));
    }

    public boolean asBoolean() {
        return !nodes.isEmpty();
    }

    public double asNumber() {
        return BaseXPathValueString.toNumber(asString());
    }

    public List getNodes() {
        return nodes;
    }

    public List getNodesAsValues() {
        // Each node gets its own DOMXPathValueNode, so one entry can be bound as a variable by
        // itself, as UsageTest does with the second item.
        List values = new ArrayList(nodes.size());
        Iterator iterator = nodes.iterator();
        while (iterator.hasNext()) {
            values.add(new DOMXPathValueNode((Node)iterator.next()));
        }
        return values;
    }

    public String toString() {
        return nodes.toString();
    }

}
