/*
 * Evaluates compiled Jaxen expressions against one W3C DOM document. The constructor reads
 * namespace bindings from the document element once and takes a fresh variable map from the
 * engine. Each execute or executeSelect call builds a new Jaxen context from those shared
 * namespaces, the current variable map and the DOM navigator, with the document node as the only
 * context node. The engine wraps the raw Jaxen result, and Jaxen failures are rethrown as
 * XPathException carrying the expression text.
 */
package org.raldadex.xpath.jaxen;

import java.util.Collections;
import java.util.List;

import org.jaxen.Context;
import org.jaxen.ContextSupport;
import org.jaxen.JaxenException;
import org.jaxen.SimpleNamespaceContext;
import org.jaxen.VariableContext;
import org.jaxen.XPathFunctionContext;
import org.jaxen.dom.DocumentNavigator;
import org.w3c.dom.Document;
import org.raldadex.xpath.XPathEngine;
import org.raldadex.xpath.XPathException;
import org.raldadex.xpath.XPathExecutionUnit;
import org.raldadex.xpath.XPathExpression;
import org.raldadex.xpath.XPathValue;
import org.raldadex.xpath.XPathValueNodeSet;
import org.raldadex.xpath.XPathVariableMap;

/**
 * Runs expressions with the document as context node. Prefixes in the expressions, of steps and
 * of variables, resolve by the namespaces declared on the document element.
 */
public class JaxenXPathExecutionUnit implements XPathExecutionUnit {

    private final JaxenXPathEngine engine;
    private final Document document;
    private final SimpleNamespaceContext namespaces = new SimpleNamespaceContext();
    private XPathVariableMap variables;

    public JaxenXPathExecutionUnit(JaxenXPathEngine engine, Document document) {
        this.engine = engine;
        this.document = document;
        this.variables = engine.createJaxenVariableMap();
        // A document without an element has no namespaces to read, so the binding set stays empty.
        if (document.getDocumentElement() != null) {
            try {
                namespaces.addElementNamespaces(DocumentNavigator.getInstance(), document.getDocumentElement());
            }
            catch (JaxenException e) {
                // the DOM navigator supports the namespace axis
            }
        }
    }

    public XPathEngine getEngine() {
        return engine;
    }

    public XPathVariableMap getVariables() {
        return variables;
    }

    /**
     * The map must come from the engine's createVariableMap, since Jaxen reads it as its
     * VariableContext.
     */
    public void setVariables(XPathVariableMap variables) {
        this.variables = variables;
    }

    public XPathValue execute(XPathExpression expression) throws XPathException {
        return engine.createValue(evaluate(expression));
    }

    public XPathValueNodeSet executeSelect(XPathExpression expression) throws XPathException {
        Object result = evaluate(expression);
        // Jaxen returns a node-set as a List, so numbers, strings and booleans are refused here;
        // this is why count(/r) fails in XPathTest.
        if (!(result instanceof List)) {
            throw new XPathException("Result of xpath " + expression.asString() + " is not a node set", expression.asString(), null);
        }
        return engine.createValueNodeSet((List)result);
    }

    private Object evaluate(XPathExpression expression) throws XPathException {
        // The support is rebuilt on every call, so a map installed by setVariables takes effect on
        // the next evaluation.
        ContextSupport support = new ContextSupport(namespaces, XPathFunctionContext.getInstance(),
            (VariableContext)variables, DocumentNavigator.getInstance());
        Context context = new Context(support);
        context.setNodeSet(Collections.singletonList(document));
        try {
            // The cast means only JaxenXPathExpression instances are accepted; any other
            // XPathExpression raises ClassCastException.
            return ((JaxenXPathExpression)expression).getDOMXPath().evaluate(context);
        }
        catch (JaxenException e) {
            throw new XPathException(e.getMessage(), expression.asString(), e);
        }
    }

}
