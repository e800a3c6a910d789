/*
 * Reuses the customer care web screen and supplies only the agreement title resource name and the
 * agreement URL from PPSGameApi.
 */
package com.ixlero.sdk;

import com.ixlero.sdk.services.PPSGameApi;

/**
 * 用户协议，与联系客服同样的网页界面
 */
public class AgreementActivity extends CustomerCareActivity {

	@Override
	protected String getTitleName() {
		return "ppsgame_agreement_title";
	}

	@Override
	protected String getUrl() {
		return PPSGameApi.kIPhoneAgreementURL;
	}
}
