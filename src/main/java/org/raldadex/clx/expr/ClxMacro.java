package org.raldadex.clx.expr;

import java.util.Set;

/**
 * A macro definition: its name, its parameter names and the formula it stands for.
 */
public class ClxMacro {

	private final String name;
	private final Set params;
	private final ClxFormula output;
	private final ClxHeader header;

	public ClxMacro(String name, Set params, ClxFormula output, ClxHeader header) {
		this.name = name;
		this.params = params;
		this.output = output;
		this.header = header;
	}

	public String getName() {
		return name;
	}

	public Set getParams() {
		return params;
	}

	public ClxFormula getOutput() {
		return output;
	}

	public ClxHeader getHeader() {
		return header;
	}
}
