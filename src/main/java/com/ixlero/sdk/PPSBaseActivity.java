/*
 * Base for the SDK screens: it holds one progress dialog that subclasses show with a message and
 * hide, plus fields for the login and register services.
 */
package com.ixlero.sdk;

import android.app.Activity;

import com.ixlero.sdk.services.LoginService;
import com.ixlero.sdk.services.RegisterService;
import com.ixlero.sdk.widget.PPSProgressDialog;

/**
 * 界面基类
 * @see Activity
 *
 */
public class PPSBaseActivity extends Activity{
	protected PPSProgressDialog dialog;	
	public static final int HIDDENDIALOG = 787; 

	protected LoginService loginService;//登录服务
	protected RegisterService registerService;//注册服务

	protected void showDialog(String message) {
		// The dialog is created once and then reused, so later calls only change its message; a
		// failing show is printed and ignored.
		if (dialog == null) {
			dialog = PPSProgressDialog
					.createDialog(this, "pps_payment_progress_dialog");
			dialog.setCanceledOnTouchOutside(false);
		}
		dialog.setMessage(message);
		try {
			if (!dialog.isShowing()) {
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void hiddenDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
