/*
 * A named validation rule that pairs a formula with a header and an error report and can be
 * switched off. execute returns the formula's boolean, executeSimple turns one failure into one
 * report error, and executeDeep resumes the formula through an execution point, collecting an
 * error per failing pass.
 */
package org.raldadex.clx.expr;

import java.util.List;

import org.raldadex.clx.base.ClxValidationError;
import org.raldadex.clx.exec.ClxExecutionContext;
import org.raldadex.clx.exec.ClxExecutionPoint;
import org.raldadex.clx.extension.ClxExtErrorReport;
import org.raldadex.common.XdvValidationException;

public class ClxRule {	

	private final String id;
	private final boolean disabled;
	private final ClxHeader header;
	private final ClxExtErrorReport report;
	private final ClxFormula formula;
	
	public ClxRule(String id, boolean disabled, ClxHeader header, ClxExtErrorReport report, ClxFormula formula) {
		this.id = id;
		this.disabled = disabled;
		this.header = header;
		this.report = report;
		this.formula = formula;
	}

	public boolean isDisabled() {
		return disabled;
	}
	
	public ClxFormula getFormula() {
		return formula;
	}

	public ClxHeader getHeader() {
		return header;
	}

	public String getId() {
		return id;
	}

	public ClxExtErrorReport getReport() {
		return report;
	}
	
	public boolean execute(ClxExecutionContext cntx) throws XdvValidationException {
		// A disabled rule counts as passing; executeSimple returns null and executeDeep adds
		// nothing in the same case.
		if (disabled) return true;
		return formula.executeFormula(cntx);
	}
	
	public ClxValidationError executeSimple(ClxExecutionContext cntx) throws XdvValidationException {
		if (disabled) return null;
		boolean valid = formula.executeFormula(cntx);
		if (! valid) {
			return report.generateError(cntx, this);
		} else {
			return null;
		}
	}
	
	public void executeDeep(ClxExecutionContext cntx, List errors) throws XdvValidationException {
		if (disabled) return;
		
		ClxExecutionPoint frame = new ClxExecutionPoint();
		boolean valid = false;
		// Each pass resumes the same frame; the loop ends at the first true result or once the
		// frame is finished, so two failing passes before it finishes add two errors.
		while (!valid && !frame.isFinished()) {
			valid = formula.executeFormula(cntx, frame);
			if (! valid)  {
				errors.add(report.generateError(cntx, this));
			}
		}
	}
	
	public String toString() {
		return (disabled ? "-" : "") + id;
	}
	
}
