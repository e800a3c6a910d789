/*
 * Builds a centered progress dialog from a style and layout looked up by name, with an animated
 * loading image and an optional message. createDialog stores the new dialog in a static field, and
 * setMessage, setTitile and onWindowFocusChanged act on that stored dialog rather than on this.
 * createDialog must therefore run first, and each call replaces the previously stored dialog.
 */
package com.ixlero.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlero.sdk.util.PPSResourcesUtil;

/**
 * 自定义信息提示框
 */

public class PPSProgressDialog extends Dialog {
	private Context context = null;
	/**
	 * Holds the most recently created dialog and is shared by every instance of the class.
	 */
	private static PPSProgressDialog customProgressDialog = null;

	public PPSProgressDialog(Context context) {
		super(context);
		this.context = context;
	}

	public PPSProgressDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	// 自定义信息提示框管理
	public static PPSProgressDialog createDialog(Context context,
			String layoutName) {
		customProgressDialog = new PPSProgressDialog(context, PPSResourcesUtil
				.getStyleId(context, "PPSProgressDialog"));
		customProgressDialog.setContentView(PPSResourcesUtil.getLayoutId(
				context, layoutName));
		// Gravity is set on the window attributes before the dialog is shown, so it opens centred.
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return customProgressDialog;
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		// Returns when createDialog has not run yet, since there is then no dialog to look up the
		// image in.
		if (customProgressDialog == null) {
			return;
		}

		ImageView imageView = (ImageView) customProgressDialog
				.findViewById(PPSResourcesUtil.getViewID(context,
						"pps_loadingImageView"));
		// The image's background must be an AnimationDrawable, or the cast throws.
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView
				.getBackground();
		animationDrawable.start();
	}

	/**
	 * 不设置标题，仅返回当前提示框
	 */
	public PPSProgressDialog setTitile(String strTitle) {
		return customProgressDialog;
	}

	/**
	 * 设置信息
	 */
	public PPSProgressDialog setMessage(String strMessage) {
		TextView tvMsg = (TextView) customProgressDialog
				.findViewById(PPSResourcesUtil
						.getViewID(context, "pps_id_tv_loadingmsg"));

		// Layouts without that text view leave the message unshown instead of failing.
		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}

		return customProgressDialog;
	}
}
