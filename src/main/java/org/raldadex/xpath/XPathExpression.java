package org.raldadex.xpath;

/**
 * A compiled expression of an XPathEngine.
 */
public interface XPathExpression {

    /**
     * The source text the expression was compiled from.
     */
    public String asString();

}
