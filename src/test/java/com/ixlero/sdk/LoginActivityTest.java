/*
 * Tests the login screen reached through ppsLogin (openLogin), filling its fields with type. A
 * good login goes through login.action and then the loginkey uid check before the listener hears
 * code 1. The name and password are then stored for the next launch. Errors are read from the
 * latest toast, and the server's request log shows which calls were never made.
 */
package com.ixlero.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.services.PPSGameApi;
import com.ixlero.sdk.util.GeneraryUsing;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stub.server.PlatformServer;

/** Login screen (login, field and password errors, saved accounts, auto-login box) and find password. */
public class LoginActivityTest extends SdkTestCase {

	private LoginActivity openLogin() {
		initSdk();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals(10, PPSPlatform.getInstance().ppsLogin(game, listener));
		return startedActivity(LoginActivity.class);
	}

	private static void type(LoginActivity login, String name, String pwd) {
		((EditText) view(login, "login_username")).setText(name);
		((EditText) view(login, "login_password")).setText(pwd);
		view(login, "login_login").performClick();
	}

	@Test
	public void nameAndPasswordLogInAndAreRemembered() throws Exception {
		PlatformServer.register("lat1@example.com", "abc123");
		LoginActivity login = openLogin();
		type(login, "lat1@example.com", "abc123");
		idleUntil(() -> !listener.logins.isEmpty());

		assertEquals(Arrays.asList(1), listener.logins);
		assertEquals("lat1@example.com", listener.user.name);
		// The uid from the login result is what the loginkey request sends.
		assertEquals(listener.user.uid, request("interface/pay/loginkey").params.get("uid"));
		assertTrue(listener.user.timestamp > 0);
		assertEquals(32, listener.user.sign.length());
		assertEquals("lat1@example.com", GeneraryUsing.getLastLoginUser(app));
		assertEquals("abc123", GeneraryUsing.getPasswordByUsername(app, "lat1@example.com"));
		assertTrue(login.isFinishing());
	}

	@Test
	public void emptyFieldsAndWrongPasswordShowToasts() throws Exception {
		PlatformServer.register("lat2@example.com", "abc123");
		LoginActivity login = openLogin();
		type(login, "", "abc123");
		// Empty fields are caught on the device: each shows its own toast and no login request is
		// sent.
		assertEquals(string("ppsgame_login_nouserid"), ShadowToast.getTextOfLatestToast());
		type(login, "lat2@example.com", "");
		assertEquals(string("ppsgame_login_nopassword"), ShadowToast.getTextOfLatestToast());
		assertFalse(seen("apis/user/login.action"));

		type(login, "lat2@example.com", "wrong99");
		// The wrong-password toast carries the server's message text, so the test waits for that
		// text instead of a resource string.
		idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(listener.logins.isEmpty());
		assertFalse(seen("interface/pay/loginkey"));
		assertFalse(login.isFinishing());
	}

	@Test
	public void failedUidCheckTellsTheGameAndTheUser() throws Exception {
		PlatformServer.register("lat4@example.com", "abc123");
		LoginActivity login = openLogin();
		String url = PPSGameApi.UserCheckUrl;
		// Pointing the static check URL at an unresolvable .invalid host makes only the uid check
		// fail; finally restores it for later tests.
		PPSGameApi.UserCheckUrl = "http://no-such-host.invalid/interface/pay/loginkey";
		try {
			type(login, "lat4@example.com", "abc123");
			idleUntil(() -> !listener.logins.isEmpty());
		} finally {
			PPSGameApi.UserCheckUrl = url;
		}
		// A failed uid check still calls the listener, with code 0, and shows the general failure
		// toast.
		assertEquals(Arrays.asList(0), listener.logins);
		assertEquals(string("ppsgame_login_failed"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void arrowListsSavedAccountsAndBoxSetsAutoLogin() {
		initSdk();
		GeneraryUsing.saveLoginUser(app, "lat3a@example.com", "pwd111");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With one saved account the arrow stays hidden and that name is prefilled.
		assertEquals(View.GONE, view(login, "login_down_arrow").getVisibility());
		assertEquals("lat3a@example.com", ((EditText) view(login, "login_username")).getText().toString());

		GeneraryUsing.saveLoginUser(app, "lat3b@example.com", "pwd222");
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(View.VISIBLE, view(login, "login_down_arrow").getVisibility());
		view(login, "login_down_arrow").performClick();
		// Item 0 is the first saved account, and choosing it fills both its name and its stored
		// password.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("lat3a@example.com", ((EditText) view(login, "login_username")).getText().toString());
		assertEquals("pwd111", ((EditText) view(login, "login_password")).getText().toString());

		// Auto-login starts on, and each click of the box toggles the stored setting.
		assertTrue(GeneraryUsing.getIsAutoLogin(app));
		view(login, "login_autologin").performClick();
		assertFalse(GeneraryUsing.getIsAutoLogin(app));
		view(login, "login_autologin").performClick();
		assertTrue(GeneraryUsing.getIsAutoLogin(app));
	}

	@Test
	public void findPasswordOpensItsPage() {
		view(openLogin(), "login_findPwd").performClick();
		FindPwdActivity page = startedActivity(FindPwdActivity.class);
		WebView web = view(page, "agreement_webview");
		assertEquals(PPSGameApi.findPassWord, shadowOf(web).getLastLoadedUrl());
	}
}
