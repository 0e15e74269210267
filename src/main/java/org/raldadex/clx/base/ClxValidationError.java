package org.raldadex.clx.base;

import java.util.ArrayList;
import java.util.List;

import org.raldadex.clx.expr.ClxRule;

/**
 * One violation found in a document: its level (1 ERROR, 2 WARNING), message, the failed rule and
 * the nodes the report points at.
 */
public class ClxValidationError {

    private final int errorLevel;
    private final String message;
    private ClxRule rule;
    private Class documentType;
    private final List nodes = new ArrayList();

    public ClxValidationError(int errorLevel, String message) {
        this.errorLevel = errorLevel;
        this.message = message;
    }

    public int getErrorLevel() {
        return errorLevel;
    }

    public String getMessage() {
        return message;
    }

    public ClxRule getRule() {
        return rule;
    }

    public void setRule(ClxRule rule) {
        this.rule = rule;
    }

    public Class getDocumentType() {
        return documentType;
    }

    public void setDocumentType(Class documentType) {
        this.documentType = documentType;
    }

    /**
     * The native nodes, in the order they were added.
     */
    public List getNodes() {
        return nodes;
    }

    public void addNode(Object node) {
        nodes.add(node);
    }

    public String toString() {
        return (errorLevel == 1 ? "ERROR" : errorLevel == 2 ? "WARNING" : Integer.toString(errorLevel)) + ": " + message;
    }

}
