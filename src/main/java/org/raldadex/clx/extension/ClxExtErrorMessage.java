package org.raldadex.clx.extension;

import org.raldadex.clx.exec.ClxExecutionContext;
import org.raldadex.common.XdvValidationException;

/**
 * One part of an error message, made when the error is reported.
 */
public interface ClxExtErrorMessage {

    public String generateMessage(ClxExecutionContext cntx) throws XdvValidationException;
}
