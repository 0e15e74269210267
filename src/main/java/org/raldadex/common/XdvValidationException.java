package org.raldadex.common;

/**
 * Checked failure while a document is being checked, such as an xpath that cannot be evaluated.
 */
public class XdvValidationException extends Exception {

    public XdvValidationException(String message) {
        super(message);
    }

    public XdvValidationException(String message, Throwable cause) {
        super(message, cause);
    }

}
