package org.raldadex.clx.builder;

/**
 * A rule set or macro file that cannot be compiled. The message ends with the path of the
 * offending element or attribute, when one is known.
 */
public class ClxBuilderException extends Exception {

    public ClxBuilderException(String message) {
        super(message);
    }

    public ClxBuilderException(String message, String path) {
        super(message + " at " + path);
    }

    public ClxBuilderException(String message, String path, Throwable cause) {
        super(message + " at " + path, cause);
    }

}
