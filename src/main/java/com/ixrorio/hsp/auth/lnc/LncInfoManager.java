package com.ixrorio.hsp.auth.lnc;

import com.ixrorio.hsp.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * The launch settings of the login: the sns map (per sns its authorizeUrl, signUpUrl, consumerKey,
 * consumerSecret), the idps' ids and the terms URL. They are read once from lnc.json, which ships
 * next to this class.
 */
public final class LncInfoManager {

	private static final String TAG = "LncInfoManager";
	private static final String SETTINGS = "lnc.json";

	private static Map settings;

	private LncInfoManager() {
	}

	/**
	 * Parsed once, on first use, under the class lock. If the read or parse fails, the settings
	 * become an empty map. The file is then not read again, and every lookup answers null.
	 */
	private static synchronized Map getSettings() {
		if (settings == null) {
			try (InputStream in = LncInfoManager.class.getResourceAsStream(SETTINGS);
					Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
				settings = (Map) new JSONParser().parse(reader);
			} catch (IOException | ParseException e) {
				Log.e(TAG, "Cannot read the launch settings " + SETTINGS, e);
				settings = Collections.emptyMap();
			}
		}
		return settings;
	}

	private static Map getMap(Map map, String key) {
		Object value = map == null ? null : map.get(key);
		// A value of any other type counts as absent. Chained lookups therefore stay null-safe:
		// getMap(null, k) is null.
		return value instanceof Map ? (Map) value : null;
	}

	private static String getString(Map map, String key) {
		Object value = map == null ? null : map.get(key);
		// Any value is read through its toString. For example, a numeric consumerKey of 12345
		// comes back as "12345".
		return value == null ? null : value.toString();
	}

	/** The sns settings by sns name, or null when there are none. */
	public static Map getSnsMap() {
		return getMap(getSettings(), "sns");
	}

	public static String getSnsConsumerKey(String sns) {
		return getString(getMap(getSnsMap(), sns), "consumerKey");
	}

	public static String getSnsConsumerSecret(String sns) {
		return getString(getMap(getSnsMap(), sns), "consumerSecret");
	}

	/** The idp's settings; its id is null when the settings do not name the idp. */
	public static LncIdpInfo getIdpInfo(String idp) {
		// Never returns null. If the idp section, the idp's entry or its id is missing, the
		// LncIdpInfo has a null id.
		return new LncIdpInfo(getString(getMap(getMap(getSettings(), "idp"), idp), "id"));
	}

	public static String getTermsUrl() {
		return getString(getSettings(), "termsUrl");
	}
}
