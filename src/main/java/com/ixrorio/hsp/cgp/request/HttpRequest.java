package com.ixrorio.hsp.cgp.request;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameters of one promotion request (memberNo, gameNo, promotionId, ...), filled when the call is made.
 */
public class HttpRequest {
	/**
	 * The map itself is fixed; callers put and read parameters in this same instance.
	 */
	public final Map<String, String> parameterMap = new HashMap<String, String>();
}
