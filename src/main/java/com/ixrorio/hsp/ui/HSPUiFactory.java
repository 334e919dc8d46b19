package com.ixrorio.hsp.ui;

import java.util.HashMap;
import java.util.Map;

import com.ixrorio.hsp.ui.view.HSPWebView;

/**
 * The registry of screens: action -> screen class name and default parameters ("a=1&b=2").
 */
public final class HSPUiFactory {

	/**
	 * Guarded by the synchronized methods. Registering an action a second time replaces its class
	 * and defaults.
	 */
	private static final Map<String, String[]> registry = new HashMap<String, String[]>();

	static {
		registerUiUri("webview", HSPWebView.class.getName());
	}

	private HSPUiFactory() {
	}

	public static void registerUiUri(String action, String className) {
		registerUiUri(action, className, null);
	}

	public static synchronized void registerUiUri(String action, String className, String params) {
		registry.put(action, new String[] { className, params });
	}

	/** A new uri of that action with its default parameters, or null for an action not registered. */
	public static synchronized HSPUiUri getUiUri(String action) {
		// Each call builds a new uri, so setting parameters on it never changes the registered
		// defaults.
		String[] entry = registry.get(action);
		if (entry == null) {
			return null;
		}
		HSPUiUri uri = new HSPUiUri(action, entry[0]);
		if (entry[1] != null) {
			// "a=1&b&=2&c=x=y" gives a=1 and c=x=y. Pairs with no name are skipped, and values are
			// not decoded.
			for (String pair : entry[1].split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					uri.setParameter(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
		}
		return uri;
	}
}
