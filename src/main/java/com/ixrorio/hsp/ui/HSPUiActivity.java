/*
 * Builds a vertical column with a top-bar frame that takes its own height above a content frame
 * that fills the rest, registers with HSPUiLauncher in onCreate and unregisters in onDestroy
 * before the superclass call. The launcher places views through setTopBar and setContent and hears
 * of each resume and pause. Rotation, back and activity results go to the launcher's current
 * container for this activity; back falls through to the default only when no container is
 * current.
 */
package com.ixrorio.hsp.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * The SDK activity that {@link HSPUiLauncher} starts: the current screen under the top bar. It forwards rotation,
 * pause, resume, back and activity results to the current screen.
 */
public class HSPUiActivity extends Activity {

	private FrameLayout mTopBarFrame;
	private FrameLayout mContentFrame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mTopBarFrame = new FrameLayout(this);
		mContentFrame = new FrameLayout(this);
		root.addView(mTopBarFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Height 0 with weight 1 makes the content frame take all the height left below the top
		// bar.
		root.addView(mContentFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		setContentView(root);
		HSPUiLauncher.getInstance().attach(this);
	}

	void setTopBar(View view) {
		place(mTopBarFrame, view);
	}

	/**
	 * GONE rather than INVISIBLE frees the bar's space, so the weighted content frame grows into
	 * it.
	 */
	void showTopBar(boolean show) {
		mTopBarFrame.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	void setContent(View view) {
		place(mContentFrame, view);
	}

	/**
	 * Empties the frame first, so a null view just clears it. A view still inside another parent
	 * is detached first, since addView throws for a child that already has a parent.
	 */
	private static void place(FrameLayout frame, View view) {
		frame.removeAllViews();
		if (view != null) {
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			frame.addView(view);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		HSPUiLauncher.getInstance().onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		HSPUiLauncher.getInstance().onPause(this);
	}

	@Override
	protected void onDestroy() {
		HSPUiLauncher.getInstance().detach(this);
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ContentViewContainer current = HSPUiLauncher.getInstance().getCurrentContainer(this);
		if (current != null) {
			current.onRotate(newConfig.orientation);
		}
	}

	@Override
	public void onBackPressed() {
		ContentViewContainer current = HSPUiLauncher.getInstance().getCurrentContainer(this);
		if (current != null) {
			current.onBackButtonPressed();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ContentViewContainer current = HSPUiLauncher.getInstance().getCurrentContainer(this);
		if (current != null) {
			current.onActivityResult(requestCode, resultCode, data);
		}
	}
}
