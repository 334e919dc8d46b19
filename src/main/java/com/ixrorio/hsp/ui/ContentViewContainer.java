package com.ixrorio.hsp.ui;

import android.content.Intent;
import android.view.View;

/**
 * A screen shown by {@link HSPUiLauncher} in the SDK activity: built from its uri, it shows the view it sets.
 * The SDK activity forwards rotation, pause, resume, back and activity results to the current screen.
 */
public abstract class ContentViewContainer {

	private final HSPUiUri mUri;
	private View mView;

	public ContentViewContainer(HSPUiUri uri) {
		mUri = uri;
	}

	protected HSPUiUri getUri() {
		return mUri;
	}

	View getView() {
		return mView;
	}

	/** Sets the screen's view; a screen on show shows the new view at once. */
	protected void setView(View view) {
		mView = view;
		// Stored first, so getView already returns the new view when the launcher is told.
		HSPUiLauncher.getInstance().onViewChanged(this);
	}

	/** Closes this screen; the one below shows again. */
	protected void closeView() {
		HSPUiLauncher.getInstance().closeView(this);
	}

	/** Closes all screens and the SDK activity. */
	protected void closeAllView() {
		HSPUiLauncher.getInstance().closeAllView();
	}

	/** The device turned (orientation 1 portrait, 2 landscape). */
	public void onRotate(int orientType) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	protected void onResume() {
	}

	protected void onPause() {
	}

	/** Back was pressed: closes the screen. */
	protected void onBackButtonPressed() {
		// An override that does not call this keeps the screen open on back.
		closeView();
	}

	/** The screen is closed for good. */
	protected void onClose() {
	}
}
