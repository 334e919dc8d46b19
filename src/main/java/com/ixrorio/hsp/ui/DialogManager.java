package com.ixrorio.hsp.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * The SDK's dialogs over the current activity: one alert and one progress dialog at a time, shown on the UI thread.
 */
public final class DialogManager {

	/**
	 * Read and written only inside runnables given to runOnUiThread, and no lock guards them.
	 */
	private static Dialog alertDialog;
	private static Dialog progressDialog;

	private DialogManager() {
	}

	/** An alert with an OK button; OK calls the listener (may be null). */
	public static void showAlertDialogWithOkButton(String title, String message,
			DialogInterface.OnClickListener okListener) {
		// The OK text comes from the platform string android.R.string.ok.
		showAlertDialogWithOkCancelButton(title, message, ResourceUtil.getContext().getString(android.R.string.ok),
				okListener, null, null, null, null);
	}

	/** An alert with OK and Cancel buttons; each button calls its listener. */
	public static void showAlertDialogWithOkCancelButton(String title, String message,
			DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		showAlertDialogWithOkCancelButton(title, message, ResourceUtil.getContext().getString(android.R.string.ok),
				okListener, ResourceUtil.getContext().getString(android.R.string.cancel), cancelListener, null, null);
	}

	/**
	 * An alert with the given button texts (a null text leaves that button out); each button calls its listener,
	 * the back key calls cancelListener and closing the dialog calls dismissListener.
	 */
	public static void showAlertDialogWithOkCancelButton(final String title, final String message,
			final String okText, final DialogInterface.OnClickListener okListener,
			final String cancelText, final DialogInterface.OnClickListener cancelListener,
			final DialogInterface.OnCancelListener onCancelListener,
			final DialogInterface.OnDismissListener dismissListener) {
		UiThreadUtil.runOnUiThread(new Runnable() {
			public void run() {
				closeAlertDialog();
				// Takes the activity ResourceUtil holds when the runnable runs, not when the
				// method was called.
				AlertDialog.Builder builder = new AlertDialog.Builder(ResourceUtil.getActivity())
						.setTitle(title).setMessage(message)
						.setOnCancelListener(onCancelListener).setOnDismissListener(dismissListener);
				if (okText != null) {
					builder.setPositiveButton(okText, okListener);
				}
				if (cancelText != null) {
					builder.setNegativeButton(cancelText, cancelListener);
				}
				// show() builds and shows the dialog; the field keeps it for closeAlertDialog.
				alertDialog = builder.show();
			}
		});
	}

	public static void closeAlertDialog() {
		UiThreadUtil.runOnUiThread(new Runnable() {
			public void run() {
				if (alertDialog != null) {
					alertDialog.dismiss();
					// Cleared, so a second close does nothing.
					alertDialog = null;
				}
			}
		});
	}

	/** A spinning progress dialog; cancelable says whether back closes it. */
	public static void showProgressDialog(final boolean cancelable) {
		UiThreadUtil.runOnUiThread(new Runnable() {
			public void run() {
				closeProgressDialog();
				ProgressDialog dialog = new ProgressDialog(ResourceUtil.getActivity());
				dialog.setCancelable(cancelable);
				dialog.show();
				// Kept so closeProgressDialog can dismiss it later.
				progressDialog = dialog;
			}
		});
	}

	public static void closeProgressDialog() {
		UiThreadUtil.runOnUiThread(new Runnable() {
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		});
	}

	/** Closes the open alert and progress dialogs. */
	public static void closeDialog() {
		closeAlertDialog();
		closeProgressDialog();
	}
}
