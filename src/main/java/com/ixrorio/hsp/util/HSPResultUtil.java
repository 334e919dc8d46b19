package com.ixrorio.hsp.util;

import android.content.DialogInterface;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.ResourceUtil;

/**
 * Shows a failed result to the user.
 */
public final class HSPResultUtil {

	private HSPResultUtil() {
	}

	public static void showErrorAlertDialog(HSPResult result) {
		showErrorAlertDialog(result, null);
	}

	/** An alert with the result's message and code; OK calls the listener (may be null). */
	public static void showErrorAlertDialog(HSPResult result, DialogInterface.OnClickListener listener) {
		// The body is the message, then the code, e.g. "Timed out (42)". A missing title string
		// passes null.
		DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.common.alert.error.title"),
				result.getMessage() + " (" + result.getCode() + ")", listener);
	}
}
