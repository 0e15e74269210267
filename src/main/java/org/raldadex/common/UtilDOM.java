package org.raldadex.common;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Static helpers for reading W3C DOM trees.
 */
public class UtilDOM {

    public static boolean isEmptyNS(String ns) {
        return ns == null || ns.length() == 0;
    }

    /**
     * True when ns is acceptNS, or when acceptEmptyNS is set and ns is empty.
     */
    public static boolean isNS(String ns, String acceptNS, boolean acceptEmptyNS) {
        if (acceptEmptyNS && isEmptyNS(ns)) {
            return true;
        }
        return ns != null && ns.equals(acceptNS);
    }

    /**
     * A path from the root for messages, such as /rules/rule[2]/forall or /rules/rule/@id. An
     * element gets its position only when siblings share its name.
     */
    public static String getSimplePath(Node node) {
        if (node == null) {
            return "";
        }
        switch (node.getNodeType()) {
            case Node.ATTRIBUTE_NODE:
                return getSimplePath(((Attr)node).getOwnerElement()) + "/@" + node.getNodeName();
            case Node.ELEMENT_NODE: {
                int position = 0;
                int count = 0;
                NodeList siblings = node.getParentNode() == null ? null : node.getParentNode().getChildNodes();
                for (int i = 0; siblings != null && i < siblings.getLength(); i++) {
                    Node sibling = siblings.item(i);
                    if (sibling.getNodeType() == Node.ELEMENT_NODE && sibling.getNodeName().equals(node.getNodeName())) {
                        count++;
                        if (sibling == node) {
                            position = count;
                        }
                    }
                }
                String step = "/" + node.getNodeName() + (count > 1 ? "[" + position + "]" : "");
                return getSimplePath(node.getParentNode()) + step;
            }
            case Node.DOCUMENT_NODE:
                return "";
            default:
                return getSimplePath(node.getParentNode()) + "/" + node.getNodeName();
        }
    }

    public static String getAttributeValue(Element element, String name, String defaultValue) {
        if (element.hasAttribute(name)) {
            return element.getAttribute(name);
        }
        return defaultValue;
    }

    /**
     * The text of the element and its descendants.
     */
    public static String getElementValue(Element element) {
        return element.getTextContent();
    }

    /**
     * Each run of white space becomes one space; a leading one is dropped when trimStart, a
     * trailing one when trimEnd. "  Found " with trimStart gives "Found ".
     */
    public static String formatWhitespaces(String text, boolean trimStart, boolean trimEnd) {
        String result = text.replaceAll("[ \t\r\n]+", " ");
        if (trimStart && result.startsWith(" ")) {
            result = result.substring(1);
        }
        if (trimEnd && result.endsWith(" ")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * The element with its tags, as XML markup without a declaration.
     */
    public static String printElement(Element element) {
        return printNode(element);
    }

    /**
     * The element's children as XML markup, without the element's own tags.
     */
    public static String printElementContent(Element element) {
        StringBuffer sb = new StringBuffer();
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            sb.append(printNode(children.item(i)));
        }
        return sb.toString();
    }

    private static String printNode(Node node) {
        StringWriter out = new StringWriter();
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.transform(new DOMSource(node), new StreamResult(out));
        }
        catch (TransformerException e) {
            throw new IllegalStateException("Unable to print " + getSimplePath(node), e);
        }
        return out.toString();
    }

    /**
     * Child elements of the given local name whose namespace passes isNS.
     */
    public static List getChildrenNS(Element root, String localName, String ns, boolean acceptEmptyNS) {
        List result = new ArrayList();
        NodeList nl = root.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node n = nl.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE && localName.equals(n.getLocalName())
                    && isNS(n.getNamespaceURI(), ns, acceptEmptyNS)) {
                result.add(n);
            }
        }
        return result;
    }

    private UtilDOM() {
    }

}
