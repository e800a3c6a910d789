/*
 * Shows a payment page in a WebView and reports the outcome when the user leaves. onCreate loads
 * the URL from the "loadUrl" extra only if it is http or https, and a progress dialog is shown
 * while pages load. The WebViewClient watches each navigation for a finish prefix and a
 * success-return prefix, and either one sets isFinish. onBackPressed, reached by the back key, the
 * close button or the finish prefix, reports SUCCESSPAYMENT when isFinish is set and otherwise
 * asks the user to confirm leaving; both paths set RESULTCODE and finish.
 */
package com.ixlero.sdk;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.ixlero.sdk.platform.PPSConfigManager;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSPlatformConstans;
import com.ixlero.sdk.platform.PPSResultCode;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.ixlero.sdk.widget.PPSGameDailog;
import com.ixlero.sdk.widget.PPSProgressDialog;

/**
 * 充值Web界面
 * 
 * 
 */
public class PPSGamePaymentWebActivity extends PPSBaseActivity implements
		View.OnClickListener {

	public static final int RESULTCODE = 200;
	private WebView mWebView;
	private Button closeBtn;
	private PPSProgressDialog progressDialog;
	/**
	 * Set once a finish or return prefix is seen; it decides whether leaving reports success or
	 * asks for confirmation.
	 */
	private boolean isFinish = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(PPSResourcesUtil.getLayoutId(this,
				"pps_activity_chargecenter_web"));
		
		closeBtn = (Button) findViewById(PPSResourcesUtil.getViewID(this, "chargecenter_close"));
		closeBtn.setOnClickListener(this);
		
		mWebView = (WebView) findViewById(PPSResourcesUtil.getViewID(this,
				"chargecenter_webview_web"));
		
		progressDialog = PPSProgressDialog.createDialog(this,"pps_payment_progress_dialog");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage(PPSResourcesUtil.getStringFormResouse(this, "ppsgame_payment_loading"));
		
		setWebView();
		String loadUrl = getIntent().getStringExtra("loadUrl");
		
		//只加载http和https协议的网页
		if(URLUtil.isNetworkUrl(loadUrl)){
			// A missing or non-network URL loads nothing and leaves the dialog hidden.
			progressDialog.show();
			mWebView.loadUrl(loadUrl);
		}
	}

	@SuppressLint("SetJavaScriptEnabled") 
	private void setWebView() {
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 设置 缓存模式
		// 开启 JavaScript
		mWebView.getSettings().setJavaScriptEnabled(true);

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				super.shouldOverrideUrlLoading(view, url);
				String overUrl = "http://pay.gamesdk.example/payover";
				String return_url = "http://pay.gamesdk.example/payment/api/return_url";
				
				
				// Debug swaps both prefixes for test ones, and the Taiwan check after it replaces
				// them again, so Taiwan wins even in debug.
				if(PPSConfigManager.isDebug){
					Log.i("Payment", "url => "+ url);
					
					overUrl = "http://test.pay.gamesdk.example/payover";
					return_url = "http://test.pay.gamesdk.example/payment/api/return_url";
				}
				
				//台湾区域的地址
				if(PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.Taiwan){
					overUrl = "http://pay.twgames.example/payover";
					return_url = "http://pay.twgames.example/pay_api/return_url/action";
				}
				
				// The finish prefix closes through onBackPressed; if the progress dialog is
				// showing, that call only cancels the dialog.
				if (url.startsWith(overUrl)) {
					isFinish = true;
					onBackPressed();
				} else if(url.startsWith(return_url)){//充值成功的回调地址，继续加载
					isFinish = true;
					view.loadUrl(url);
				} else {
					view.loadUrl(url);
				}
				// Returning true stops the WebView's own handling; every other URL is loaded
				// explicitly in this same view.
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			// 获取webview加载进度
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);

				// Progress from 0 to 99 shows the dialog unless the activity is finishing, and 100
				// cancels it; e.g. 45 shows it and 100 hides it.
				if (newProgress >= 0 && newProgress < 100) {
					if(!PPSGamePaymentWebActivity.this.isFinishing()){
						try{
							progressDialog.show();
						}catch (Exception e) {
							
						}
					}
				} else {
					progressDialog.cancel();
				}

			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				// Returning true marks console messages as handled, which silences them outside
				// debug; in debug, false lets the default logging run.
				return !PPSConfigManager.isDebug;
			}
		});
	}

	protected void onPause() {
		super.onPause();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		// A back press while the dialog is showing only cancels it, so a second press is needed to
		// leave.
		if (progressDialog.isShowing()) {
			progressDialog.cancel();
		} else {

			//已点击支付按钮，但是没有回调跳转结果，需要提示用户
			if (!isFinish) {
				GeneraryUsing.createPPSGameDialog(PPSGamePaymentWebActivity.this,
						PPSResourcesUtil.getStringFormResouse(
								PPSGamePaymentWebActivity.this,
								"ppsgame_payment_logout_msg"), false,
						new PPSGameDailog.PPSGameDialogListener() {
							@Override
							public void onclick() {
								setResult(RESULTCODE);
								finish();
							}
						});
			} else {
				PPSPlatform.getInstance().getListener()
						.paymentResult(PPSResultCode.SUCCESSPAYMENT);
				setResult(RESULTCODE);
				finish();
			}

		}
	}



	@Override
	public void onClick(View v) {
		if(v.getId() == closeBtn.getId()){
			onBackPressed();
		}
	}

	@Override
	public void finish() {
		// Dismissing here covers every exit path, including the confirmation listener and the
		// success branch.
		progressDialog.dismiss();
		super.finish();
	}
}
