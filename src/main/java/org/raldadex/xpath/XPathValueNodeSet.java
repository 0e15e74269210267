package org.raldadex.xpath;

import java.util.List;

/**
 * A node-set value (type 4).
 */
public interface XPathValueNodeSet extends XPathValue {

    /**
     * The native nodes in document order.
     */
    public List getNodes();

    /**
     * One XPathValue per node, in the same order.
     */
    public List getNodesAsValues();

}
