/*
 * Shows a web page in a WebView under a titled header with a back button. Subclasses can override
 * getTitleName and getUrl to reuse the same screen for other pages. The page is loaded only when
 * the network is available; otherwise a toast is shown. A loading dialog tracks the page's
 * progress.
 */
package com.ixlero.sdk;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.ixlero.sdk.services.PPSGameApi;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;

/**
 * 联系我们
 */
public class CustomerCareActivity extends PPSBaseActivity implements
		View.OnClickListener {
	private Button backBtn;
	private WebView mWebView;
	private TextView title;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(PPSResourcesUtil.getLayoutId(this,
				"pps_activity_agreement"));

		backBtn = (Button) findViewById(PPSResourcesUtil.getViewID(this,
				"agreement_back"));
		backBtn.setOnClickListener(this);

		title = (TextView) findViewById(PPSResourcesUtil.getViewID(this,
				"agreement_subtitle"));
		// getTitleName returns a string resource name, which is resolved to its id before being
		// set.
		title.setText(PPSResourcesUtil.getStringId(this, getTitleName()));

		mWebView = (WebView) findViewById(PPSResourcesUtil.getViewID(this,
				"agreement_webview"));
		if (GeneraryUsing.isNetworkAvailable(this)) {
			mWebView.loadUrl(getUrl());
		} else {
			GeneraryUsing.showToast(this, PPSResourcesUtil.getStringFormResouse(
					this, "ppsgame_net_invalid"));
		}

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The dialog appears for progress 0 to 99 unless it is already showing, and it is
				// hidden once progress reaches 100.
				if (newProgress >= 0 && newProgress < 100) {
					if (dialog == null || !dialog.isShowing()) {
						showDialog(PPSResourcesUtil.getStringFormResouse(
								CustomerCareActivity.this,
								"ppsgame_dialog_loading"));
					}
				} else {
					hiddenDialog();
				}
			}
		});
	}

	/** 标题的字符串名 */
	protected String getTitleName() {
		return "pps_customercare";
	}

	/** 网页地址 */
	protected String getUrl() {
		// Subclasses override this to load a different page in the same screen.
		return PPSGameApi.kServiceURL;
	}

	@Override
	public void onClick(View v) {
		if (backBtn.getId() == v.getId()) {
			finish();
		}
	}
}
