package org.raldadex.xpath.common;

import org.raldadex.xpath.XPathValue;

/**
 * Type code 1. A non-empty string is true; as a number it follows XPath number(), so anything but
 * an optionally signed decimal between white space gives NaN.
 */
public class BaseXPathValueString implements XPathValue {

    private final String value;

    public BaseXPathValueString(String value) {
        assert (value != null);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public Object getNative() {
        return value;
    }

    public int getType() {
        return 1;
    }

    public String asString() {
        return value;
    }

    public boolean asBoolean() {
        return value.length() > 0;
    }

    public double asNumber() {
        return toNumber(value);
    }

    public String toString() {
        return value;
    }

    /**
     * XPath number() of a string: "1e3", "0x10" and "" give NaN, " -2.5 " gives -2.5.
     */
    public static double toNumber(String text) {
        String s = text.trim();
        if (s.matches("-?([0-9]+(\\.[0-9]*)?|\\.[0-9]+)")) {
            return Double.parseDouble(s);
        }
        else {
            return Double.NaN;
        }
    }

}
