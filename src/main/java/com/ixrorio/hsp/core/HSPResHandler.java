package com.ixrorio.hsp.core;

import com.ixrorio.hsp.HSPResult;

/**
 * Receives the answer of a request: the result and the answer's bytes (null when the request failed).
 */
public interface HSPResHandler {
	/**
	 * MashupMessageUtil passes the context ResourceUtil gave when the request was made.
	 */
	void onReceive(Object context, HSPResult result, byte[] resData);
}
