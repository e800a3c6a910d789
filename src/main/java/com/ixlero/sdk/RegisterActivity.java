/*
 * Registration screen that checks the entered account and password locally and hands valid input
 * to RegisterService, with PPSHttpResultCallBack handling the server's reply. The layout and flow
 * follow PPSPlatformConstans.defaultCountry: China shows its third-party login icons and, once the
 * username looks like a mobile number, the SMS code row, while Taiwan shows the Facebook icon.
 * onClick dispatches every control by view id, and the social icons hand off to
 * PPSThirdLoginActivity with a login type. Back navigation always restarts LoginActivity.
 * execRegister accepts either a China mobile number with password and SMS code, or an email with
 * password, and reports any other input by toast.
 */
package com.ixlero.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlero.sdk.http.JsonHttpResponseHandler;
import com.ixlero.sdk.listener.PPSHttpResultCallBack;
import com.ixlero.sdk.platform.PPSPlatformConstans;
import com.ixlero.sdk.platform.PPSPlatformConstans.Country;
import com.ixlero.sdk.services.RegisterService;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.ixlero.sdk.util.PPSStringUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面
 * 
 */
public class RegisterActivity extends PPSBaseActivity implements View.OnClickListener {

	private TextView agreementBtn;

	private EditText username;

	private EditText password;

	private EditText codeText;

	private CheckBox agreeCheckBox;

	private Button backBtn;

	private Button registerBtn;

	private Button codeButton;

	/**
	 * Row holding the SMS code field and its button; on China builds its visibility follows the
	 * username watcher.
	 */
	private View codeView;

	private ImageView weiboImage;

	private ImageView qqImage;

	private ImageView renrenImage;

	private ImageView baiduImage;

	private ImageView kaixinImage;

	private ImageView zhifubaoImage;

	private ImageView fbImage;

	// 台湾
	private View taiwanView;

	// 大陆
	private View chinaView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(PPSResourcesUtil.getLayoutId(this, "pps_activity_register"));

		agreementBtn = (TextView) findViewById(PPSResourcesUtil.getViewID(this, "register_agreement"));
		agreementBtn.setOnClickListener(this);

		backBtn = (Button) findViewById(PPSResourcesUtil.getViewID(this, "register_back"));
		backBtn.setOnClickListener(this);

		registerBtn = (Button) findViewById(PPSResourcesUtil.getViewID(this, "pps_register_register"));
		registerBtn.setOnClickListener(this);

		username = (EditText) findViewById(PPSResourcesUtil.getViewID(this, "register_username"));
		
		// Only China builds react to username edits, so this listener never changes the code row
		// on other builds.
		if (PPSPlatformConstans.defaultCountry == Country.China) {
			username.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					String usernameText = s.toString();
					// codeView is assigned further down in onCreate; this works because the
					// watcher only runs on later edits. The row is re-evaluated on every edit, so
					// it appears once the text passes isMobileNumber and hides again when an edit
					// breaks it.
					if (PPSStringUtil.isMobileNumber(usernameText)) {
						codeView.setVisibility(View.VISIBLE);
					} else {
						codeView.setVisibility(View.GONE);
					}
				}
			});
		}

		password = (EditText) findViewById(PPSResourcesUtil.getViewID(this, "register_password"));

		agreeCheckBox = (CheckBox) findViewById(PPSResourcesUtil.getViewID(this, "register_agree"));

		codeView = findViewById(PPSResourcesUtil.getViewID(this, "register_code_view"));
		codeText = (EditText) findViewById(PPSResourcesUtil.getViewID(this, "register_code_text"));
		codeButton = (Button) findViewById(PPSResourcesUtil.getViewID(this, "register_code_btn"));
		codeButton.setOnClickListener(this);

		chinaView = findViewById(PPSResourcesUtil.getViewID(this, "ppsgame_china"));
		weiboImage = (ImageView) findViewById(PPSResourcesUtil.getViewID(this, "login_weibo"));
		weiboImage.setOnClickListener(this);
		qqImage = (ImageView) findViewById(PPSResourcesUtil.getViewID(this, "login_qq"));
		qqImage.setOnClickListener(this);
		renrenImage = (ImageView) findViewById(PPSResourcesUtil.getViewID(this, "login_renren"));
		renrenImage.setOnClickListener(this);
		baiduImage = (ImageView) findViewById(PPSResourcesUtil.getViewID(this, "login_baidu"));
		baiduImage.setOnClickListener(this);
		kaixinImage = (ImageView) findViewById(PPSResourcesUtil.getViewID(this, "login_kaixin"));
		kaixinImage.setOnClickListener(this);
		zhifubaoImage = (ImageView) findViewById(PPSResourcesUtil.getViewID(this, "login_zhifubao"));
		zhifubaoImage.setOnClickListener(this);
		// The Alipay icon is hidden whatever the country.
		zhifubaoImage.setVisibility(View.GONE);

		taiwanView = findViewById(PPSResourcesUtil.getViewID(this, "ppsgame_taiwan"));
		fbImage = (ImageView) findViewById(PPSResourcesUtil.getViewID(this, "login_fb"));
		fbImage.setOnClickListener(this);

		// For any other country neither view is touched, so the layout's own visibility stands.
		if (PPSPlatformConstans.defaultCountry == Country.Taiwan) {
			taiwanView.setVisibility(View.VISIBLE);
			chinaView.setVisibility(View.GONE);
		} else if (PPSPlatformConstans.defaultCountry == Country.China) {
			chinaView.setVisibility(View.VISIBLE);
			taiwanView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Views are matched by id in a fixed order; the code button only requests a code on China
		// builds.
		if (agreementBtn.getId() == v.getId()) {
			Intent intent = new Intent(RegisterActivity.this, AgreementActivity.class);
			startActivity(intent);
		} else if (registerBtn.getId() == v.getId()) {
			execRegister();
		} else if (backBtn.getId() == v.getId()) {
			Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else if (codeButton.getId() == v.getId()) {
			if (PPSPlatformConstans.defaultCountry == Country.China) {
				getPhoneCode();
			}
		} else if (weiboImage.getId() == v.getId()) {// 微博
			redirectThirdLogin(PPSHttpResultCallBack.SINALOGIN);
		} else if (qqImage.getId() == v.getId()) {// 腾讯
			redirectThirdLogin(PPSHttpResultCallBack.TENGXUNLOGIN);
		} else if (renrenImage.getId() == v.getId()) {// 人人
			redirectThirdLogin(PPSHttpResultCallBack.RENRENLOGIN);
		} else if (baiduImage.getId() == v.getId()) {// 百度
			redirectThirdLogin(PPSHttpResultCallBack.BAIDULOGIN);
		} else if (kaixinImage.getId() == v.getId()) {// 开心网
			redirectThirdLogin(PPSHttpResultCallBack.KAIXINLOGIN);
		} else if (zhifubaoImage.getId() == v.getId()) {// 支付宝
			redirectThirdLogin(PPSHttpResultCallBack.ZHIFUBAOLOGIN);
		} else if (fbImage.getId() == v.getId()) {// Facebook
			redirectThirdLogin(PPSHttpResultCallBack.FACEBOOKLOGIN);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// As with the back button, the back key restarts LoginActivity instead of returning to the
		// previous screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch-down outside the window plus slop is consumed here, so it never reaches
		// Activity.onTouchEvent, which finishes the activity on outside touches when it is set to
		// do so.
		if (event.getAction() == MotionEvent.ACTION_DOWN && isOutOfBounds(this, event)) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Coordinates are relative to the window. With a slop of 16 px and a 720 px wide decor view
	 * the right limit is 736: x of 740 is outside, x of -10 is inside, and x of -17 is outside.
	 */
	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop)) || (y > (decorView.getHeight() + slop));
	}

	/**
	 * Finishes this screen, so leaving the third-party page, which itself restarts LoginActivity,
	 * never lands back here.
	 */
	private void redirectThirdLogin(int type) {
		Intent intent = new Intent(RegisterActivity.this, PPSThirdLoginActivity.class);
		intent.putExtra("type", type);
		startActivity(intent);
		finish();
	}

	private void getPhoneCode() {
		showDialog(PPSResourcesUtil.getStringFormResouse(this, "ppsgame_register_code_loading"));
		// The username text is sent as-is as the phone number.
		String phoneNumber = username.getEditableText().toString();
		RegisterService.getRegisterCode(phoneNumber, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				hiddenDialog();
				try {
					String code = response.getString("code");
					// Any code other than A00000 shows the server's msg as a toast; on A00000 the
					// dialog is dismissed and nothing else is shown.
					if (!"A00000".equals(code)) {
						hiddenDialog();
						GeneraryUsing.showToast(RegisterActivity.this, response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
				hiddenDialog();
				GeneraryUsing.showToast(RegisterActivity.this, PPSResourcesUtil.getStringFormResouse(RegisterActivity.this, "pps_register_code_fail"));
			}
		});
	}

	private void execRegister() {
		// Checks run in order: network, agreement checkbox, then the account form. Each failure
		// shows one toast and sends no request.
		if (!GeneraryUsing.isNetworkAvailable(this)) {
			GeneraryUsing.showToast(this, PPSResourcesUtil.getStringFormResouse(this, "ppsgame_net_invalid"));
		} else if (!agreeCheckBox.isChecked()) {
			GeneraryUsing.showToast(this, PPSResourcesUtil.getStringFormResouse(this, "ppsgame_register_user_delegete"));
		} else {
			String name = username.getEditableText().toString();
			String pwd = password.getEditableText().toString();

			// On China builds a mobile number takes the phone path and returns, so it is never
			// tried as an email; otherwise the email path below runs.
			if (PPSPlatformConstans.defaultCountry == Country.China && PPSStringUtil.isMobileNumber(name)) {
				// 判断手机号码
				if (PPSStringUtil.isValidPassword(pwd)) {
					String phoneCode = codeText.getEditableText().toString();
					// An empty code is rejected locally before any request is made.
					if (!TextUtils.isEmpty(phoneCode)) {
						showDialog(PPSResourcesUtil.getStringFormResouse(this, "ppsgame_register_loading"));
						// The callback gets the name, password and loading dialog for the server's
						// reply, tagged with FASTREGISTER.
						PPSHttpResultCallBack callBack = new PPSHttpResultCallBack(RegisterActivity.this, name, pwd, dialog, PPSHttpResultCallBack.FASTREGISTER);
						// registerService is an inherited field, replaced on each attempt.
						registerService = new RegisterService(this, callBack);
						registerService.registerWithPhone(name, pwd, phoneCode);
					} else {
						GeneraryUsing.showToast(this, PPSResourcesUtil.getStringFormResouse(this, "ppsgame_register_code_null"));
					}
				} else {
					GeneraryUsing.showToast(this, PPSResourcesUtil.getStringFormResouse(this, "ppsgame_register_password_wrong"));
				}
				return;
			}

			// Names that aren't China mobile numbers must pass isEmail; on a Taiwan build, for
			// example, a phone number reaches this check and gets the email-wrong toast.
			if (PPSStringUtil.isEmail(name)) {
				if (PPSStringUtil.isValidPassword(pwd)) {
					showDialog(PPSResourcesUtil.getStringFormResouse(this, "ppsgame_register_loading"));
					PPSHttpResultCallBack callBack = new PPSHttpResultCallBack(RegisterActivity.this, name, pwd, dialog, PPSHttpResultCallBack.FASTREGISTER);
					registerService = new RegisterService(this, callBack);
					registerService.register(name, pwd);
				} else {
					GeneraryUsing.showToast(this, PPSResourcesUtil.getStringFormResouse(this, "ppsgame_register_password_wrong"));
				}
			} else {
				GeneraryUsing.showToast(this, PPSResourcesUtil.getStringFormResouse(this, "ppsgame_register_email_wrong"));
			}
		}
	}
}
