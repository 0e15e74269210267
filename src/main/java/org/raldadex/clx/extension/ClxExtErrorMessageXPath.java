/*
 * Supplies one part of an error message by evaluating an XPath in the execution context and
 * turning the result into a string.
 */
package org.raldadex.clx.extension;

import org.raldadex.clx.exec.ClxExecutionContext;
import org.raldadex.common.XdvValidationException;
import org.raldadex.xpath.XPathException;
import org.raldadex.xpath.XPathExpression;

public class ClxExtErrorMessageXPath implements ClxExtErrorMessage 
{
    private final XPathExpression xpath;
    private final String xpathErrorMsg;

    public ClxExtErrorMessageXPath(XPathExpression xpath, String xpathErrorMsg) {
        this.xpath = xpath;
        this.xpathErrorMsg = xpathErrorMsg;
    }

    public String generateMessage(ClxExecutionContext cntx) 
    throws XdvValidationException 
    {
        try {
            return cntx.executeXPath(xpath).asString();
        } catch (XPathException e) {
            // If a fallback text is configured, it replaces the failed evaluation; without one,
            // the XPath failure is wrapped together with the expression's text.
            if (xpathErrorMsg != null) {
                return xpathErrorMsg;
            }
            throw new XdvValidationException("XPath execution error while generating error message - xpath "
                + xpath.asString(), e);
        }
    }

    public String toString() {
        return "{" + xpath.asString() + "}";
    }
}
