/*
 * Immutable XPath number value wrapping a Double with type code 2; its string form comes from
 * Double.toString, so 1 becomes "1.0".
 */
package org.raldadex.xpath.common;

import org.raldadex.xpath.XPathValue;

public class BaseXPathValueNumber implements XPathValue {
    
    private final Double value;

    public BaseXPathValueNumber(Double value) {
        assert (value != null);
        this.value = value;
    }

    public Double getValue() {
        return value;
    }
    
    public Object getNative() {
        return value;
    }

    public int getType() {
        return 2;
    }

    public String asString() {
        return value.toString();
    }

    public boolean asBoolean() {
        // NaN and zero, including -0.0, convert to false; every other value, infinities included,
        // converts to true.
        return !Double.isNaN(value.doubleValue()) && value.doubleValue() != 0;
    }

    public double asNumber() {
        return value.doubleValue();
    }
    
    public String toString() {
        return value.toString();
    }
    
}
