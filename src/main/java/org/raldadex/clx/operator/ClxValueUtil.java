package org.raldadex.clx.operator;

import org.raldadex.xpath.XPathValue;

/**
 * Comparison of XPath values for the comparison formulas.
 */
public class ClxValueUtil {

    /**
     * Negative, 0 or positive. Booleans compare as booleans (false before true) when either value
     * is one; else numbers compare as numbers when either value is a number or both read as
     * numbers; else the strings compare.
     */
    public static int compare(XPathValue v1, XPathValue v2) {
        // type 3 is boolean, 2 is number
        if (v1.getType() == 3 || v2.getType() == 3) {
            return Boolean.valueOf(v1.asBoolean()).compareTo(Boolean.valueOf(v2.asBoolean()));
        }
        double n1 = v1.asNumber();
        double n2 = v2.asNumber();
        if (v1.getType() == 2 || v2.getType() == 2 || (!Double.isNaN(n1) && !Double.isNaN(n2))) {
            return Double.compare(n1, n2);
        }
        return v1.asString().compareTo(v2.asString());
    }

    private ClxValueUtil() {
    }
}
