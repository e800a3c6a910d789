/*
 * Runs a third-party login inside a WebView and turns the login server's JSON reply into a login
 * result. onCreate picks the start page from PPSPlatformConstans.defaultCountry. For China,
 * finishing a page on the login host injects script that hands the body HTML to
 * InJavaScriptLocalObj.showSource, which parses it as JSON. For Taiwan, navigation to
 * PPSGameApi.iQiyiThirdCallBack is intercepted and posted to handler, which fetches that URL
 * itself and parses the JSON response. Both paths pass the JSON to
 * PPSHttpResultCallBack.dealLoginResult, except that code P00307 returns to LoginActivity.
 */
package com.ixlero.sdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.ixlero.sdk.http.AsyncHttpClient;
import com.ixlero.sdk.http.JsonHttpResponseHandler;
import com.ixlero.sdk.listener.PPSHttpResultCallBack;
import com.ixlero.sdk.platform.PPSConfigManager;
import com.ixlero.sdk.platform.PPSPlatformConstans;
import com.ixlero.sdk.services.PPSGameApi;
import com.ixlero.sdk.util.PPSHttpClient;
import com.ixlero.sdk.util.PPSResourcesUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方登录页面
 */
@SuppressLint("SetJavaScriptEnabled")
public class PPSThirdLoginActivity extends PPSBaseActivity implements View.OnClickListener {

	private WebView mWebView;

	private Button backBtn;

	/**
	 * Login type taken from the type extra, or -1 when absent; it becomes the type parameter of
	 * the China login URL and is given to every PPSHttpResultCallBack.
	 */
	private int loginType = -1;

	/**
	 * Set on the UI thread just before the dump script is injected and cleared by showSource,
	 * which runs on the WebView's bridge thread; volatile so that thread sees the write, and
	 * showSource calls made without a pending request are ignored.
	 */
	private volatile boolean sourceRequested = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(PPSResourcesUtil.getLayoutId(this, "pps_activity_thirdlogin"));

		loginType = getIntent().getIntExtra("type", -1);

		backBtn = (Button) findViewById(PPSResourcesUtil.getViewID(this, "thirdlogin_back"));
		backBtn.setOnClickListener(this);

		mWebView = (WebView) findViewById(PPSResourcesUtil.getViewID(this, "thirdlogin_webview"));
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Exposes InJavaScriptLocalObj to page script as window.local_obj; only its
		// @JavascriptInterface method showSource is callable from the page.
		mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				super.shouldOverrideUrlLoading(view, url);
				if (PPSConfigManager.isDebug) {
					System.out.println("url => " + url);
				}

				// Because true is returned below, the WebView never navigates on its own: China
				// reloads every URL explicitly, Taiwan reloads all but the callback URL, and other
				// countries drop the navigation.
				if (PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.China) {
					view.loadUrl(url);
				} else if (PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.Taiwan) {
					// The callback URL is never shown in the WebView; a fresh loading dialog
					// replaces any open one, and the URL goes to handler as message 1 to be
					// fetched over HTTP.
					if (url.startsWith(PPSGameApi.iQiyiThirdCallBack)) {
						if (dialog != null) {
							dialog.dismiss();
							dialog = null;
						}
						showDialog(PPSResourcesUtil.getStringFormResouse(PPSThirdLoginActivity.this, "ppsgame_dialog_loading"));

						Message msg = new Message();
						msg.what = 1;
						msg.obj = url;
						handler.sendMessage(msg);
					} else {
						view.loadUrl(url);
					}
				}
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any SSL error cancels the load rather than proceeding.
				handler.cancel();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Only China pages on the login host (see isLoginPage) are read back; the script
				// passes the body's innerHTML to showSource, which expects a JSON login result
				// such as a body of {"code":"..."}.
				if (PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.China && isLoginPage(url)) {
					sourceRequested = true;
					view.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('body')[0].innerHTML);");
				}
				super.onPageFinished(view, url);
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The dialog is shown while progress is below 100 and hidden at 100; the isShowing
				// check stops repeated progress events from stacking dialogs.
				if (newProgress >= 0 && newProgress < 100) {
					if (dialog == null || !dialog.isShowing()) {
						showDialog(PPSResourcesUtil.getStringFormResouse(PPSThirdLoginActivity.this, "ppsgame_dialog_loading"));
					}
				} else {
					hiddenDialog();
				}
			}
		});

		// url stays null for any country other than Taiwan or China.
		String url = null;
		if (PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.Taiwan) {
			url = "http://passport.login.example/apis/thirdparty/facebook_login.action?agenttype=35";
		} else if (PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.China) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("type", String.valueOf(loginType));
			params.put("isiframe", "0");
			params.put("isapp", "1");
			params.put("agenttype", PPSGameApi.iQiyiAgentType);
			// With loginType 3 the query carries type=3, isiframe=0, isapp=1 and agenttype, in
			// whatever order buildParam takes them from the HashMap.
			url = PPSGameApi.iQiyiThirdLogin + "?" + PPSHttpClient.buildParam(params);
		}
		mWebView.loadUrl(url);
	}

	/**
	 * Compares hosts case-insensitively and ignores path and query, so any page on the login
	 * server's host counts; a null URL, a null login constant or a URL without a host gives false.
	 */
	private boolean isLoginPage(String url) {
		if (url == null || PPSGameApi.iQiyiThirdLogin == null) {
			return false;
		}
		String pageHost = Uri.parse(url).getHost();
		String loginHost = Uri.parse(PPSGameApi.iQiyiThirdLogin).getHost();
		return pageHost != null && pageHost.equalsIgnoreCase(loginHost);
	}

	@Override
	public void onClick(View v) {
		// Both the back button and the back key start LoginActivity and finish this screen instead
		// of popping the back stack.
		if (backBtn.getId() == v.getId()) {
			Intent intent = new Intent(PPSThirdLoginActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(PPSThirdLoginActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	class InJavaScriptLocalObj {
		private PPSHttpResultCallBack callBack = new PPSHttpResultCallBack(PPSThirdLoginActivity.this, dialog, loginType);

		@JavascriptInterface
		public void showSource(String html) {
			if (!sourceRequested) {
				return;
			}
			// Cleared before parsing, so one injected script yields at most one attempt even when
			// the body isn't JSON.
			sourceRequested = false;
			if (PPSConfigManager.isDebug) {
				Log.d("HTML", html);
			}
			try {
				JSONObject json = new JSONObject(html);
				// showSource runs off the UI thread, so the WebView is cleared through handler
				// message 0; this only happens after the body parsed as JSON, so non-JSON pages
				// stay on screen.
				handler.sendEmptyMessage(0);
				
				String code = json.getString("code");
				if ("P00307".equals(code)) {
					Intent intent = new Intent(PPSThirdLoginActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
				} else {
					if (callBack != null) {
						callBack.dealLoginResult(json, false);
					}
				}
			} catch (JSONException e) {
				// page body is not a login result, ignore it
			}
		}
	}

	/**
	 * Bound to the thread that creates the activity. Message 0 clears the WebView; message 1
	 * carries a callback URL in obj to fetch.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 0) {
				mWebView.clearView();
			} else if (msg.what == 1) {
				AsyncHttpClient httpClient = new AsyncHttpClient();
				String url = (String) msg.obj;
				// The reply must be a JSON object; a missing code field hides the dialog in the
				// catch below, and a failed request hides it in onFailure.
				httpClient.get(url, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						try {
							// A new callback for each response, given the dialog that
							// shouldOverrideUrlLoading just showed.
							PPSHttpResultCallBack callBack = new PPSHttpResultCallBack(PPSThirdLoginActivity.this, dialog, loginType);
							String code = response.getString("code");
							if ("P00307".equals(code)) {
								Intent intent = new Intent(PPSThirdLoginActivity.this, LoginActivity.class);
								startActivity(intent);
								finish();
							} else {
								if (callBack != null) {
									callBack.dealLoginResult(response, false);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							hiddenDialog();
						}
					}

					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						hiddenDialog();
					}
				});
			}
		}
	};
}
