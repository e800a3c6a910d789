/*
 * Reuses the customer care web screen and supplies only the find-password title resource name and
 * the PPSGameApi find-password URL.
 */
package com.ixlero.sdk;

import com.ixlero.sdk.services.PPSGameApi;

/**
 * 找回密码，与联系客服同样的网页界面
 */
public class FindPwdActivity extends CustomerCareActivity {

	@Override
	protected String getTitleName() {
		return "ppsgame_findpwd_title";
	}

	@Override
	protected String getUrl() {
		return PPSGameApi.findPassWord;
	}
}
