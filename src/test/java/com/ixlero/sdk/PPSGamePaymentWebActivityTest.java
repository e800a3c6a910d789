/*
 * Builds the payment page with a given loadUrl extra and reads what its WebView loaded, showing
 * that only http and https URLs reach the page.
 */
package com.ixlero.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The payment web page loads the gateway's https (and http) URLs, and nothing else. */
public class PPSGamePaymentWebActivityTest extends SdkTestCase {

	private String loaded(String url) {
		Intent intent = new Intent(app, PPSGamePaymentWebActivity.class).putExtra("loadUrl", url);
		PPSGamePaymentWebActivity page = Robolectric.buildActivity(PPSGamePaymentWebActivity.class, intent).setup().get();
		// Returns null when the page loaded nothing, which is how the file and null URLs show up.
		return shadowOf((WebView) view(page, "chargecenter_webview_web")).getLastLoadedUrl();
	}

	@Test
	public void loadsNetworkUrlsOnly() {
		String https = "https://pay.game-site.example/interface/pay/gateway?qudao_id=ALIPAYWAP&money=30";
		assertEquals(https, loaded(https));
		assertEquals("http://pay.game-site.example/interface/pay/about", loaded("http://pay.game-site.example/interface/pay/about"));
		assertNull(loaded("file:///sdcard/pay.html"));
		assertNull(loaded(null));
	}
}
