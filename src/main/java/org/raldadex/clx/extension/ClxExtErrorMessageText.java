/*
 * A message part that returns the same stored text on every report, read from nothing in the
 * document; toString gives that text too.
 */
package org.raldadex.clx.extension;

import org.raldadex.clx.exec.ClxExecutionContext;

/**
 * Message part of fixed text.
 */
public class ClxExtErrorMessageText implements ClxExtErrorMessage
{
    private final String text;

    public ClxExtErrorMessageText(String text) {
        this.text = text;
    }

    public String generateMessage(ClxExecutionContext cntx) {
        return text;
    }

    public String toString() {
        return text;
    }
}
