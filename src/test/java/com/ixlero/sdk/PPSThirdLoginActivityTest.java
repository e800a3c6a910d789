/*
 * Drives PPSThirdLoginActivity through its WebView. The page URL chosen by login type is read
 * back, then a page result is fed in either through the JavaScript interface (pageLoaded) or as a
 * callback URL. A good result logs in and stores the login type, cookie and nickname. The P00307
 * result and the back button both return to the login screen.
 */
package com.ixlero.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSPlatformConstans;
import com.ixlero.sdk.services.PPSGameApi;
import com.ixlero.sdk.util.GeneraryUsing;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Third-party login: the weibo icon, the passport's page read as a WebView would, facebook in Taiwan, P00307 and back. */
public class PPSThirdLoginActivityTest extends SdkTestCase {

	/** The text inside the page's body, fetched from the server stand-in. */
	static String body(String url) throws Exception {
		// Reads the whole response as UTF-8 and keeps what lies between the body tags; 6 is the
		// length of the opening tag. A page lacking either tag makes substring throw.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = c.getInputStream()) {
			String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			return html.substring(html.indexOf("<body>") + 6, html.indexOf("</body>"));
		}
	}

	private static void pageLoaded(WebView web, String url, String body) throws Exception {
		// Mimics the WebView: onPageFinished comes first, then the page source goes to showSource
		// on local_obj. That method is found by reflection because only an Object is returned.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		Object js = shadowOf(web).getJavascriptInterface("local_obj");
		js.getClass().getMethod("showSource", String.class).invoke(js, body);
		idleUntil(() -> true);
	}

	@Test
	public void weiboPageLogsIn() throws Exception {
		initSdk();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		view(login, "login_weibo").performClick();
		PPSThirdLoginActivity third = startedActivity(PPSThirdLoginActivity.class);
		WebView web = view(third, "thirdlogin_webview");
		String url = shadowOf(web).getLastLoadedUrl();
		// The icon's URL must target the third-party login page with type=2.
		assertTrue(url, url.startsWith(PPSGameApi.iQiyiThirdLogin) && url.contains("type=2"));

		pageLoaded(web, url, body(url));
		idleUntil(() -> !listener.logins.isEmpty());
		assertEquals(Arrays.asList(1), listener.logins);
		assertEquals("2", GeneraryUsing.getLoginType(app));
		// Login type 2 and the shared auth cookie are stored, and the nickname matches the user
		// reported to the listener.
		assertEquals(PPSGameApi.iQiyiAuthCookie, GeneraryUsing.getCookie(app));
		assertEquals(listener.user.nickName, GeneraryUsing.getNickName(app));
		assertTrue(third.isFinishing());
	}

	@Test
	public void facebookCallbackLogsInInTaiwan() throws Exception {
		PPSPlatform.setCountry(PPSPlatformConstans.Country.Taiwan);
		initSdk();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Setting the country before initSdk hides the ppsgame_china row.
		assertEquals(View.GONE, view(login, "ppsgame_china").getVisibility());
		view(login, "login_fb").performClick();
		PPSThirdLoginActivity third = startedActivity(PPSThirdLoginActivity.class);
		WebView web = view(third, "thirdlogin_webview");
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("facebook_login.action"));

		// Here the result arrives as a callback URL, and its type=11 becomes the stored login
		// type.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				PPSGameApi.iQiyiThirdCallBack + "?type=11&agenttype=35");
		idleUntil(() -> !listener.logins.isEmpty());
		assertEquals(Arrays.asList(1), listener.logins);
		assertEquals("11", GeneraryUsing.getLoginType(app));
	}

	@Test
	public void refusedLoginAndBackReturnToTheLoginScreen() throws Exception {
		initSdk();
		Intent intent = new Intent(app, PPSThirdLoginActivity.class).putExtra("type", 4);
		PPSThirdLoginActivity third = Robolectric.buildActivity(PPSThirdLoginActivity.class, intent).setup().get();
		WebView web = view(third, "thirdlogin_webview");
		// P00307 ends the flow without a login callback and reopens the login screen.
		pageLoaded(web, shadowOf(web).getLastLoadedUrl(), "{\"code\":\"P00307\",\"msg\":\"授权已取消\"}");
		startedActivity(LoginActivity.class);
		assertTrue(third.isFinishing());
		assertTrue(listener.logins.isEmpty());

		third = Robolectric.buildActivity(PPSThirdLoginActivity.class, intent).setup().get();
		view(third, "thirdlogin_back").performClick();
		startedActivity(LoginActivity.class);
		assertTrue(third.isFinishing());
	}
}
