/*
 * Checks whether saved logins lead to a plain login or a fast login, as shown by the mobile/event
 * actions PlatformServer records. savedByAnotherGame writes an account under game id 20001 through
 * a wrapped context, and the current game is then expected to offer it as a fast login. autoLogin
 * and loginScreen clear the recorded requests, log in through ppsLogin's dialog or LoginActivity's
 * button, and wait for the named event. A second login of the same account must then be plain. The
 * last test covers clearing a third-party login and the first-boot flag.
 */
package com.ixlero.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Looper;

import com.ixlero.sdk.LoginActivity;
import com.ixlero.sdk.SdkTestCase;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSUserManager;
import com.ixlero.sdk.widget.PPSLoginDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.server.PlatformServer;

/** Saved and fast logins as ppsLogin and LoginActivity.loginAction use them; first boot; clearing a third-party login. */
public class GeneraryUsingTest extends SdkTestCase {

	/** Saves the account as another of the platform's games does: its own preferences, the shared cache. */
	private void savedByAnotherGame(String name, String pwd) throws Exception {
		PlatformServer.register(name, pwd);
		// The wrapper prefixes every preferences file name, so nothing lands in this app's own
		// files. The assertion that getLastLoginUser(app) is empty afterwards relies on that.
		Context other = new ContextWrapper(app) {
			@Override
			public SharedPreferences getSharedPreferences(String file, int mode) {
				return super.getSharedPreferences("other_game_" + file, mode);
			}
		};
		// The finally block restores 10002 even if saving throws. getFastLoginGameId later expects
		// that id after 20001.
		PPSUserManager.GAME_ID = "20001";
		try {
			GeneraryUsing.saveLoginUser(other, name, pwd);
		} finally {
			PPSUserManager.GAME_ID = "10002";
		}
	}

	private List<String> events() {
		List<String> actions = new ArrayList<String>();
		for (PlatformServer.Request r : PlatformServer.requests()) {
			// Only events carrying the uid of the user the listener last received are counted, so
			// events of other users are left out. With no user yet, the list is empty.
			if (r.path.equals("mobile/event") && listener.user != null && listener.user.uid.equals(r.params.get("uid"))) {
				actions.add(r.params.get("action"));
			}
		}
		return actions;
	}

	private void autoLogin(String event) {
		// Clearing both first means the events and login callbacks seen belong to this login
		// alone.
		listener.logins.clear();
		PlatformServer.clearRequests();
		PPSPlatform.getInstance().ppsLogin(Robolectric.buildActivity(Activity.class).setup().get(), listener);
		shadowOf(Looper.getMainLooper()).idle();
		// ppsLogin must show the login dialog while the automatic login runs.
		assertTrue(ShadowDialog.getLatestDialog() instanceof PPSLoginDialog);
		idleUntil(() -> events().contains(event));
		// Exactly one login callback is expected, with the value 1.
		assertEquals(Arrays.asList(1), listener.logins);
	}

	private void loginScreen(String event) {
		listener.logins.clear();
		PlatformServer.clearRequests();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		view(login, "login_login").performClick();
		idleUntil(() -> events().contains(event));
		assertEquals(Arrays.asList(1), listener.logins);
	}

	@Test
	public void autoLoginOfAnotherGamesAccountIsAFastLogin() throws Exception {
		initSdk();
		savedByAnotherGame("gut1@example.com", "abc123");
		assertEquals("", GeneraryUsing.getLastLoginUser(app));
		PPSPlatform.getInstance().setDelayLogin(true, 0);

		autoLogin("fastlogin");
		assertFalse(events().contains("login"));
		// The account sent to the login action is the one the other game saved. After the login it
		// also becomes this game's last user.
		assertEquals("gut1@example.com", request("apis/user/login.action").params.get("account"));
		assertEquals("gut1@example.com", GeneraryUsing.getLastLoginUser(app));
		// The fast-login game ids list the saving game first, then the current one.
		assertEquals(Arrays.asList("20001", "10002"), GeneraryUsing.getFastLoginGameId(app));

		// A second automatic login of the same account is now a plain login, not a fast one.
		autoLogin("login");
		assertFalse(events().contains("fastlogin"));
	}

	@Test
	public void loginScreenFastLoginsAnotherGamesAccountOnce() throws Exception {
		initSdk();
		savedByAnotherGame("gut2@example.com", "abc123");
		loginScreen("fastlogin");
		assertFalse(events().contains("login"));
		assertEquals("gut2@example.com", listener.user.name);

		loginScreen("login");
		assertFalse(events().contains("fastlogin"));
	}

	@Test
	public void firstBootAndClearedThirdPartyLogin() throws Exception {
		initSdk();
		PlatformServer.register("gut3@example.com", "abc123");
		GeneraryUsing.saveLoginUser(app, "gut3@example.com", "abc123");
		GeneraryUsing.saveThirdLoginUser(app, "2", "cookie3", "nick3");
		assertTrue(GeneraryUsing.getIsThirdLogin(app));
		// Saving empty values turns the third-party login flag off again.
		GeneraryUsing.saveThirdLoginUser(app, "", "", "");
		assertFalse(GeneraryUsing.getIsThirdLogin(app));
		assertTrue(GeneraryUsing.isFirstBoot(app));
		PPSPlatform.getInstance().setDelayLogin(true, 0);

		autoLogin("login");
		assertTrue(seen("apis/user/login.action"));
		// With the third-party login cleared, the automatic login must go through login.action
		// using the saved account and never call info.action.
		assertFalse(seen("apis/user/info.action"));
		assertFalse(GeneraryUsing.isFirstBoot(app));
	}
}
