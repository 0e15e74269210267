/*
 * Turns a DOM tree of macro definitions or of a rule set into formula objects.
 * createMacroDefinitions and createRules are the entry points: each walks its element's children
 * and sends every formula element through createFormula, which recurses into quantifiers, logical
 * operators, comparisons, operator calls and macro calls. XPath attributes are compiled by the
 * injected engine and checked against the variables in scope, which the builder tracks as
 * variables are declared and released. A second set, used only by report xpaths, keeps quantifier
 * names visible until their rule ends. Macro and operator calls met along the way are collected
 * and attached to each result.
 */
package org.raldadex.clx.builder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.raldadex.clx.expr.ClxAnd;
import org.raldadex.clx.expr.ClxEqual;
import org.raldadex.clx.expr.ClxExists;
import org.raldadex.clx.expr.ClxForAll;
import org.raldadex.clx.expr.ClxFormula;
import org.raldadex.clx.expr.ClxFormulaTrue;
import org.raldadex.clx.expr.ClxGreater;
import org.raldadex.clx.expr.ClxGreaterOrEqual;
import org.raldadex.clx.expr.ClxHeader;
import org.raldadex.clx.expr.ClxIff;
import org.raldadex.clx.expr.ClxImplies;
import org.raldadex.clx.expr.ClxKey;
import org.raldadex.clx.expr.ClxLess;
import org.raldadex.clx.expr.ClxLessOrEqual;
import org.raldadex.clx.expr.ClxMacro;
import org.raldadex.clx.expr.ClxMacroDefinitions;
import org.raldadex.clx.expr.ClxNot;
import org.raldadex.clx.expr.ClxNotEqual;
import org.raldadex.clx.expr.ClxOr;
import org.raldadex.clx.expr.ClxRule;
import org.raldadex.clx.expr.ClxRules;
import org.raldadex.clx.expr.ClxSame;
import org.raldadex.clx.expr.ClxVariable;
import org.raldadex.clx.extension.ClxExtErrorMessageText;
import org.raldadex.clx.extension.ClxExtErrorMessageXPath;
import org.raldadex.clx.extension.ClxExtErrorReport;
import org.raldadex.clx.extension.ClxExtMacroCall;
import org.raldadex.clx.extension.ClxExtMacroCallPostPrep;
import org.raldadex.clx.operator.ClxOperatorCall;
import org.raldadex.clx.operator.ClxOperatorCallPostPrep;
import org.raldadex.clx.operator.ClxOperatorParam;
import org.raldadex.common.UtilDOM;
import org.raldadex.xpath.XPathEngine;
import org.raldadex.xpath.XPathException;
import org.raldadex.xpath.XPathExpression;
import org.raldadex.xpath.XPathUtil;

/**
 * All per-build state lives in fields that each entry point resets at its start, so concurrent
 * builds on one instance would share that state.
 */
public class ClxDOMBuilder {

    /**
     * Holds the two compiled operand xpaths read from the op1 and op2 attributes of a comparison
     * element.
     */
    private static class BinaryPredicateParams {
        XPathExpression op1;
        XPathExpression op2;
    }

    /**
     * Holds the two sub-formulas built from the exactly two formula children of and, or, implies
     * or iff.
     */
    private static class BinaryOperatorParams {
        ClxFormula formula1;
        ClxFormula formula2;
    }

    private final XPathEngine xpathEngine;

    private final ClxDOMHelper helper;

    /**
     * Passed as the last argument of getChildrenWithNS whenever formula children are collected;
     * defaults to true.
     */
    private boolean macroNoNS = true;
    /**
     * Passed to UtilDOM.getChildrenNS when createReport looks for errorReport children; defaults
     * to true.
     */
    private boolean reportNoNS = true;
    /**
     * While true, the default, createHeaderNull returns null and no header is parsed.
     */
    private boolean skipHeader = true;

    /**
     * Macro calls created during the current build, in creation order. It is null outside a build,
     * and createExtMacroCall needs it to be non-null.
     */
    private List createdMacroCalls = null;

    /**
     * Operator calls created during the current build; createOperator adds to it, so it must be
     * set by an entry point first.
     */
    private List createdOperatorCalls = null;

    /**
     * Names that formula, key, variable and macro-call xpaths may use. Declarations add to it and
     * the end of a quantifier or macro scope removes from it.
     */
    private Set availableVars = null;

    /**
     * Names usable by report xpaths. Declarations add to it, but quantifier and macro-param names
     * are not removed when their scope ends. createRule restores its content after each rule.
     */
    private Set availableVarsError = null;

    public ClxDOMBuilder(XPathEngine engine, ClxDOMHelper helper) {
        this.xpathEngine = engine;
        this.helper = helper;
    }

    public void setAllowReportNoNS(boolean allowNoNS) {
        reportNoNS = allowNoNS;
    }

    public void setAllowMacroNoNS(boolean allowNoNS) {
        macroNoNS = allowNoNS;
    }

    public void setSkipHeader(boolean skipHeader) {
        this.skipHeader = skipHeader;
    }

    /**
     * Checks against the normal scope in availableVars; report xpaths use the three-argument form
     * with availableVarsError instead.
     */
    private XPathExpression createXPath(String xpath, Element errorElement)
            throws ClxBuilderException {
        return this.createXPath(xpath, errorElement, this.availableVars);
    }

    /**
     * Compiles first, so a syntax error is reported before any undeclared variable. It then takes
     * the variable names referenced in the text and subtracts the allowed set: with only a
     * declared, an xpath using a and b fails naming [b]. An xpath with no variables passes the
     * check whatever the set holds.
     */
    private XPathExpression createXPath(String xpath, Element errorElement, Set variables)
            throws ClxBuilderException {
        XPathExpression expression = null;
        try {
            expression = this.xpathEngine.createExpression(xpath);
        } catch (XPathException e) {
            throw new ClxBuilderException("Unable to compile xpath " + xpath, this.getErrorPath(errorElement), e);
        }

        // check the variables
        Set requiredVars = XPathUtil.extractVariableNames(xpath);
        if (!requiredVars.isEmpty()) {
            // removeAll changes the set returned by extractVariableNames; afterwards that set
            // serves only to build the error message.
            requiredVars.removeAll(variables);
            if (!requiredVars.isEmpty()) {
                throw new ClxBuilderException("Variables " + requiredVars.toString()
                        + " are used in xpath but have not been declared, xpath: " + xpath, this.getErrorPath(errorElement));
            }
        }

        return expression;
    }


    /**
     * Rejects a name already in availableVars, so a nested quantifier or macro param cannot reuse
     * an enclosing or earlier top-level name, while a name released earlier may be declared again.
     * The error set gets the name too, with no duplicate check there.
     */
    private void declareVariable(String varName, Element errorElement) throws ClxBuilderException {
        if (!this.availableVars.add(varName)) {
            throw new ClxBuilderException("Variable " + varName + " already in use", this.getErrorPath(errorElement));
        }
        this.availableVarsError.add(varName);
    }

    /**
     * Returns one entry per element, holding its text value with whitespace formatted at both
     * ends, in element order; the values are not joined.
     */
    private List concatElemsValue(List elements) {
        List result = new ArrayList(elements.size());
        Iterator i = elements.iterator();
        while (i.hasNext()) {
            Element e = (Element) i.next();
            result.add(UtilDOM.formatWhitespaces(UtilDOM.getElementValue(e), true, true));
        }
        return result;
    }

    private String getErrorPath(Node elem) {
        return UtilDOM.getSimplePath(elem);
    }

    /**
     * Formula children are those in the macro namespace, also taking unqualified ones when
     * macroNoNS is set.
     */
    private List getChildrenFormulas(Element root) throws ClxBuilderException {
        return this.helper.getChildrenWithNS(root, "http://www.clixml.org/clix/1.0/Macro", this.macroNoNS);
    }

    /**
     * Resets the per-build state, then builds each macro child in order. A name already held in
     * the result (addMacro returns the earlier macro) fails, and so does a document with no macro.
     * The collected macro and operator calls go to the result before the state is cleared.
     */
    public ClxMacroDefinitions createMacroDefinitions(Element macroDefElem) throws ClxBuilderException {
        this.createdMacroCalls = new ArrayList();
        this.createdOperatorCalls = new ArrayList();
        this.availableVars = new HashSet();
        this.availableVarsError = new HashSet();

        ClxHeader header = this.createHeaderNull(this.helper.getFirstOne(macroDefElem, "header"));
        ClxMacroDefinitions result = new ClxMacroDefinitions(header);
        List macroElems = this.helper.getChildren(macroDefElem, "macro");
        Iterator i = macroElems.iterator();
        while (i.hasNext()) {
            Element macroElem = (Element) i.next();
            ClxMacro macro = this.createMacro(macroElem);
            ClxMacro prev = result.addMacro(macro);
            if (prev != null) {
                throw new ClxBuilderException("Macro " + macro.getName() + " already defined", this.getErrorPath(macroElem));
            }
        }
        macroElems = null;

        if (result.getMacroNames().isEmpty()) {
            throw new ClxBuilderException("At least one macro definition required", this.getErrorPath(macroDefElem));
        }
        result.setMacroCalls(this.createdMacroCalls);
        result.setOperatorCalls(this.createdOperatorCalls);
        // The fields are cleared only on success; after an exception they keep their values until
        // the next entry point resets them.
        this.createdMacroCalls = null;
        this.createdOperatorCalls = null;

        this.availableVars = null;
        this.availableVarsError = null;

        return result;
    }

    /**
     * Children are handled strictly in document order, so a variable is visible only to later
     * keys, variables and rules. Any element other than macros, variable, key or rule fails.
     */
    public ClxRules createRules(Element rulesElem) throws ClxBuilderException {
        this.createdMacroCalls = new ArrayList();
        this.createdOperatorCalls = new ArrayList();
        this.availableVars = new HashSet();
        this.availableVarsError = new HashSet();

        List macroHrefs = new ArrayList();
        List variables = new ArrayList();
        List keys = new ArrayList();
        List rules = new ArrayList();

        List children = this.helper.getChildren(rulesElem);
        Iterator i = children.iterator();
        while (i.hasNext()) {
            Element elem = (Element) i.next();
            String elemName = this.helper.getNodeName(elem);
            if ("macros".equals(elemName)) {
                macroHrefs.add(this.createMacrosHref(elem));
            } else if ("variable".equals(elemName)) {
                variables.add(this.createVariable(elem));
            } else if ("key".equals(elemName)) {
                keys.add(this.createKey(elem));
            } else if ("rule".equals(elemName)) {
                rules.add(this.createRule(elem));
            } else {
                throw new ClxBuilderException("Element " + elemName + " not expected in rule set", this.getErrorPath(elem));
            }
        }

        children = null;
        ClxRules result = new ClxRules(macroHrefs, variables, keys);
        if (rules.isEmpty()) {
            throw new ClxBuilderException("At least on rule is required", this.getErrorPath(rulesElem));
        }

        // addRuleAll returns the first rule whose id clashes. That error carries the rule-set
        // element's path, because the individual rule element is no longer at hand.
        ClxRule duplicate = result.addRuleAll(rules);
        if (duplicate != null) {
            throw new ClxBuilderException("Rule " + duplicate.getId() + " already defined", this.getErrorPath(rulesElem));
        }

        result.setMacroCalls(this.createdMacroCalls);
        result.setOperatorCalls(this.createdOperatorCalls);
        this.createdMacroCalls = null;
        this.createdOperatorCalls = null;

        this.availableVars = null;
        this.availableVarsError = null;

        return result;
    }

    /**
     * Params are declared as variables only while the output formula is built and are then removed
     * from availableVars, though they stay in availableVarsError. A param name repeated in one
     * macro fails in declareVariable.
     */
    private ClxMacro createMacro(Element macroElem) throws ClxBuilderException {
        String name = this.helper.getAttrValueNoEmpty(macroElem, "name");
        ClxHeader header = this.createHeaderNull(this.helper.getFirstOne(macroElem, "header"));

        //formal params
        Set params = new HashSet();
        List paramElems = this.helper.getChildren(macroElem, "param");
        Iterator i = paramElems.iterator();
        while (i.hasNext()) {
            Element paramElem = (Element) i.next();
            String paramName = this.helper.getAttrValueNoEmpty(paramElem, "name");

            this.declareVariable(paramName, paramElem);
            params.add(paramName);
        }
        paramElems = null;

        //macro output
        Element outputElem = this.helper.getFirstOne(macroElem, "output");
        if (outputElem == null) {
            throw new ClxBuilderException("Element output is missing for macro " + name, this.getErrorPath(macroElem));
        }

        List formulaElems = getChildrenFormulas(outputElem);
        // The output element must hold exactly one formula child; zero or several fail.
        if (formulaElems.size() != 1) {
            throw new ClxBuilderException("Exacly one formula definition expected for macro " + name, this.getErrorPath(outputElem));
        }

        ClxFormula output = this.createFormula((Element) formulaElems.get(0));

        //cleanup vars
        availableVars.removeAll(params);

        //make macro
        return new ClxMacro(name, params, output, header);
    }

    private String createMacrosHref(Element macrosElem) throws ClxBuilderException {
        return this.helper.getAttrValueNoEmpty(macrosElem, "href");
    }

    private ClxVariable createVariable(Element variableElem) throws ClxBuilderException {
        String id = this.helper.getAttrValueNoEmpty(variableElem, "id");
        String xpath = this.helper.getAttrValueNoEmpty(variableElem, "xpath");

        // The id is declared after its xpath is compiled, so a variable cannot use itself.
        // Variables, keys and rules see only top-level variables from earlier siblings, in
        // document order.
        XPathExpression expression = this.createXPath(xpath, variableElem);
        this.declareVariable(id, variableElem);
        return new ClxVariable(id, expression);
    }

    /**
     * Both the match and the use xpath are checked against the variables declared so far. A key
     * declares no variable of its own.
     */
    private ClxKey createKey(Element keyElem) throws ClxBuilderException {
        String name = this.helper.getAttrValueNoEmpty(keyElem, "name");
        String match = this.helper.getAttrValueNoEmpty(keyElem, "match");
        String use = this.helper.getAttrValueNoEmpty(keyElem, "use");

        return new ClxKey(name, this.createXPath(match, keyElem), this.createXPath(use, keyElem));
    }

    private ClxRule createRule(Element ruleElem) throws ClxBuilderException {
        // Snapshot taken so that quantifier names declared in this rule's formula, which stay in
        // availableVarsError, are seen by this rule's report and then discarded.
        final Set oldAvailableVarsError = new HashSet(this.availableVarsError);

        String id = this.helper.getAttrValueNoEmpty(ruleElem, "id");
        // Boolean.valueOf yields true only for a case-insensitive "true"; any other value, or the
        // "false" passed as default, leaves the rule enabled.
        boolean disabled = Boolean.valueOf(this.helper.getAttrValue(ruleElem, "disabled", "false")).booleanValue();
        Element reportElement = null;
        ClxHeader header = null;

        ClxExtErrorReport report = null;
        ClxFormula formula = null;

        String defaultErrMsg = "Rule " + id + " violated";

        List children = this.getChildrenFormulas(ruleElem);
        Iterator i = children.iterator();
        Element child = null;

        //parse child elements, the last one is the formula
        while (i.hasNext()) {
            child = (Element) i.next();

            // The last formula-namespace child is always taken as the formula, whatever its name,
            // so a header placed last goes to createFormula. Each earlier child must be a header
            // or report in the helper's namespace; with several reports only the last is kept.
            if (!i.hasNext()) {
                formula = this.createFormula(child);
            } else if (this.helper.isNS(child.getNamespaceURI())) {
                String name = this.helper.getNodeName(child);
                if ("header".equals(name)) {
                    header = this.createHeaderNull(child);
                } else if ("report".equals(name)) {
                    reportElement = child;
                } else {
                    throw new ClxBuilderException("Unknown element in rule " + id, this.getErrorPath(child));
                }
            } else {
                throw new ClxBuilderException("Unknown element in rule " + id + " - invalid namespace", this.getErrorPath(child));
            }
        }

        children = null;
        // Reached only when the rule has no children from getChildrenFormulas; this message
        // carries no element path.
        if (formula == null) {
            throw new ClxBuilderException("Formula definition is missing for rule " + id);
        }

        //make report
        if (reportElement != null) {
            report = this.createReport(reportElement, defaultErrMsg);
        } else {
            report = new ClxExtErrorReport(defaultErrMsg);
        }
        this.availableVarsError = oldAvailableVarsError;

        return new ClxRule(id, disabled, header, report, formula);
    }

    /**
     * Returns null when headers are skipped or absent, so holders of ClxHeader must allow null.
     * Descriptions keep their markup through printElementContent, while authors and comments keep
     * only text values.
     */
    private ClxHeader createHeaderNull(Element headerElem) {
        if (this.skipHeader || headerElem == null) {
            return null;
        }

        List authors = this.concatElemsValue(this.helper.getChildren(headerElem, "author"));
        List comments = this.concatElemsValue(this.helper.getChildren(headerElem, "comment"));

        List descElems = this.helper.getChildren(headerElem, "description");
        List descriptions = new ArrayList(descElems.size());
        Iterator i = descElems.iterator();
        while (i.hasNext()) {
            Element desc = (Element) i.next();
            descriptions.add(UtilDOM.formatWhitespaces(UtilDOM.printElementContent(desc), true, true));
        }

        return new ClxHeader(authors, descriptions, comments);
    }

    /**
     * Without an errorReport child, the printed content of the report element becomes the whole
     * message, in the single-argument report form. Otherwise only the first errorReport child is
     * used and later ones are ignored. Its namespace picks the helper: namespace-bound for the
     * Report namespace, plain otherwise.
     */
    private ClxExtErrorReport createReport(Element reportElem, String defaultMessage) throws ClxBuilderException {
        //look for an errorReport child
        List children = UtilDOM.getChildrenNS(reportElem, "errorReport",
                "http://www.clixml.org/clix/1.0/Report", this.reportNoNS);

        //no such element - the report content is the message
        Iterator i = children.iterator();
        if (!i.hasNext()) {
            children = null;
            return new ClxExtErrorReport(UtilDOM.printElementContent(reportElem));
        }

        //use a helper matching the errorReport element's namespace
        Element e = (Element) i.next();
        String ns = e.getNamespaceURI();
        if ("http://www.clixml.org/clix/1.0/Report".equals(ns)) {
            return this.createExtErrorReport(e, ClxDOMHelperNS.newInstance(ns), defaultMessage);
        } else {
            return this.createExtErrorReport(e, ClxDOMHelper.newInstance(), defaultMessage);
        }
    }

    /**
     * Turns errorMessage content into ordered parts. valueOf elements in the report namespace
     * become xpath parts checked against availableVarsError, other report-namespace elements fail,
     * elements from other namespaces are kept as printed markup, and text or CDATA is
     * whitespace-formatted. Comments and other node kinds are skipped because the switch has no
     * other case.
     */
    private List createExtErrorMessage(Element msgElem, ClxDOMHelper repHelper) throws ClxBuilderException {
        NodeList nl = msgElem.getChildNodes();
        int size = nl.getLength();
        List result = new ArrayList(size);
        for (int i = 0; i < size; i++) {
            Node node = nl.item(i);

            switch (node.getNodeType()) {
                case Node.ELEMENT_NODE: {
                    Element elem = (Element) node;
                    String name = repHelper.getNodeName(elem);
                    String ns = elem.getNamespaceURI();
                    if (repHelper.isNS(ns)) {
                        if ("valueOf".equals(name)) {
                            String xpath = repHelper.getAttrValueNoEmpty(elem, "xpath");
                            String error = repHelper.getAttrValue(elem, "error", null);
                            result.add(new ClxExtErrorMessageXPath(this.createXPath(xpath, elem, this.availableVarsError), error));
                        } else {
                            throw new ClxBuilderException("Unknown element in error message", this.getErrorPath(elem));
                        }
                    } else {
                        result.add(new ClxExtErrorMessageText(UtilDOM.printElement(elem)));
                    }
                }
                break;
                // Text falls through to the CDATA case so that both share one handling.
                case Node.TEXT_NODE:

                case Node.CDATA_SECTION_NODE: {
                    // Leading whitespace is trimmed while no part has been added yet, and trailing
                    // whitespace only for the last child node. For text, valueOf, text, the first
                    // text gets (true, false) and the last gets (false, true). Parts that come out
                    // empty are dropped.
                    String msg = UtilDOM.formatWhitespaces(node.getNodeValue(), result.isEmpty(), i + 1 >= size);
                    if (msg.length() > 0) {
                        result.add(new ClxExtErrorMessageText(msg));
                    }
                }
                break;
            }
        }

        return result;
    }

    /**
     * Reads errorLevel, then the errorNode xpaths, then errorMessage from one errorReport element.
     */
    private ClxExtErrorReport createExtErrorReport(Element extReportElem, ClxDOMHelper repHelper,
                                                   String defaultMessage) throws ClxBuilderException {
        // 1 = error, 2 = warning
        int errorLevel = 1;
        Element levelElem = repHelper.getFirstOne(extReportElem, "errorLevel");
        if (levelElem != null) {
            String value = repHelper.getAttrValueNoEmpty(levelElem, "name");
            // Only the exact upper-case names ERROR and WARNING are accepted, so "error" fails.
            if ("ERROR".equals(value)) {
                errorLevel = 1;
            } else if ("WARNING".equals(value)) {
                errorLevel = 2;
            } else {
                throw new ClxBuilderException(value + " is not a valid error-level name", this.getErrorPath(levelElem));
            }
        }
        levelElem = null;

        //context nodes
        List nodeElems = repHelper.getChildren(extReportElem, "errorNode");
        List errorNodes = new ArrayList(nodeElems.size());
        Iterator i = nodeElems.iterator();
        while (i.hasNext()) {
            Element elem = (Element) i.next();
            String xpath = repHelper.getAttrValueNoEmpty(elem, "xpath");
            // Checked against availableVarsError, so names bound by the rule's quantifiers are
            // allowed here.
            errorNodes.add(this.createXPath(xpath, elem, this.availableVarsError));
        }
        nodeElems = null;

        //error message
        Element msgElem = repHelper.getFirstOne(extReportElem, "errorMessage");
        List messages = null;
        if (msgElem == null) {
            // A mutable list is needed even without errorMessage, because the default message may
            // be added below.
            messages = new ArrayList(1);
        } else {
            messages = this.createExtErrorMessage(msgElem, repHelper);
        }
        msgElem = null;

        //no messages - use the default message
        if (messages.isEmpty()) {
            // Also covers an errorMessage whose content produced no parts, such as whitespace
            // only.
            messages.add(new ClxExtErrorMessageText(defaultMessage));
        }

        //build error report
        return new ClxExtErrorReport(errorLevel, messages, errorNodes);
    }

    /**
     * Param values are compiled against availableVars at the call site, and the map keyed by param
     * name rejects a second param of the same name. The macro name is not matched against any
     * definition here. The call is recorded in createdMacroCalls so the entry point can attach it
     * to its result.
     */
    private ClxExtMacroCall createExtMacroCall(Element macroCallElem, ClxDOMHelper macroHelper) throws ClxBuilderException {
        String name = macroHelper.getAttrValueNoEmpty(macroCallElem, "name");
        Map params = new HashMap();
        List paramElems = macroHelper.getChildren(macroCallElem, "param");
        Iterator i = paramElems.iterator();
        while (i.hasNext()) {
            Element param = (Element) i.next();
            String paramName = macroHelper.getAttrValueNoEmpty(param, "name");
            XPathExpression xpath = this.createXPath(macroHelper.getAttrValueNoEmpty(param, "value"), param);

            Object oldVal = params.put(paramName, xpath);
            if (oldVal != null) {
                throw new ClxBuilderException("Parameter " + paramName + " defined more then once "
                        + "for macro " + name, this.getErrorPath(param));
            }
        }
        paramElems = null;

        ClxExtMacroCallPostPrep macroCall = new ClxExtMacroCallPostPrep(name, params);
        this.createdMacroCalls.add(macroCall);
        return macroCall;
    }


    private ClxFormula createFormula(Element formulaElem) throws ClxBuilderException {
        // Dispatches on the local name alone; every caller passes children already filtered by
        // getChildrenFormulas, so the namespace is not checked here.
        String name = this.helper.getNodeName(formulaElem);

        if ("forall".equals(name)) {
            return this.createForAll(formulaElem);
        } else if ("exists".equals(name)) {
            return this.createExists(formulaElem);
        } else if ("equal".equals(name)) {
            return this.createEqual(formulaElem);
        } else if ("notEqual".equals(name)) {
            return this.createNotEqual(formulaElem);
        } else if ("same".equals(name)) {
            return this.createSame(formulaElem);
        } else if ("less".equals(name)) {
            return this.createLess(formulaElem);
        } else if ("greater".equals(name)) {
            return this.createGreater(formulaElem);
        } else if ("lessOrEqual".equals(name)) {
            return this.createLessOrEqual(formulaElem);
        } else if ("greaterOrEqual".equals(name)) {
            return this.createGreaterOrEqual(formulaElem);
        } else if ("and".equals(name)) {
            return this.createAnd(formulaElem);
        } else if ("or".equals(name)) {
            return this.createOr(formulaElem);
        } else if ("implies".equals(name)) {
            return this.createImplies(formulaElem);
        } else if ("iff".equals(name)) {
            return this.createIff(formulaElem);
        } else if ("not".equals(name)) {
            return this.createNot(formulaElem);
        } else if ("operator".equals(name)) {
            return this.createOperator(formulaElem);
        } else if ("macroCall".equals(name)) {
            ClxDOMHelper macroHelper;
            // The macroCall helper follows the element's own namespace: namespace-bound for the
            // macro namespace, plain for an unqualified element.
            if ("http://www.clixml.org/clix/1.0/Macro".equals(formulaElem.getNamespaceURI())) {
                macroHelper = ClxDOMHelperNS.newInstance("http://www.clixml.org/clix/1.0/Macro");
            } else {
                macroHelper = ClxDOMHelper.newInstance();
            }

            return this.createExtMacroCall(formulaElem, macroHelper);
        }

        throw new ClxBuilderException("Unknown formula " + name, this.getErrorPath(formulaElem));
    }

    /**
     * The bound variable is declared before the body is built and removed before "in" is compiled.
     * The body can use it but the "in" xpath cannot, and a later sibling may reuse the name. An
     * empty body becomes ClxFormulaTrue, and more than one child fails.
     */
    private ClxForAll createForAll(Element forAllElem) throws ClxBuilderException {
        String var = this.helper.getAttrValueNoEmpty(forAllElem, "var");
        String in = this.helper.getAttrValueNoEmpty(forAllElem, "in");

        this.declareVariable(var, forAllElem);

        List children = this.getChildrenFormulas(forAllElem);
        int size = children.size();
        ClxFormula formula = null;
        if (size == 0) {
            formula = new ClxFormulaTrue();
        } else if (size == 1) {
            formula = this.createFormula((Element) children.get(0));
        } else {
            throw new ClxBuilderException("Exacly one formula expected", this.getErrorPath(forAllElem));
        }

        this.availableVars.remove(var);
        return new ClxForAll(var, this.createXPath(in, forAllElem), formula);
    }

    /**
     * Uses the same variable scoping and empty-body rule as createForAll.
     */
    private ClxExists createExists(Element existsElem) throws ClxBuilderException {
        String var = this.helper.getAttrValueNoEmpty(existsElem, "var");
        String in = this.helper.getAttrValueNoEmpty(existsElem, "in");

        this.declareVariable(var, existsElem);

        List children = this.getChildrenFormulas(existsElem);
        int size = children.size();
        ClxFormula formula = null;
        if (size == 0) {
            formula = new ClxFormulaTrue();
        } else if (size == 1) {
            formula = this.createFormula((Element) children.get(0));
        } else {
            throw new ClxBuilderException("at most one child expected", this.getErrorPath(existsElem));
        }

        this.availableVars.remove(var);
        return new ClxExists(var, this.createXPath(in, existsElem), formula);
    }

    /**
     * op1 is compiled before op2, so a problem in op1 is the one reported when both are faulty.
     */
    private BinaryPredicateParams getBinaryPredicateParams(Element elem) throws ClxBuilderException {
        BinaryPredicateParams result = new BinaryPredicateParams();
        result.op1 = this.createXPath(this.helper.getAttrValueNoEmpty(elem, "op1"), elem);
        result.op2 = this.createXPath(this.helper.getAttrValueNoEmpty(elem, "op2"), elem);
        return result;
    }

    private ClxEqual createEqual(Element equalElem) throws ClxBuilderException {
        BinaryPredicateParams params = this.getBinaryPredicateParams(equalElem);
        return new ClxEqual(params.op1, params.op2);
    }

    private ClxGreater createGreater(Element greaterElem) throws ClxBuilderException {
        BinaryPredicateParams params = this.getBinaryPredicateParams(greaterElem);
        return new ClxGreater(params.op1, params.op2);
    }

    private ClxGreaterOrEqual createGreaterOrEqual(Element greaterOrEqualElem) throws ClxBuilderException {
        BinaryPredicateParams params = this.getBinaryPredicateParams(greaterOrEqualElem);
        return new ClxGreaterOrEqual(params.op1, params.op2);
    }

    private ClxLess createLess(Element lessElem) throws ClxBuilderException {
        BinaryPredicateParams params = this.getBinaryPredicateParams(lessElem);
        return new ClxLess(params.op1, params.op2);
    }

    private ClxLessOrEqual createLessOrEqual(Element lessOrEqualElem) throws ClxBuilderException {
        BinaryPredicateParams params = this.getBinaryPredicateParams(lessOrEqualElem);
        return new ClxLessOrEqual(params.op1, params.op2);
    }

    private ClxNotEqual createNotEqual(Element notEqualElem) throws ClxBuilderException {
        BinaryPredicateParams params = this.getBinaryPredicateParams(notEqualElem);
        return new ClxNotEqual(params.op1, params.op2);
    }

    private ClxSame createSame(Element sameElem) throws ClxBuilderException {
        BinaryPredicateParams params = this.getBinaryPredicateParams(sameElem);
        return new ClxSame(params.op1, params.op2);
    }

    /**
     * formula1 is built before formula2 in document order, which also fixes the order in which
     * their macro and operator calls enter the collected lists.
     */
    private BinaryOperatorParams getBinaryOperatorParams(Element elem) throws ClxBuilderException {
        BinaryOperatorParams params = new BinaryOperatorParams();
        //children
        List formulas = this.getChildrenFormulas(elem);
        if (formulas.size() != 2) {
            throw new ClxBuilderException("Exacly two children required", this.getErrorPath(elem));
        }

        params.formula1 = this.createFormula((Element) formulas.get(0));
        params.formula2 = this.createFormula((Element) formulas.get(1));

        return params;
    }

    private ClxAnd createAnd(Element andElem) throws ClxBuilderException {
        BinaryOperatorParams param = this.getBinaryOperatorParams(andElem);
        return new ClxAnd(param.formula1, param.formula2);
    }

    private ClxIff createIff(Element iffElem) throws ClxBuilderException {
        BinaryOperatorParams param = this.getBinaryOperatorParams(iffElem);
        return new ClxIff(param.formula1, param.formula2);
    }

    private ClxImplies createImplies(Element impliesElem) throws ClxBuilderException {
        BinaryOperatorParams param = this.getBinaryOperatorParams(impliesElem);
        return new ClxImplies(param.formula1, param.formula2);
    }

    private ClxOr createOr(Element orElem) throws ClxBuilderException {
        BinaryOperatorParams param = this.getBinaryOperatorParams(orElem);
        return new ClxOr(param.formula1, param.formula2);
    }

    private ClxNot createNot(Element notElem) throws ClxBuilderException {
        //children
        List elems = this.getChildrenFormulas(notElem);
        if (elems.size() != 1) {
            throw new ClxBuilderException("Exacly one child required", this.getErrorPath(notElem));
        }
        return new ClxNot(this.createFormula((Element) elems.get(0)));
    }

    /**
     * Param values stay raw strings and are not compiled as xpath, so no variable check applies to
     * them. Param names may repeat because they go into a list. The call is recorded in
     * createdOperatorCalls.
     */
    private ClxOperatorCall createOperator(Element operatorElem) throws ClxBuilderException {
        String name = this.helper.getAttrValueNoEmpty(operatorElem, "name");

        List paramElems = this.helper.getChildren(operatorElem, "param");
        List params = new ArrayList(paramElems.size());
        Iterator i = paramElems.iterator();
        while (i.hasNext()) {
            Element paramElem = (Element) i.next();
            String paramName = this.helper.getAttrValueNoEmpty(paramElem, "name");
            String paramValue = this.helper.getAttrValueNoEmpty(paramElem, "value");
            params.add(new ClxOperatorParam(paramName, paramValue));
        }
        paramElems = null;

        ClxOperatorCallPostPrep opCall =
                new ClxOperatorCallPostPrep(name, params);
        this.createdOperatorCalls.add(opCall);
        return opCall;
    }
}
