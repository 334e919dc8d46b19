package com.ixrorio.hsp.ui.view;

import android.widget.ImageView;

import com.ixrorio.hsp.ui.ResourceUtil;

/**
 * The game's UI theme: items from the settings (strings named hsp.uitheme.ITEM).
 */
public class HSPUiTheme {

	/** The item's value, or null where the settings do not set it. */
	public String getUiThemeItem(String item) {
		return ResourceUtil.getString("hsp.uitheme." + item);
	}

	/** The scale type of that name (e.g. "fit_xy", "CENTER_CROP"), or null for an unknown name. */
	public static ImageView.ScaleType getScaleType(String name) {
		try {
			// Locale.ROOT maps "fit_xy" to FIT_XY whatever the device locale. trim allows spaces
			// around the name.
			return ImageView.ScaleType.valueOf(name.trim().toUpperCase(java.util.Locale.ROOT));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
