package org.raldadex.xpath;

/**
 * Runs expressions over one document with a replaceable set of variables.
 */
public interface XPathExecutionUnit {

    public XPathEngine getEngine();

    public XPathVariableMap getVariables();

    public void setVariables(XPathVariableMap variables);

    public XPathValue execute(XPathExpression expression) throws XPathException;

    /**
     * Fails when the result is not a node set.
     */
    public XPathValueNodeSet executeSelect(XPathExpression expression) throws XPathException;

}
