/*
 * Builds a rule set and the macro files it names, joins every macro call to its macro by name,
 * then runs the rules over a document and prints each reported error with the paths of its nodes.
 * A rule or macro file that fails to build prints its message and exits with 2. The exit code is
 * otherwise 1 or 0, as the error loop sets it.
 */
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.raldadex.clx.base.ClxValidationError;
import org.raldadex.clx.builder.ClxBuilderException;
import org.raldadex.clx.builder.ClxDOMBuilder;
import org.raldadex.clx.builder.ClxDOMHelper;
import org.raldadex.clx.exec.ClxExecutionContext;
import org.raldadex.clx.expr.ClxMacro;
import org.raldadex.clx.expr.ClxMacroDefinitions;
import org.raldadex.clx.expr.ClxRules;
import org.raldadex.clx.extension.ClxExtMacroCallPostPrep;
import org.raldadex.common.UtilDOM;
import org.raldadex.common.XdvErrorLevelSet;
import org.raldadex.xpath.jaxen.JaxenXPathEngine;
import org.w3c.dom.Node;

/** Checks a document against a rule set: java Validate RULES DOCUMENT; exits 1 on an ERROR. */
public class Validate {
    @SuppressWarnings("unchecked")
    public static void main(String[] args) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // The DOM helpers read getLocalName and getNamespaceURI, which return null on nodes from a
        // parser that is not namespace aware.
        factory.setNamespaceAware(true);
        DocumentBuilder parser = factory.newDocumentBuilder();
        File rulesFile = new File(args[0]);
        JaxenXPathEngine engine = new JaxenXPathEngine();
        ClxDOMBuilder builder = new ClxDOMBuilder(engine, ClxDOMHelper.newInstance());

        ClxRules rules;
        Map macros = new HashMap();
        List calls = new ArrayList();
        try {
            rules = builder.createRules(parser.parse(rulesFile).getDocumentElement());
            calls.addAll(rules.getMacroCalls());
            for (Iterator i = rules.getMacrosURL().iterator(); i.hasNext();) {
                // Macro file names resolve against the rules file's directory, not the working
                // directory.
                File macroFile = new File(rulesFile.getParentFile(), (String) i.next());
                ClxMacroDefinitions defs = builder.createMacroDefinitions(parser.parse(macroFile).getDocumentElement());
                macros.putAll(defs.getMacros());
                calls.addAll(defs.getMacroCalls());
            }
            // Calls are joined only after every macro file is read, so a call may name a macro
            // from any file; on duplicate names the file read later wins through putAll.
            for (Iterator i = calls.iterator(); i.hasNext();) {
                ClxExtMacroCallPostPrep call = (ClxExtMacroCallPostPrep) i.next();
                call.postPrepare((ClxMacro) macros.get(call.getMacroName()));
            }
        } catch (ClxBuilderException e) {
            System.out.println("Rules error: " + e.getMessage());
            System.exit(2);
            // System.exit does not return, but the compiler cannot tell; this return keeps rules
            // definitely assigned for the code below.
            return;
        }

        List errors = new ArrayList();
        ClxExecutionContext cntx = new ClxExecutionContext(engine, parser.parse(new File(args[1])));
        // Levels 1 and 2 both run, so warnings are collected and printed alongside errors.
        rules.executeDeep(cntx, errors, new XdvErrorLevelSet(new int[] {1, 2}));
        boolean failed = false;
        for (Iterator i = errors.iterator(); i.hasNext();) {
            ClxValidationError error = (ClxValidationError) i.next();
            // Only level 1 sets failure: a run with a single WARNING prints it and still exits 0.
            failed |= error.getErrorLevel() == 1;
            System.out.println(error);
            for (Iterator n = error.getNodes().iterator(); n.hasNext();) {
                System.out.println("    at " + UtilDOM.getSimplePath((Node) n.next()));
            }
        }
        // Any error of either level suppresses "valid", so a warnings-only run prints neither
        // "valid" nor a failure.
        if (errors.isEmpty()) {
            System.out.println("valid");
        }
        System.exit(failed ? 1 : 0);
    }
}
