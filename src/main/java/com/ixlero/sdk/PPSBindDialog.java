/*
 * Offers a user three choices: bind a platform account, skip binding, or switch to another
 * account. Skipping, by button or back key, reports the current LoginService user to the platform
 * listener as a successful login, or calls leavePlatform when there is no user, then closes.
 * Binding opens BindAccountActivity with a "callback" extra set to true, and switching reopens
 * LoginActivity. Every path finishes this screen.
 */
package com.ixlero.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;

import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSResultCode;
import com.ixlero.sdk.services.LoginService;
import com.ixlero.sdk.services.PPSUser;
import com.ixlero.sdk.util.PPSResourcesUtil;

/**提示用户绑定平台账号的弹出框
 * 
 *
 */
public class PPSBindDialog extends PPSBaseActivity implements View.OnClickListener {
	private Button bindBtn;
	private Button unBindBtn;
	private Button changeUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(PPSResourcesUtil.getLayoutId(this, "pps_bind_dialog"));
		
		bindBtn = (Button) findViewById(PPSResourcesUtil.getViewID(this, "ppsgame_bind_account"));
		bindBtn.setOnClickListener(this);
		unBindBtn = (Button) findViewById(PPSResourcesUtil.getViewID(this, "ppsgame_unbind_account"));
		unBindBtn.setOnClickListener(this);
		changeUser = (Button)findViewById(PPSResourcesUtil.getViewID(this, "ppsgame_change_user"));
		changeUser.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(bindBtn.getId() == v.getId()) {
			Intent intent = new Intent(this, BindAccountActivity.class);
			intent.putExtra("callback", true);
			startActivity(intent);
			finish();
		}
		
		if(unBindBtn.getId() == v.getId()) {
			PPSUser user = LoginService.getUser();
			if(user != null) {
				PPSPlatform.getInstance().getListener().loginResult(PPSResultCode.SUCCESSLOGIN, user);
			} else {
				PPSPlatform.getInstance().getListener().leavePlatform();
			}
			finish();
		}
		
		//切换账号
		if(changeUser.getId() == v.getId()) {
			Intent intent = new Intent(this , LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	//返回键：回调登录结果并关闭
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Unlike LoginActivity, back is not blocked: the listener gets the result, the screen
		// finishes, and super still receives the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			PPSUser user = LoginService.getUser();
			if(user != null) {
				PPSPlatform.getInstance().getListener().loginResult(PPSResultCode.SUCCESSLOGIN, user);
			} else {
				PPSPlatform.getInstance().getListener().leavePlatform();
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Outside presses are consumed, so the base Activity handling cannot close this screen on
		// an outside touch and skip the listener call.
		if (event.getAction() == MotionEvent.ACTION_DOWN  && isOutOfBounds(this, event)) {   
			return true;
		}
		return super.onTouchEvent(event);
	}
	 
	private boolean isOutOfBounds(Activity context, MotionEvent event) {   
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		// The slop margin widens the bounds on every side, the same check as in LoginActivity.
		return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop)) || (y > (decorView.getHeight() + slop));
	}
}
