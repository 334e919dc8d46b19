/*
 * Carries an SDK call's answer as an immutable triple that callers test with isSuccess. The
 * two-argument getResult fills in the message itself, so a caller holding only a server code still
 * gets readable text.
 */
package com.ixrorio.hsp;

/**
 * The outcome of an SDK call: the domain that answered, a code (0 is success) and a message.
 */
public class HSPResult {

	public static final int SUCCESS = 0;

	private final String domain;
	private final int code;
	private final String message;

	public HSPResult(String domain, int code, String message) {
		this.domain = domain;
		this.code = code;
		this.message = message;
	}

	public static HSPResult getResult(String domain, int code) {
		// For example, getResult(d, 0) gives message "Success" and getResult(d, -2) gives "Error".
		return new HSPResult(domain, code, code == SUCCESS ? "Success" : "Error");
	}

	public static HSPResult getResult(String domain, int code, String message) {
		return new HSPResult(domain, code, message);
	}

	public static HSPResult getSuccessResult(String domain) {
		return getResult(domain, SUCCESS);
	}

	public boolean isSuccess() {
		return code == SUCCESS;
	}

	public String getDomain() {
		return domain;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "HSPResult[domain=" + domain + ", code=" + code + ", message=" + message + "]";
	}
}
