/*
 * Immutable XPath boolean value that wraps a Boolean and reports type code 3, converting to "true"
 * or "false" as a string and to 1 or 0 as a number.
 */
package org.raldadex.xpath.common;

import org.raldadex.xpath.XPathValue;

public class BaseXPathValueBoolean implements XPathValue {
    
    private final Boolean value;
    
    public BaseXPathValueBoolean(Boolean value) {
        // Null is rejected here only when assertions are enabled.
        assert (value != null);
        this.value = value;
    }

    public Boolean getValue() {
        return value;
    }

    public Object getNative() {
        return value;
    }

    public int getType() {
        return 3;
    }

    public String asString() {
        return value.toString();
    }

    public boolean asBoolean() {
        return value;
    }

    public double asNumber() {
        return value ? 1 : 0;
    }
    
    public String toString() {
        return value.toString();
    }

}
