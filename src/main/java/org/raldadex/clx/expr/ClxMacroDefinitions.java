package org.raldadex.clx.expr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The macros of one macro file by name, with the macro and operator calls their bodies make.
 */
public class ClxMacroDefinitions {

	private final ClxHeader header;
	private final Map macros = new LinkedHashMap();
	private Collection macroCalls = new ArrayList(0);
	private Collection operatorCalls = new ArrayList(0);

	public ClxMacroDefinitions(ClxHeader header) {
		this.header = header;
	}

	public ClxHeader getHeader() {
		return header;
	}

	/**
	 * Returns the macro of the same name that was replaced, or null.
	 */
	public ClxMacro addMacro(ClxMacro macro) {
		return (ClxMacro) macros.put(macro.getName(), macro);
	}

	public Set getMacroNames() {
		return macros.keySet();
	}

	/**
	 * Name to ClxMacro, as ClxExecutionContext.setMacros takes it.
	 */
	public Map getMacros() {
		return macros;
	}

	public Collection getMacroCalls() {
		return macroCalls;
	}

	public void setMacroCalls(Collection macroCalls) {
		this.macroCalls = macroCalls;
	}

	public Collection getOperatorCalls() {
		return operatorCalls;
	}

	public void setOperatorCalls(Collection operatorCalls) {
		this.operatorCalls = operatorCalls;
	}
}
