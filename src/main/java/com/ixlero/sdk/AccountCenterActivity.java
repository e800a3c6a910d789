/*
 * Account center screen that shows the current account and offers recharge, switch account and
 * back. All three buttons share one click handler, and the recharge button is hidden when
 * PPSPaymetManager.isHiddenPruchase is set. Back tells the game listener through leavePlatform
 * before finishing. Recharge stacks ChargeCenterActivity on top of this screen. Switch account
 * hands off to LoginService.logout.
 */
package com.ixlero.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixlero.sdk.platform.PPSPaymetManager;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.services.LoginService;
import com.ixlero.sdk.services.PPSUser;
import com.ixlero.sdk.util.PPSResourcesUtil;

/**
 * 帐户中心：当前帐号、充值、切换帐号、返回游戏
 */
public class AccountCenterActivity extends PPSBaseActivity implements View.OnClickListener {
	/**
	 * Kept as fields so onClick can compare their ids with the id of the clicked view.
	 */
	private Button backBtn;
	private Button rechargeBtn;
	private Button changeBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(PPSResourcesUtil.getLayoutId(this, "pps_activity_accountcenter"));

		backBtn = (Button) findViewById(PPSResourcesUtil.getViewID(this, "accountcenter_back"));
		backBtn.setOnClickListener(this);
		rechargeBtn = (Button) findViewById(PPSResourcesUtil.getViewID(this, "accountcenter_recharge"));
		rechargeBtn.setOnClickListener(this);
		changeBtn = (Button) findViewById(PPSResourcesUtil.getViewID(this, "accountcenter_change"));
		changeBtn.setOnClickListener(this);

		// 无角色、服务器时屏蔽购买
		if (PPSPaymetManager.isHiddenPruchase) {
			rechargeBtn.setVisibility(View.GONE);
		}

		// 当前帐号：用户名为空时显示邮箱
		TextView accountText = (TextView) findViewById(PPSResourcesUtil.getViewID(this, "accountcenter_account"));
		// When no user is logged in, the account text keeps whatever the layout gives it.
		PPSUser user = LoginService.getUser();
		if (user != null) {
			String name = user.name;
			if (name == null || name.trim().length() == 0) {
				name = user.email;
			}
			accountText.setText(name);
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatch is by view id, so the three button ids in the layout must differ.
		if (backBtn.getId() == v.getId()) {
			onBackPressed();
		} else if (rechargeBtn.getId() == v.getId()) {
			// 收银台关闭后回到帐户中心，不离开平台
			startActivity(new Intent(this, ChargeCenterActivity.class));
		} else if (changeBtn.getId() == v.getId()) {
			// 注销成功后打开登录页并关闭帐户中心
			new LoginService().logout(this);
		}
	}

	@Override
	public void onBackPressed() {
		// Both the back button and the system back key land here, so the game gets leavePlatform
		// before the activity finishes.
		PPSPlatform.getInstance().getListener().leavePlatform();
		finish();
	}
}
