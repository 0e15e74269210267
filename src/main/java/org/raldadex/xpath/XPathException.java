package org.raldadex.xpath;

/**
 * Checked failure to compile or run an expression. Keeps the expression text when one is known.
 */
public class XPathException extends Exception {

    private final String xpath;

    public XPathException(String message) {
        super(message);
        this.xpath = null;
    }

    public XPathException(String message, String xpath, Throwable cause) {
        super(message, cause);
        this.xpath = xpath;
    }

    public String getXPath() {
        return xpath;
    }

}
