/*
 * Contract for a store of XPath variables: each name, alone or with a namespace URI, maps to an
 * XPathValue that can be read, replaced or removed, and the stored names can be listed.
 */
package org.raldadex.xpath;

import java.util.Set;

/**
 * Variable values by plain name, or by local name and namespace.
 */
public interface XPathVariableMap {

    public XPathValue getVariable(String varName);

    public XPathValue removeVariable(String varName);

    public XPathValue setVariable(String varName, XPathValue varValue);

    public XPathValue getVariable(String varName, String namespaceURI);

    public XPathValue removeVariable(String varName, String namespaceURI);

    public XPathValue setVariable(String varName, String namespaceURI, XPathValue varValue);

    public Set getNames();

    public Set getNames(String namespaceURI);

}
