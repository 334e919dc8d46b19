/*
 * Walks a view tree depth first, dropping every view's background and each ImageView's drawable,
 * then detaching each group's children; a null view ends that branch.
 */
package com.ixrorio.hsp.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Frees a closed screen's views: drops drawables and listeners, down the whole tree.
 */
public final class ViewRecycleUtil {

	private ViewRecycleUtil() {
	}

	public static void recursiveRecycle(View view) {
		if (view == null) {
			return;
		}
		view.setBackground(null);
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				recursiveRecycle(group.getChildAt(i));
			}
			// AdapterView does not support removeAllViews and throws if it is called, so its
			// children are cleared but stay attached.
			if (!(view instanceof AdapterView)) {
				group.removeAllViews();
			}
		} else {
			view.setOnClickListener(null);
		}
	}
}
