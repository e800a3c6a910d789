/*
 * Drives auto-login on the main looper's virtual clock. rememberAccount leaves a saved account
 * with empty logs, showLoginDialog starts the login and returns the countdown dialog, and advance
 * moves time so the countdown can fire. Each test then checks which server paths were hit and
 * which codes reached the listener. setDelayLogin and setShowSwitchAccount choose between the
 * countdown dialog, a progress dialog and the login screen.
 */
package com.ixlero.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.services.PPSGameApi;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.ixlero.sdk.widget.PPSLoginDialog;
import com.ixlero.sdk.widget.PPSProgressDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import stub.server.PlatformServer;

/** Auto-login: PPSLoginDialog counts down or stops on change account; progress-dialog and no-delay variants; third party (also stopped by change account). */
public class AutoLoginTest extends SdkTestCase {

	/**
	 * Host activity handed to ppsLogin; rememberAccount rebuilds it after its own login.
	 */
	private Activity game;

	private void rememberAccount(String email) throws Exception {
		loginNewUser(email, "abc123");
		// Clearing logins and requests here means later asserts count only what the auto-login
		// does, not the setup login.
		listener.logins.clear();
		PlatformServer.clearRequests();
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private PPSLoginDialog showLoginDialog() {
		assertEquals(10, PPSPlatform.getInstance().ppsLogin(game, listener));
		// Running pending main-looper tasks before reading the latest dialog lets a posted dialog
		// appear.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof PPSLoginDialog);
		assertTrue(dialog.isShowing());
		return (PPSLoginDialog) dialog;
	}

	private static void advance(long millis) {
		// idleFor runs every task due within the span on the virtual clock, so timers fire without
		// real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static String text(Dialog dialog, String name) {
		return ((TextView) dialog.findViewById(PPSResourcesUtil.getViewID(dialog.getContext(), name))).getText().toString();
	}

	@Test
	public void countdownEndsInLogin() throws Exception {
		rememberAccount("alt1@example.com");
		PPSPlatform.getInstance().setDelayLogin(true, 2);
		PPSLoginDialog dialog = showLoginDialog();
		assertEquals("alt1@example.com", text(dialog, "ppsgame_current_account"));

		// With a 2 s delay, 1900 ms is just short: the label already shows the check string and no
		// login request has gone out. The extra 200 ms (2100 ms in all) passes the delay.
		advance(1900);
		assertEquals(string("ppsgame_login_checkuserid"), text(dialog, "ppsgame_wait_time"));
		assertFalse(seen("apis/user/login.action"));
		advance(200);
		idleUntil(() -> !listener.logins.isEmpty());
		assertEquals(Arrays.asList(1), listener.logins);
		assertEquals("alt1@example.com", request("apis/user/login.action").params.get("account"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void changeAccountStopsTheCountdown() throws Exception {
		rememberAccount("alt2@example.com");
		PPSLoginDialog dialog = showLoginDialog();
		// Change account is pressed mid-countdown; the 5000 ms advance below shows the timer never
		// fires afterwards.
		advance(1000);
		dialog.findViewById(PPSResourcesUtil.getViewID(app, "ppsgame_change_user")).performClick();
		assertFalse(dialog.isShowing());
		startedActivity(LoginActivity.class);

		advance(5000);
		assertEquals(string("ppsgame_login_checkuserid"), text(dialog, "ppsgame_wait_time"));
		assertFalse(seen("apis/user/login.action"));
		assertTrue(listener.logins.isEmpty());
	}

	@Test
	public void withoutSwitchViewAProgressDialogLogsInAndWithoutDelayTheScreenOpens() throws Exception {
		rememberAccount("alt3@example.com");
		// Without the switch view, ppsLogin shows a progress dialog and logs in straight away.
		PPSPlatform.getInstance().setShowSwitchAccount(false);
		PPSPlatform.getInstance().ppsLogin(game, listener);
		assertTrue(ShadowDialog.getLatestDialog() instanceof PPSProgressDialog);
		idleUntil(() -> !listener.logins.isEmpty());
		assertEquals(Arrays.asList(1), listener.logins);

		// With the delay flag off, the login screen opens instead of an auto-login.
		PPSPlatform.getInstance().setDelayLogin(false, 3);
		PPSPlatform.getInstance().ppsLogin(game, listener);
		startedActivity(LoginActivity.class);
	}

	@Test
	public void rememberedThirdPartyLoginUsesUserInfo() throws Exception {
		initSdk();
		// The third-party page body for type 2 supplies the auth cookie and nickname, which are
		// saved as the remembered third-party user.
		JSONObject page = new JSONObject(PPSThirdLoginActivityTest.body(PPSGameApi.iQiyiThirdLogin + "?type=2"));
		String cookie = page.getJSONObject("data").getString("authcookie");
		String nick = page.getJSONObject("data").getJSONObject("userinfo").getString("nickname");
		GeneraryUsing.saveThirdLoginUser(app, "2", cookie, nick);
		PPSPlatform.getInstance().setDelayLogin(true, 2);
		game = Robolectric.buildActivity(Activity.class).setup().get();
		// A first dialog is opened and stopped by change account, so third-party accounts obey the
		// same cancel.
		showLoginDialog().findViewById(PPSResourcesUtil.getViewID(app, "ppsgame_change_user")).performClick();
		advance(5000);
		// A zero delay logs in as soon as the second dialog shows.
		PPSPlatform.getInstance().setDelayLogin(true, 0);
		showLoginDialog();
		idleUntil(() -> !listener.logins.isEmpty());

		assertEquals(Arrays.asList(1), listener.logins);
		// A remembered third-party user is restored through exactly one user info call carrying
		// its cookie, with no login.action request.
		assertEquals(1, PlatformServer.requests().stream().filter(r -> r.path.equals("apis/user/info.action")).count());
		assertEquals(nick, listener.user.nickName);
		assertEquals(cookie, request("apis/user/info.action").params.get("authcookie"));
		assertNull(request("apis/user/login.action"));
	}
}
