package com.ixrorio.hsp.ui;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A screen to launch: its action, the screen class registered for it, and its parameters.
 */
public final class HSPUiUri {

	private final String action;
	private final String className;
	/**
	 * Keeps insertion order, so toString lists the factory defaults first. Setting a name again
	 * replaces its value.
	 */
	private final Map<String, String> parameters = new LinkedHashMap<String, String>();

	HSPUiUri(String action, String className) {
		this.action = action;
		this.className = className;
	}

	public String getAction() {
		return action;
	}

	String getClassName() {
		return className;
	}

	/** The parameter's value, or null where it is not set. */
	public String getParameter(String name) {
		return parameters.get(name);
	}

	public void setParameter(String name, String value) {
		parameters.put(name, value);
	}

	@Override
	public String toString() {
		return "HSPUiUri[" + action + ", " + parameters + "]";
	}
}
