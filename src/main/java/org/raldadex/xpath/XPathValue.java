package org.raldadex.xpath;

/**
 * A result of an expression. getType gives the codes named by XPathUtil.getValueTypeName: 1
 * string, 2 number, 3 boolean, 4 node-set.
 */
public interface XPathValue {

    public Object getNative();

    public int getType();

    public String asString();

    public boolean asBoolean();

    public double asNumber();

}
