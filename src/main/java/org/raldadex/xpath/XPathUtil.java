/*
 * Static helpers: one turns the integer value-type codes from XPathValue.getType into readable
 * names, and the other scans an XPath string with a small state machine to collect the names of
 * $-prefixed variable references while skipping quoted literals.
 */
package org.raldadex.xpath;

import java.util.HashSet;
import java.util.Set;

public class XPathUtil {

    /**
     * Codes 0 to 4 match those the value classes return, for example 3 for booleans; any other
     * code, such as 7, yields "unknown(7)".
     */
    public static String getValueTypeName(int valueType) {
        switch (valueType) {
            case 0:
                return "other";
            case 1:
                return "string";
            case 2:
                return "number";
            case 3:
                return "boolean";
            case 4:
                return "node-set";

            default:
                return "unknown(" + Integer.toString(valueType) + ")";
        }
    }
    
    public static String getValueTypeName(XPathValue value) {
        return getValueTypeName(value.getType());
    }
    
    public static Set extractVariableNames(String xpath) {
        Set vars = new HashSet();

        // Scanner state: 0 is outside any literal, 1 inside a double-quoted literal, 2 inside a
        // single-quoted literal, and 3 is reading a variable name.
        int token = 0;
        StringBuffer varName = new StringBuffer ();

        for (int i=0; i < xpath.length (); i++) {
            char c = xpath.charAt (i);

            if (token == 0) {
                // A backslash skips the character after it, so an escaped quote or dollar does not
                // change state.
                if (c == '\\') {
                    i++;
                }
                else
                if (c == '\'') {
                    token = 2;
                }
                else
                if (c == '"') {
                    token = 1;
                }
                else
                if (c == '$') {
                    token = 3;
                }
            }
            else
            if (token == 1) {
                if (c == '\\') {
                    i++;
                }
                else
                if (c == '"') {
                    token = 0;
                }
            }
            else
            if (token == 2) {
                if (c == '\\') {
                    i++;
                }
                else
                if (c == '\'') {
                    token = 0;
                }
            }
            else
            if (token == 3) {
                // Name characters are letters, digits, '-', '_' and '.', and the first other
                // character ends the name; for example "$a.b+1" collects "a.b".
                if (Character.isLetterOrDigit (c) || c == '-' || c == '_' || c == '.') {
                    varName.append (c);
                }
                else {
                    vars.add (varName.toString ());
                    varName = new StringBuffer ();
                    token = 0;
                }
            }
            else {
                assert (false);
            }
        }
        
        // A name that runs to the end of the string has no terminating character, so it is added
        // here.
        if (token == 3) {
            vars.add (varName.toString ());
        }
        
        return vars;
    }
    
    /**
     * Private, so the class is never instantiated.
     */
    private XPathUtil () {
        assert (false);
    }

}
