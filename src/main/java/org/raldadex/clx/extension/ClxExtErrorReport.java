/*
 * Describes what is reported when a rule fails: an error level, a list of message generators and a
 * list of XPath expressions that locate the offending nodes. generateError joins the generators'
 * outputs, in list order, into one message. It then builds a ClxValidationError tagged with the
 * failed rule and the document class of the context's XPath engine, and attaches the nodes
 * selected by each expression.
 */
package org.raldadex.clx.extension;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.raldadex.clx.base.ClxValidationError;
import org.raldadex.clx.exec.ClxExecutionContext;
import org.raldadex.clx.expr.ClxRule;
import org.raldadex.common.XdvValidationException;
import org.raldadex.xpath.XPathException;
import org.raldadex.xpath.XPathExpression;
import org.raldadex.xpath.XPathValue;
import org.raldadex.xpath.XPathValueNodeSet;

public class ClxExtErrorReport {
    private final int errorLevel;
    private final List messageTexts;
    private final List errorNodes;

    /** simple creation */
    public ClxExtErrorReport(String message) {
        // Uses level 1, which toString prints as ERROR, with one fixed text and no nodes.
        errorLevel = 1;
        errorNodes = new ArrayList(0);

        messageTexts = new ArrayList(1);
        messageTexts.add(new ClxExtErrorMessageText(message));
    }

    /** complex creation */
    public ClxExtErrorReport(int errorLevel, List messageTexts, List errorNodes) {
        // The lists are stored as given; messageTexts must hold ClxExtErrorMessage items and
        // errorNodes must hold XPathExpression items, since generateError casts them to those
        // types.
        this.errorLevel = errorLevel;
        this.messageTexts = messageTexts;
        this.errorNodes = errorNodes;
    }

    public int getErrorLevel() {
        return errorLevel;
    }


    public ClxValidationError generateError(ClxExecutionContext cntx, ClxRule failedRule)
    throws XdvValidationException
    {
        StringBuffer message = new StringBuffer();

        // generate error message
        Iterator messageIterator = messageTexts.iterator();
        while (messageIterator.hasNext()) {
            ClxExtErrorMessage msgGen = (ClxExtErrorMessage)messageIterator.next();
            message.append(msgGen.generateMessage(cntx));
        }

        // create ClxValidationError object
        ClxValidationError error = new ClxValidationError(errorLevel, message.toString());
        error.setRule(failedRule);
        error.setDocumentType(cntx.getXPathEngine().getDocumentClass());

        // add invalid nodes
        Iterator errorNodeIterator = errorNodes.iterator();
        while (errorNodeIterator.hasNext()) {
            XPathExpression xpath = (XPathExpression)errorNodeIterator.next();

            try {
                // A result that is not a node set adds no nodes and raises no error.
                XPathValue set = cntx.executeXPath(xpath);

                // type 4 is a node set
                if (set.getType() == 4) {
                    Iterator nodeIterator = ((XPathValueNodeSet)set).getNodes().iterator();
                    while (nodeIterator.hasNext()) {
                        error.addNode(nodeIterator.next());
                    }
                }
            } catch (XPathException e) {
                throw new XdvValidationException("Xpath execution error while making list of invalid nodes (errorNode) - xpath "
                    + xpath);
            }
        }

        return error;
    }


    //
    // toString
    //

    public String toString() {
        StringBuffer sb = new StringBuffer();

        // Level 1 prints ERROR, level 2 prints WARNING and any other level prints the number
        // itself. For example, level 3 gives "3: " followed by each message part's toString with
        // no separator.
        if (errorLevel == 1) {
            sb.append("ERROR");
        } else if (errorLevel == 2) {
            sb.append("WARNING");
        } else {
            sb.append(errorLevel);
        }
        sb.append(": ");
        Iterator iterator = messageTexts.iterator();
        while (iterator.hasNext()) {
            sb.append(iterator.next());
        }
        
        return sb.toString();
    }
}
