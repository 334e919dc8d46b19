package com.nhncorp.nelo2.android.exception;

/**
 * Error of the NELO2 client: an invalid setting or event.
 */
public class Nelo2Exception extends Exception {

	private static final long serialVersionUID = 1L;

	public Nelo2Exception(String message) {
		super(message);
	}

	/**
	 * @param title short kind of the error, put before the message
	 * @param message what went wrong
	 */
	public Nelo2Exception(String title, String message) {
		// No separator is added: ("Bad setting: ", "port") gives "Bad setting: port".
		super(title + message);
	}
}
