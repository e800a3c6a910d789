/*
 * Drives PPSPlatform's public API as a game would, against a plain Activity built before each
 * test. It checks the returned codes, the activities started and the static state of
 * PPSUserManager and PPSPaymetManager. Most calls return 9 before initSdk, 4 for a server id
 * without the ppsmobile_ prefix and 10 on success, and logins come from loginNewUser. next and
 * startedActivity consume started intents in order, so a later peek that returns null proves
 * nothing else was started.
 */
package com.ixlero.sdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixlero.sdk.AccountCenterActivity;
import com.ixlero.sdk.BindAccountActivity;
import com.ixlero.sdk.ChargeCenterActivity;
import com.ixlero.sdk.LoginActivity;
import com.ixlero.sdk.SdkTestCase;
import com.ixlero.sdk.services.PPSGuestSignInService;
import com.ixlero.sdk.services.PPSMobileStatus;
import com.ixlero.sdk.services.PPSUser;
import com.ixlero.sdk.util.GeneraryUsing;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Init API, account center, logout, change account, settings, ppsPayment's codes. */
public class PPSPlatformTest extends SdkTestCase {

	private final PPSPlatform platform = PPSPlatform.getInstance();
	private Activity game;

	@Before
	public void openGame() {
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Checks the class of the next started intent without launching it, for screens whose extras
	 * are all the test needs.
	 */
	private Intent next(Class<?> expected) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void initCodes() {
		// An empty or null game id gives 7 and an empty, null or absent channel gives 8; none of
		// these inits the SDK.
		assertEquals(7, PPSPlatform.initPPSPlatform(app, ""));
		assertEquals(7, PPSPlatform.initPPSPlatform(app, null, "ch_01"));
		assertEquals(8, PPSPlatform.initPPSPlatform(app, "10002", ""));
		assertEquals(8, PPSPlatform.initPPSPlatform(app, "10002", null));
		// The two-argument form reads the channel from the qudaoId meta-data, so removing it gives
		// 8.
		metaData().remove("qudaoId");
		try {
			assertEquals(8, PPSPlatform.initPPSPlatform(app, "10002"));
		} finally {
			metaData().putString("qudaoId", "wj_test");
		}
		assertFalse(PPSConfigManager.isInitSDK());

		// A valid init sets SOURCE to the given channel and sends the game id and source with its
		// first requests.
		assertEquals(10, PPSPlatform.initPPSPlatform(app, "10007", "ch_01"));
		assertTrue(PPSConfigManager.isInitSDK());
		assertEquals("ch_01", PPSMobileStatus.SOURCE);
		idleUntil(() -> seen("interface/pay/paytype") && seen("mobile/event"));
		assertEquals("10007", request("interface/pay/paytype").params.get("game_id"));
		assertEquals("ch_01", request("mobile/event").params.get("source"));

		// Init can be repeated: the two-argument form takes wj_test from the manifest and replaces
		// GAME_ID.
		assertEquals(10, PPSPlatform.initPPSPlatform(app, "10008"));
		assertEquals("wj_test", PPSMobileStatus.SOURCE);
		assertEquals("10008", PPSUserManager.GAME_ID);
	}

	@Test
	public void debugCountryAndGuestSettingsTakeEffect() {
		PPSPlatform.setDebug(true);
		PPSPlatform.initPPSPlatform(app, "10002");
		idleUntil(() -> seen("interface/pay/paytype"));
		// Debug mode sends the paytype request to the test host.
		assertEquals("test.pay.game-site.example", request("interface/pay/paytype").host);

		PPSPlatform.setCountry(PPSPlatformConstans.Country.Taiwan);
		PPSPlatform.initPPSPlatform(app, "10002");
		// With Taiwan set, the config comes from mobile/api/paytype instead.
		idleUntil(() -> seen("mobile/api/paytype"));

		PPSPlatform.setCountry(PPSPlatformConstans.Country.China);
		PPSPlatform.openGuest(false);
		assertEquals(10, platform.ppsLogin(game, listener));
		LoginActivity login = startedActivity(LoginActivity.class);
		// After openGuest(false), the login screen holds no guest-login view.
		assertNull(view(login, "ppsgame_guest_login"));
		assertEquals(PPSPlatform.getSDKVersion(), ((TextView) view(login, "pps_sdk_version")).getText().toString());
	}

	@Test
	public void accountCenter() throws Exception {
		PPSUser user = loginNewUser("ppsplat-ac@example.com", "abc123");
		assertEquals(10, platform.ppsAccountCenter(game, "r1", "ppsmobile_s3", listener));
		// The server id is verified and stored without its prefix, so ppsmobile_s3 gives 3.
		assertEquals("3", PPSUserManager.SERVER_ID);
		AccountCenterActivity center = startedActivity(AccountCenterActivity.class);
		// The overload with role and server id shows the recharge entry; the two-argument overload
		// hides it.
		assertEquals(View.VISIBLE, view(center, "accountcenter_recharge").getVisibility());
		assertEquals(user.name, ((TextView) view(center, "accountcenter_account")).getText().toString());
		view(center, "accountcenter_back").performClick();
		// The back button calls leavePlatform once and finishes the center.
		assertEquals(1, listener.leaves);
		assertTrue(center.isFinishing());

		assertEquals(10, platform.ppsAccountCenter(game, listener));
		center = startedActivity(AccountCenterActivity.class);
		assertEquals(View.GONE, view(center, "accountcenter_recharge").getVisibility());

		assertEquals(4, platform.ppsAccountCenter(game, "r1", "s3", listener));
		assertEquals(4, platform.ppsAccountCenter(game, "r1", "", listener));
		PPSPlatform.setCountry(PPSPlatformConstans.Country.Taiwan);
		// In Taiwan both overloads return 20 and start nothing, and neither did the two calls that
		// returned 4.
		assertEquals(20, platform.ppsAccountCenter(game, "r1", "ppsmobile_s3", listener));
		assertEquals(20, platform.ppsAccountCenter(game, listener));
		assertNull(shadowOf(app).peekNextStartedActivity());
	}

	@Test
	public void logout() throws Exception {
		// The call returns 9 before init, 0 after init with nobody logged in, and 10 when a user
		// is logged in.
		assertEquals(9, platform.ppsLogout(listener));
		initSdk();
		assertEquals(0, platform.ppsLogout(listener));
		loginNewUser("ppsplat-logout@example.com", "abc123");
		assertEquals(10, platform.ppsLogout(listener));
		// The logout callback comes only after the logout request is answered, so the test waits
		// for it.
		idleUntil(() -> listener.logouts > 0);
		assertTrue(seen("apis/user/logout.action"));
		assertFalse(platform.isLogin());
		assertNull(platform.getLoginUser());
		assertEquals(1, listener.logouts);
	}

	@Test
	public void changeAccountLogsOutAndOpensLogin() throws Exception {
		assertEquals(9, platform.ppsChangeAccount(game, listener));
		initSdk();
		assertEquals(0, platform.ppsChangeAccount(game, listener));
		loginNewUser("ppsplat-change@example.com", "abc123");
		// Login turned auto-login on; the change-account flow turns it off.
		assertTrue(GeneraryUsing.getIsAutoLogin(app));
		assertEquals(10, platform.ppsChangeAccount(game, listener));
		// The login screen starts only after the logout request is answered, so its start is what
		// the test waits for.
		idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertTrue(seen("apis/user/logout.action"));
		assertFalse(platform.isLogin());
		assertFalse(GeneraryUsing.getIsAutoLogin(app));
		assertEquals(1, listener.logouts);
		startedActivity(LoginActivity.class);
	}

	@Test
	public void settingsNeedInit() throws Exception {
		assertEquals(9, platform.setDelayLogin(false));
		assertEquals(9, platform.setDelayLogin(true, 5));
		assertEquals(9, platform.setPruchaseIsHiddenInAccountCenter(true));
		assertEquals(9, platform.setRoleIdAndServerId("r1", "ppsmobile_s3"));
		// Calls rejected before init leave the setting untouched.
		assertFalse(PPSPaymetManager.isHiddenPruchase);

		initSdk();
		assertEquals(10, platform.setDelayLogin(true, 5));
		assertEquals(5, PPSUserManager.getDelayTime());
		assertEquals(10, platform.setPruchaseIsHiddenInAccountCenter(true));
		assertTrue(PPSPaymetManager.isHiddenPruchase);

		// An s-prefixed id fills SERVER_ID and leaves DEV_SERVER_ID empty; an id without the
		// prefix gives 4.
		assertEquals(10, platform.setRoleIdAndServerId("r7", "ppsmobile_s7"));
		assertEquals("r7", PPSUserManager.ROLE_ID);
		assertEquals("7", PPSUserManager.SERVER_ID);
		assertEquals("", PPSUserManager.DEV_SERVER_ID);
		assertEquals(4, platform.setRoleIdAndServerId("r7", "s8"));

		// With isDevServerId in the meta-data and setIsDevServerId(true), an x-prefixed id goes to
		// DEV_SERVER_ID and clears SERVER_ID. Switching it off sends ids back to SERVER_ID and
		// clears DEV_SERVER_ID.
		metaData().putBoolean("isDevServerId", true);
		try {
			PPSPlatform.setIsDevServerId(true);
			assertEquals(10, platform.setRoleIdAndServerId("r8", "ppsmobile_x8"));
			assertEquals("8", PPSUserManager.DEV_SERVER_ID);
			assertEquals("", PPSUserManager.SERVER_ID);
			PPSPlatform.setIsDevServerId(false);
			assertEquals(10, platform.setRoleIdAndServerId("r9", "ppsmobile_s9"));
			assertEquals("9", PPSUserManager.SERVER_ID);
			assertEquals("", PPSUserManager.DEV_SERVER_ID);
		} finally {
			metaData().putBoolean("isDevServerId", false);
		}

		// Changing settings logged nobody in; after loginNewUser the platform reports the new
		// account.
		assertFalse(platform.isLogin());
		PPSUser user = loginNewUser("ppsplat-settings@example.com", "abc123");
		assertTrue(platform.isLogin());
		assertEquals("ppsplat-settings@example.com", platform.getLoginUser().email);
		assertEquals(user.uid, platform.getLoginUser().uid);
	}

	@Test
	public void paymentCodes() throws Exception {
		// All three payment overloads return 9 before init.
		assertEquals(9, platform.ppsPayment(game, "r1", "ppsmobile_s3", listener));
		assertEquals(9, platform.ppsPayment(game, "r1", "ppsmobile_s3", "o1", listener));
		assertEquals(9, platform.ppsPayment(game, 30, "r1", "ppsmobile_s3", "o1", listener));

		initSdk();
		assertEquals(4, platform.ppsPayment(game, "r1", "s3", listener));
		assertEquals(4, platform.ppsPayment(game, "r1", null, "o1", listener));
		assertEquals(4, platform.ppsPayment(game, 30, "r1", "", "o1", listener));
		// The amount is checked before the server id: 0 with server id bad gives 6, not 4.
		assertEquals(6, platform.ppsPayment(game, 0, "r1", "bad", "o1", listener));
		assertEquals(6, platform.ppsPayment(game, -5, "r1", "ppsmobile_s3", "o1", listener));
		// Valid arguments with nobody logged in return 10, show the not-logged-in toast and start
		// nothing.
		assertEquals(10, platform.ppsPayment(game, "r1", "ppsmobile_s3", "o1", listener));
		assertEquals(string("ppsgame_payment_notlogin"), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).peekNextStartedActivity());

		// A guest gets 19 and is sent to BindAccountActivity. Even with server id bad the result
		// is still 19, so the guest check comes before the server-id check.
		PPSGuestSignInService.GUESTISLOGIN = true;
		assertEquals(19, platform.ppsPayment(game, "r1", "ppsmobile_s3", listener));
		next(BindAccountActivity.class);
		assertEquals(19, platform.ppsPayment(game, 30, "r1", "bad", "o1", listener));
		assertEquals(string("ppsgame_payment_guest"), ShadowToast.getTextOfLatestToast());
		next(BindAccountActivity.class);
		PPSGuestSignInService.GUESTISLOGIN = false;

		loginNewUser("ppsplat-pay@example.com", "abc123");
		// A logged-in payment starts the charge center with money and customParameter extras and
		// stores the role id and server id; ppsmobile_s4 becomes 4.
		assertEquals(10, platform.ppsPayment(game, 30, "r2", "ppsmobile_s4", "o2", listener));
		Intent intent = next(ChargeCenterActivity.class);
		assertEquals(30, intent.getIntExtra("money", 0));
		assertEquals("o2", intent.getStringExtra("customParameter"));
		assertEquals("4", PPSUserManager.SERVER_ID);
		assertEquals("r2", PPSUserManager.ROLE_ID);
		assertEquals(10, platform.ppsPayment(game, "r3", "ppsmobile_s5", listener));
		intent = next(ChargeCenterActivity.class);
		// The four-argument form sends an empty customParameter and no money extra.
		assertEquals("", intent.getStringExtra("customParameter"));
		assertFalse(intent.hasExtra("money"));
		assertEquals("5", PPSUserManager.SERVER_ID);
	}
}
