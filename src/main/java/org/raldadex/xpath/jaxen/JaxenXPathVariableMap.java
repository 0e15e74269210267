/*
 * Adapts the base variable map to Jaxen's VariableContext, so variables set through the
 * XPathVariableMap methods can be resolved during evaluation.
 */
package org.raldadex.xpath.jaxen;

import org.jaxen.UnresolvableException;
import org.jaxen.VariableContext;
import org.raldadex.xpath.XPathValue;
import org.raldadex.xpath.common.BaseXPathVariableMap;

public class JaxenXPathVariableMap
    extends BaseXPathVariableMap
    implements VariableContext {


    /**
     * Package-private, so instances come from JaxenXPathEngine.
     */
    JaxenXPathVariableMap() {
    }

    public Object getVariableValue(String namespaceURI, String prefix, String localName) throws UnresolvableException {
        // A null URI selects the plain-name map and any other URI the namespaced map; the native
        // object is returned, and a missing variable raises UnresolvableException.
        if (namespaceURI == null) {
            XPathValue value = getVariable(localName);
            if (value != null) {
                return value.getNative ();
            }
        }
        else {
            XPathValue value = getVariable(localName, namespaceURI);
            if (value != null) {
                return value.getNative ();
            }
        }

        throw new UnresolvableException ("Cannot resolve variable " + prefix + ":" + localName);
    }

}
