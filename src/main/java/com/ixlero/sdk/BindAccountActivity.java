/*
 * Screen that turns a guest into a full account. The bind button checks the email and password
 * locally, then bind posts them with the current auth cookie while a progress dialog is shown. On
 * a successful reply it stores any new auth cookie and updates the LoginService user in place. It
 * then clears the guest flags, saves the typed credentials and finishes. The callback flag from
 * the intent decides whether the game's loginResult fires, either after a successful bind or when
 * the user backs out.
 */
package com.ixlero.sdk;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixlero.sdk.http.AsyncHttpClient;
import com.ixlero.sdk.http.JsonHttpResponseHandler;
import com.ixlero.sdk.http.RequestParams;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSResultCode;
import com.ixlero.sdk.services.LoginService;
import com.ixlero.sdk.services.PPSGameApi;
import com.ixlero.sdk.services.PPSGuestSignInService;
import com.ixlero.sdk.services.PPSUser;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.ixlero.sdk.util.PPSStringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游客绑定正式帐号：邮箱和密码提交后，游客帐号成为该帐号（uid不变）
 * extra "callback" 为true时（由绑定提示框打开），结束时把登录结果回调给游戏
 */
public class BindAccountActivity extends PPSBaseActivity implements View.OnClickListener {
	private Button backBtn;
	private Button bindBtn;
	private EditText emailText;
	private EditText passwordText;
	/**
	 * Read once in onCreate; it is false when the extra is absent.
	 */
	private boolean callback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(PPSResourcesUtil.getLayoutId(this, "pps_activity_bindaccount"));
		callback = getIntent().getBooleanExtra("callback", false);

		backBtn = (Button) findViewById(PPSResourcesUtil.getViewID(this, "bindaccount_back"));
		backBtn.setOnClickListener(this);
		bindBtn = (Button) findViewById(PPSResourcesUtil.getViewID(this, "bindaccount_commit"));
		bindBtn.setOnClickListener(this);
		emailText = (EditText) findViewById(PPSResourcesUtil.getViewID(this, "bindaccount_email"));
		passwordText = (EditText) findViewById(PPSResourcesUtil.getViewID(this, "bindaccount_password"));
	}

	@Override
	public void onClick(View v) {
		if (backBtn.getId() == v.getId()) {
			onBackPressed();
		} else if (bindBtn.getId() == v.getId()) {
			String email = emailText.getEditableText().toString();
			String pwd = passwordText.getEditableText().toString();
			// The email is checked before the password, so input that is bad in both shows only
			// the email toast, and no request is sent.
			if (!PPSStringUtil.isEmail(email)) {
				GeneraryUsing.showToast(this, PPSResourcesUtil.getStringFormResouse(this, "ppsgame_register_email_wrong"));
			} else if (!PPSStringUtil.isValidPassword(pwd)) {
				GeneraryUsing.showToast(this, PPSResourcesUtil.getStringFormResouse(this, "ppsgame_register_password_wrong"));
			} else {
				bind(email, pwd);
			}
		}
	}

	private void bind(final String email, final String pwd) {
		showDialog(PPSResourcesUtil.getStringFormResouse(this, "ppsgame_bindaccount_loading"));
		RequestParams params = new RequestParams();
		// The guest's current auth cookie tells the server which guest account to convert.
		params.put("authcookie", PPSGameApi.iQiyiAuthCookie);
		params.put("email", email);
		params.put("passwd", pwd);
		params.put("agenttype", PPSGameApi.iQiyiAgentType);
		new AsyncHttpClient().post(PPSGameApi.iQiyiGuestToUser, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				// The dialog is hidden first, so it also closes on error codes and JSON errors.
				hiddenDialog();
				try {
					// Any other code shows the server's msg and leaves the screen open for another
					// try.
					if (!"A00000".equals(response.getString("code"))) {
						GeneraryUsing.showToast(BindAccountActivity.this, response.getString("msg"));
						return;
					}
					JSONObject data = response.getJSONObject("data");
					// The cookie is replaced only when the reply carries a new one; otherwise the
					// old one stays.
					if (data.has("authcookie")) {
						PPSGameApi.iQiyiAuthCookie = data.getString("authcookie");
					}
					JSONObject userJson = data.getJSONObject("userinfo");
					// 游客成为正式帐号：uid、验证时间和签名不变，换成新的用户名和邮箱
					PPSUser user = LoginService.getUser();
					// The user object is changed in place, so every caller of
					// LoginService.getUser() sees the new name and email.
					user.name = userJson.getString("user_name");
					user.email = userJson.getString("email");
					// Clears both the stored guest flag and the static GUESTISLOGIN.
					GeneraryUsing.setGuestFlag(BindAccountActivity.this, false);
					PPSGuestSignInService.GUESTISLOGIN = false;
					// Saves the credentials typed on this screen, not values taken from the reply.
					GeneraryUsing.saveLoginUser(BindAccountActivity.this, email, pwd);
					// The login result goes to the game only when the screen was opened with the
					// callback extra.
					if (callback) {
						PPSPlatform.getInstance().getListener().loginResult(PPSResultCode.SUCCESSLOGIN, user);
					}
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
					GeneraryUsing.showToast(BindAccountActivity.this, PPSResourcesUtil
							.getStringFormResouse(BindAccountActivity.this, "ppsgame_login_request_exception"));
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				hiddenDialog();
				// 出错时服务器的说明优先，没有时提示网络问题
				String msg = errorResponse != null ? errorResponse.optString("msg") : "";
				if (msg.length() == 0) {
					msg = PPSResourcesUtil.getStringFormResouse(BindAccountActivity.this, "ppsgame_net_invalid");
				}
				GeneraryUsing.showToast(BindAccountActivity.this, msg);
			}
		});
	}

	// 不绑定就离开：由绑定提示框打开时，游客身份的登录结果仍回调给游戏（同提示框的跳过）
	@Override
	public void onBackPressed() {
		if (callback) {
			PPSPlatform.getInstance().getListener().loginResult(PPSResultCode.SUCCESSLOGIN, LoginService.getUser());
		}
		finish();
	}
}
