package org.raldadex.xpath;

import java.util.Collection;

/**
 * An XPath implementation over one document model: it compiles expressions, opens execution units
 * over documents and wraps native results as values.
 */
public interface XPathEngine {

    public Class getDocumentClass();

    public Class getNodeClass();

    public String getNodeString(Object nodeNative) throws XPathInvalidTypeError;

    public boolean isSameNode(Object nodeNative1, Object nodeNative2);

    public XPathExpression createExpression(String xpath) throws XPathException;

    public XPathExecutionUnit createExecutionUnit(Object documentNative) throws XPathInvalidTypeError;

    public XPathVariableMap createVariableMap();

    public XPathValue createValue(Object valueNative) throws XPathException;

    public XPathValue createValueBoolean(boolean value);

    public XPathValueNodeSet createValueNode(Object nodeNative) throws XPathInvalidTypeError;

    public XPathValueNodeSet createValueNodeSet(Collection nodesNative) throws XPathInvalidTypeError;

    public XPathValue createValueNumber(double value);

    public XPathValue createValueString(String value);

}
