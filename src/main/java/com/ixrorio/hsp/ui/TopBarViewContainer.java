package com.ixrorio.hsp.ui;

import android.view.View;

/**
 * The top bar above the screens, built from the "topbar" registered class (no-argument constructor).
 * The launcher resets it and calls onResume whenever a screen shows, and onClose when the SDK activity closes.
 */
public abstract class TopBarViewContainer {

	/**
	 * Set by the subclass while it is built. attach hands this view to the activity right after
	 * the constructor.
	 */
	private View mView;

	View getView() {
		return mView;
	}

	protected void setView(View view) {
		mView = view;
	}

	/** The title was tapped; nothing by default. */
	protected void topBarPressed() {
	}

	/**
	 * Called after resetView, each time a screen shows.
	 */
	protected abstract void onResume();

	protected abstract void resetView();

	protected abstract void onClose();

	protected abstract void onOffCloseBtn(Boolean onoff);

	protected abstract void setTopBarButtonView(View topBarBtnView);

	protected abstract void setTitle(String title);

	protected abstract String getTitle();
}
