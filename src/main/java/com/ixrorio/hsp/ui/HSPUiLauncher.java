package com.ixrorio.hsp.ui;

import android.app.Activity;
import android.content.Intent;

import com.ixrorio.hsp.util.Log;

import java.util.ArrayList;

/**
 * Shows the SDK's screens as a stack in one SDK activity ({@link HSPUiActivity}) that it starts on the first launch
 * and finishes when the last screen closes. The top screen is the current view; the top bar shows above it unless
 * its uri says _topbarShow=false. Screen work runs on the UI thread.
 */
public final class HSPUiLauncher {

	private static final String TAG = "HSPUiLauncher";

	private static final HSPUiLauncher instance = new HSPUiLauncher();

	/** One launched screen: its uri and, once the activity has built it, its container. */
	private static final class Screen {
		final HSPUiUri uri;
		ContentViewContainer view;

		Screen(HSPUiUri uri) {
			this.uri = uri;
		}
	}

	/**
	 * Read and changed from any thread, so it is always used under its own lock. The other fields
	 * are touched on the UI thread only.
	 */
	private final ArrayList<Screen> mStack = new ArrayList<Screen>();

	// UI thread only
	private HSPUiActivity mActivity;
	private Activity mPrevActivity;
	private TopBarViewContainer mTopBar;
	private Screen mShown;
	/**
	 * Set when startActivity is called and cleared by attach, so several launches before the
	 * activity comes up start it only once.
	 */
	private boolean mStarting;
	private boolean mResumed;

	private HSPUiLauncher() {
	}

	public static HSPUiLauncher getInstance() {
		return instance;
	}

	/** Puts the screen on top of the stack and shows it, starting the SDK activity if it is not there. */
	public void launch(HSPUiUri uri) {
		synchronized (mStack) {
			// The screen's view is built later, on the UI thread, when refresh first shows it.
			mStack.add(new Screen(uri));
		}
		UiThreadUtil.runOnUiThread(new Runnable() {
			public void run() {
				refresh();
			}
		});
	}

	/** The uri of the screen on top, or null when no screen is open. */
	public HSPUiUri getCurrentView() {
		Screen top = top();
		return top == null ? null : top.uri;
	}

	/** Closes the screen on top; the one below shows again, or the SDK activity finishes. */
	public void closeCurrentView() {
		UiThreadUtil.runOnUiThread(new Runnable() {
			public void run() {
				Screen top = top();
				if (top != null) {
					close(top);
				}
				refresh();
			}
		});
	}

	/** Closes every screen and finishes the SDK activity. */
	public void closeAllView() {
		UiThreadUtil.runOnUiThread(new Runnable() {
			public void run() {
				// close removes the screen, so top() gives the next one each time round.
				for (Screen s = top(); s != null; s = top()) {
					close(s);
				}
				refresh();
			}
		});
	}

	void closeView(final ContentViewContainer view) {
		UiThreadUtil.runOnUiThread(new Runnable() {
			public void run() {
				Screen found = null;
				synchronized (mStack) {
					for (Screen s : mStack) {
						if (s.view == view) {
							found = s;
						}
					}
				}
				if (found != null) {
					close(found);
				}
				refresh();
			}
		});
	}

	private Screen top() {
		synchronized (mStack) {
			return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
		}
	}

	private ContentViewContainer current() {
		return mShown == null ? null : mShown.view;
	}

	private void close(Screen s) {
		synchronized (mStack) {
			mStack.remove(s);
		}
		// Pause only the shown screen, and only while the activity is resumed, so a paused screen
		// is not paused again.
		if (s == mShown) {
			if (mResumed) {
				s.view.onPause();
			}
			mShown = null;
		}
		// A screen that was never built has no view to close.
		if (s.view != null) {
			s.view.onClose();
		}
	}

	/** Brings the SDK activity in line with the stack: shows the top screen, starts or finishes the activity. */
	private void refresh() {
		// A finishing activity cannot show screens. Dropping it first lets the code below start a
		// new one.
		if (mActivity != null && mActivity.isFinishing()) {
			detach(mActivity);
		}
		Screen top = top();
		if (top == null) {
			mStarting = false;
			if (mActivity != null) {
				HSPUiActivity activity = mActivity;
				detach(activity);
				activity.finish();
			}
			return;
		}
		if (mActivity == null) {
			if (!mStarting) {
				mStarting = true;
				Activity from = ResourceUtil.getActivity();
				from.startActivity(new Intent(from, HSPUiActivity.class));
			}
			return;
		}
		// Already showing, so a repeated refresh does not pause and resume it.
		if (top == mShown) {
			return;
		}
		if (mShown != null && mResumed) {
			mShown.view.onPause();
		}
		if (top.view == null) {
			// If the build fails, that screen is dropped and the one below is tried, down to an
			// empty stack.
			try {
				top.view = (ContentViewContainer) Class.forName(top.uri.getClassName())
						.getConstructor(HSPUiUri.class).newInstance(top.uri);
			} catch (Exception e) {
				Log.e(TAG, "cannot build " + top.uri, e);
				close(top);
				refresh();
				return;
			}
		}
		mShown = top;
		mActivity.setContent(top.view.getView());
		if (mTopBar != null) {
			// Hidden only for "false", in any case. A missing parameter shows the bar.
			mActivity.showTopBar(!"false".equalsIgnoreCase(top.uri.getParameter("_topbarShow")));
		}
		if (mResumed) {
			resumeCurrent();
		}
	}

	private void resumeCurrent() {
		if (mTopBar != null) {
			// Reset before onResume, so every screen starts with a fresh bar.
			mTopBar.resetView();
			mTopBar.onResume();
		}
		mShown.view.onResume();
	}

	void onViewChanged(ContentViewContainer view) {
		if (mActivity != null && current() == view) {
			mActivity.setContent(view.getView());
		}
	}

	// ---- called by HSPUiActivity

	void attach(HSPUiActivity activity) {
		mActivity = activity;
		mStarting = false;
		// Kept so detach can hand the app's activity back. Views built from here on, the top bar
		// and screens included, use this activity.
		mPrevActivity = ResourceUtil.getActivity();
		ResourceUtil.setActivity(activity);
		HSPUiUri topbar = HSPUiFactory.getUiUri("topbar");
		if (topbar != null) {
			try {
				mTopBar = (TopBarViewContainer) Class.forName(topbar.getClassName()).getConstructor().newInstance();
				activity.setTopBar(mTopBar.getView());
			} catch (Exception e) {
				Log.e(TAG, "cannot build the top bar", e);
			}
		}
		refresh();
	}

	/** The activity is gone: the screens it showed close with it; screens not built yet wait for a new one. */
	void detach(HSPUiActivity activity) {
		if (mActivity != activity) {
			return;
		}
		mActivity = null;
		// mShown is cleared first, so close does not pause a screen the activity has already
		// paused.
		mResumed = false;
		mShown = null;
		synchronized (mStack) {
			// Iterates a copy because close removes from mStack; the lock is reentrant. Screens
			// without a view stay on the stack for the next activity.
			for (Screen s : new ArrayList<Screen>(mStack)) {
				if (s.view != null) {
					close(s);
				}
			}
		}
		if (mTopBar != null) {
			mTopBar.onClose();
			mTopBar = null;
		}
		if (mPrevActivity != null) {
			ResourceUtil.setActivity(mPrevActivity);
			mPrevActivity = null;
		}
	}

	void onResume(HSPUiActivity activity) {
		// Callbacks from an older activity instance are ignored.
		if (activity == mActivity) {
			mResumed = true;
			if (mShown != null) {
				resumeCurrent();
			}
		}
	}

	void onPause(HSPUiActivity activity) {
		if (activity == mActivity) {
			mResumed = false;
			if (mShown != null) {
				mShown.view.onPause();
			}
		}
	}

	ContentViewContainer getCurrentContainer(HSPUiActivity activity) {
		return activity == mActivity ? current() : null;
	}
}
