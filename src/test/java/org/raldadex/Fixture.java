/*
 * Shared helpers that build documents and rule sets from inline XML and run them with one Jaxen
 * engine. Documents are parsed namespace-aware. The rules helper wraps content in a rules root
 * with the report prefix bound, and the builder and context helpers attach the shared engine. The
 * deep and messages helpers collect every error of a deep run. builderError turns a build failure
 * into its message and fails the test when the content builds.
 */
package org.raldadex;

import static org.junit.Assert.fail;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.raldadex.clx.base.ClxValidationError;
import org.raldadex.clx.builder.ClxBuilderException;
import org.raldadex.clx.builder.ClxDOMBuilder;
import org.raldadex.clx.builder.ClxDOMHelper;
import org.raldadex.clx.exec.ClxExecutionContext;
import org.raldadex.clx.expr.ClxRules;
import org.raldadex.common.XdvErrorLevelSet;
import org.raldadex.xpath.jaxen.JaxenXPathEngine;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/** Inline documents and rule sets for the tests. */
public class Fixture {

    public static final JaxenXPathEngine ENGINE = new JaxenXPathEngine();
    /**
     * Enables levels 1 and 2; WARNING reports come out as level 2.
     */
    public static final XdvErrorLevelSet ALL = new XdvErrorLevelSet(new int[] {1, 2});

    /** Three bad quantities (items b, c, d) in two orders. */
    public static final String ORDERS = "<orders>"
        + "<order id='A1'><item sku='a' qty='1'/><item sku='b' qty='0'/><item sku='c' qty='-1'/></order>"
        + "<order id='A2'><item sku='d' qty='0'/></order></orders>";

    public static Document parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Without namespace awareness, prefixed elements such as r:errorReport would carry no
        // namespace URI, and the builder's namespace checks could not match them.
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    public static ClxDOMBuilder builder() {
        return new ClxDOMBuilder(ENGINE, ClxDOMHelper.newInstance());
    }

    /** A rule set without namespace, r: bound to the Report namespace, of the given content. */
    public static ClxRules rules(String content) throws Exception {
        return builder().createRules(parse("<rules xmlns:r='http://www.clixml.org/clix/1.0/Report'>"
            + content + "</rules>").getDocumentElement());
    }

    public static ClxExecutionContext context(String document) throws Exception {
        return new ClxExecutionContext(ENGINE, parse(document));
    }

    public static List deep(ClxRules rules, String document, XdvErrorLevelSet levels) throws Exception {
        List errors = new ArrayList();
        rules.executeDeep(context(document), errors, levels);
        return errors;
    }

    public static List messages(List errors) {
        List result = new ArrayList();
        for (Iterator i = errors.iterator(); i.hasNext();) {
            result.add(((ClxValidationError) i.next()).getMessage());
        }
        return result;
    }

    public static String builderError(String content) throws Exception {
        try {
            rules(content);
        } catch (ClxBuilderException e) {
            return e.getMessage();
        }
        // fail throws, so the return after it is never reached.
        fail("compiled: " + content);
        return null;
    }
}
