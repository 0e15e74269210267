/*
 * Unchecked error, since it extends Error, raised when an object handed to the XPath layer is not
 * of the class an engine needs; the two-class constructors build a message naming both classes.
 */
package org.raldadex.xpath;

public class XPathInvalidTypeError extends Error {
    
    public XPathInvalidTypeError() {
    }
    
    /**
     * A null object is reported as "null" rather than dereferenced, giving for example "Invalid
     * object class (null), org.w3c.dom.Node required".
     */
    public XPathInvalidTypeError(Object givenObject, Class expected) {
        this("Invalid object class (" + (givenObject == null ? "null" : givenObject.getClass().getName()) + "), " + expected.getName() + " required");
    }

    public XPathInvalidTypeError(Class given, Class expected) {
        this("Invalid object class (" + given.getName() + "), " + expected.getName() + " required");
    }

    public XPathInvalidTypeError(String message, Throwable cause) {
        super(message, cause);
    }
    
    public XPathInvalidTypeError(String message) {
        super(message);
    }

    public XPathInvalidTypeError(Throwable cause) {
        super(cause);
    }

}
