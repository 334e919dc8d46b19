// Stand-in for the Facebook SDK (a sign-in service), used in tests and tries; not part of the SDK.
package com.facebook;

/**
 * The states a {@link Session} goes through.
 */
public enum SessionState {
	OPENING,
	OPENED,
	CLOSED
}
