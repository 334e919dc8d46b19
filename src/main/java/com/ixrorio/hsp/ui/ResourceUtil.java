package com.ixrorio.hsp.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

/**
 * The SDK's context and current activity, and its resources looked up by name.
 */
public final class ResourceUtil {

	private static Activity activity;
	private static Context context;

	private ResourceUtil() {
	}

	public static void setActivity(Activity act) {
		activity = act;
		// The application context outlives the activity, so lookups still work after the activity
		// finishes.
		context = act.getApplicationContext();
	}

	public static Activity getActivity() {
		return activity;
	}

	public static Context getContext() {
		return context;
	}

	private static int getId(String name, String type) {
		// 0 when the package has no resource of that name and type.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/** The string of that name, or null where there is none. */
	public static String getString(String name) {
		int id = getId(name, "string");
		return id == 0 ? null : context.getString(id);
	}

	/**
	 * A missing name passes id 0 on, and Resources throws NotFoundException.
	 */
	public static int getInteger(String name) {
		return context.getResources().getInteger(getId(name, "integer"));
	}

	public static int getColor(String name) {
		return context.getResources().getColor(getId(name, "color"), null);
	}

	public static Drawable getDrawable(String name) {
		return context.getResources().getDrawable(getId(name, "drawable"), null);
	}

	/** The layout of that name, inflated with the current activity. */
	public static View getLayout(String name) {
		// Inflated with the activity, not the application context, so the activity's theme
		// applies.
		return LayoutInflater.from(activity).inflate(getId(name, "layout"), null);
	}
}
