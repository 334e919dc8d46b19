/*
 * Checks that the OK/Cancel dialog shown by DialogManager runs only the listener of the pressed
 * button. It shows the dialog twice, clicks the positive button of the newest dialog and then the
 * negative one, and checks the order of the recorded presses.
 */
package com.ixrorio.hsp.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.ixrorio.hsp.HSPCore;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogManagerTest {

	@Test
	public void okCancelDialogCallsTheListenerOfThePressedButton() {
		// HSPCore gets a fully set-up Robolectric activity before any dialog is shown.
		HSPCore.initialize(Robolectric.buildActivity(Activity.class).setup().get());
		final List<String> pressed = new ArrayList<String>();
		DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				pressed.add("ok");
			}
		};
		DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				pressed.add("cancel");
			}
		};
		DialogManager.showAlertDialogWithOkCancelButton("t", "m", ok, cancel);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// AlertDialog buttons deliver their clicks through the main looper, so the queue is
		// drained before the next dialog is shown.
		shadowOf(Looper.getMainLooper()).idle();
		DialogManager.showAlertDialogWithOkCancelButton("t", "m", ok, cancel);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Each listener ran exactly once, and OK ran first.
		assertEquals("[ok, cancel]", pressed.toString());
	}
}
