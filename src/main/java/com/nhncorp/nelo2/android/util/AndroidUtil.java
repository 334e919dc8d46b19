/*
 * Returns the phone network's country ISO code, or an empty string when no TelephonyManager is
 * given.
 */
package com.nhncorp.nelo2.android.util;

import android.telephony.TelephonyManager;

public class AndroidUtil {

	public static String getCountry(TelephonyManager telephonyManager){
		if (telephonyManager == null) {
			return "";
		} else {
			return telephonyManager.getNetworkCountryIso();
		}
	}
}
