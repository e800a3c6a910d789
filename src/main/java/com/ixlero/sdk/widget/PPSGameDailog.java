/*
 * A modal message dialog built from named style, layout and view ids, with an OK button and an
 * optional cancel button. A single click handler serves both buttons and tells them apart by view
 * id.
 */
package com.ixlero.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixlero.sdk.util.PPSResourcesUtil;

/**
 * 提示框：一条信息、确定按钮和可选的取消按钮。
 * 确定：有监听器时回调它，然后关闭；取消：只关闭。
 */
public class PPSGameDailog extends Dialog implements View.OnClickListener {
	public interface PPSGameDialogListener {
		public void onclick();
	}

	private PPSGameDialogListener listener;
	private Button okBtn;

	public PPSGameDailog(Context context, String message, boolean withCancel,
			PPSGameDialogListener listener) {
		// An unknown style name gives id 0, and Dialog then uses the default dialog theme.
		super(context, PPSResourcesUtil.getStyleId(context, "PPSProgressDialog"));
		this.listener = listener;
		setContentView(PPSResourcesUtil.getLayoutId(context, "ppsgame_game_dialog"));
		// 没有取消按钮时只能用确定关闭，确保回调一定执行
		setCancelable(withCancel);
		// A touch outside never closes it, even when the back key may cancel it.
		setCanceledOnTouchOutside(false);

		TextView messageText = (TextView) findViewById(PPSResourcesUtil.getViewID(
				context, "ppsgame_gamedialog_message"));
		messageText.setText(message);
		okBtn = (Button) findViewById(PPSResourcesUtil.getViewID(context,
				"ppsgame_gamedialog_ok"));
		okBtn.setOnClickListener(this);
		Button cancelBtn = (Button) findViewById(PPSResourcesUtil.getViewID(
				context, "ppsgame_gamedialog_cancel"));
		cancelBtn.setOnClickListener(this);
		// The cancel button always has the listener and is only hidden when not wanted.
		cancelBtn.setVisibility(withCancel ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Dismisses first, so the dialog is already closing when the listener runs.
		dismiss();
		// Cancel only dismisses, and with a null listener OK only dismisses too.
		if (v.getId() == okBtn.getId() && listener != null) {
			listener.onclick();
		}
	}
}
