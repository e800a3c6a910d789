/*
 * Resolves resource ids at run time by name and type against the calling app's own package, using
 * Resources.getIdentifier.
 */
package com.ixlero.sdk.util;

import android.content.Context;

/**
 * 按名称取资源id，资源位于应用自己的包中
 */
public class PPSResourcesUtil {

	public static int getLayoutId(Context context, String name) {
		return getId(context, name, "layout");
	}

	public static int getViewID(Context context, String name) {
		return getId(context, name, "id");
	}

	public static int getStringId(Context context, String name) {
		return getId(context, name, "string");
	}

	public static int getStyleId(Context context, String name) {
		return getId(context, name, "style");
	}

	public static int getDrawableId(Context context, String name) {
		return getId(context, name, "drawable");
	}

	/**
	 * 取字符串资源的内容
	 */
	public static String getStringFormResouse(Context context, String name) {
		// An unknown name gives id 0, and getString then throws Resources.NotFoundException.
		return context.getString(getStringId(context, name));
	}

	private static int getId(Context context, String name, String type) {
		// getIdentifier returns 0 when no resource matches; the typed getters pass that 0 on
		// unchanged.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
