/*
 * Covers guest login. firstGuestLogin performs the first guest login and clears the recorded
 * logins, and guestAgain repeats it, which then opens PPSBindDialog instead of logging in. The
 * bind, skip and change-user buttons on that prompt are checked against the listener's login codes
 * and the stored guest flags.
 */
package com.ixlero.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.services.PPSGuestSignInService;
import com.ixlero.sdk.util.GeneraryUsing;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/** Guest: the first boot's guest button, the bind prompt on later guest logins (bind, skip, change user). */
public class GuestLoginTest extends SdkTestCase {

	private Activity game;

	/**
	 * A repeat guest login opens the prompt as a new activity, so the test waits until one has
	 * started.
	 */
	private PPSBindDialog guestAgain() {
		PPSPlatform.getInstance().ppsGeustLogin(game, listener);
		idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		return startedActivity(PPSBindDialog.class);
	}

	private void firstGuestLogin() {
		initSdk();
		PPSPlatform.openGuest(true);
		game = Robolectric.buildActivity(Activity.class).setup().get();
		PPSPlatform.getInstance().ppsGeustLogin(game, listener);
		idleUntil(() -> !listener.logins.isEmpty());
		// Cleared so later asserts count only the logins caused by the prompt.
		listener.logins.clear();
	}

	@Test
	public void firstBootGuestButtonLogsIn() {
		initSdk();
		PPSPlatform.openGuest(true);
		// Guest button visibility follows first boot: shown before the first guest login and
		// hidden afterwards.
		assertTrue(GeneraryUsing.isFirstBoot(app));
		PPSPlatform.getInstance().ppsLogin(Robolectric.buildActivity(Activity.class).setup().get(), listener);
		LoginActivity login = startedActivity(LoginActivity.class);
		assertEquals(View.VISIBLE, view(login, "ppsgame_guest_login").getVisibility());
		view(login, "ppsgame_guest_login").performClick();
		idleUntil(() -> !listener.logins.isEmpty());

		assertEquals(Arrays.asList(1), listener.logins);
		assertEquals(string("ppsgame_guest"), listener.user.name);
		assertTrue(GeneraryUsing.getGuestFlag(app));
		assertFalse(GeneraryUsing.isFirstBoot(app));
		assertEquals(View.GONE, view(Robolectric.buildActivity(LoginActivity.class).setup().get(), "ppsgame_guest_login")
				.getVisibility());
	}

	@Test
	public void bindPromptBindsTheGuest() {
		firstGuestLogin();
		String uid = listener.user.uid;
		view(guestAgain(), "ppsgame_bind_account").performClick();
		Intent intent = shadowOf(app).peekNextStartedActivity();
		// The bind screen is opened with callback=true, and finishing the bind then reports a
		// login to the listener.
		assertTrue(intent.getBooleanExtra("callback", false));
		BindAccountActivity bind = startedActivity(BindAccountActivity.class);
		((EditText) view(bind, "bindaccount_email")).setText("glt2@example.com");
		((EditText) view(bind, "bindaccount_password")).setText("abc123");
		view(bind, "bindaccount_commit").performClick();
		idleUntil(() -> !listener.logins.isEmpty());

		assertEquals(Arrays.asList(1), listener.logins);
		// Binding keeps the guest's uid and adds the e-mail, then clears both guest markers.
		assertEquals(uid, listener.user.uid);
		assertEquals("glt2@example.com", listener.user.email);
		assertFalse(GeneraryUsing.getGuestFlag(app));
		assertFalse(PPSGuestSignInService.GUESTISLOGIN);
		assertTrue(bind.isFinishing());
	}

	@Test
	public void bindPromptSkipLogsInAndChangeUserOpensLogin() {
		firstGuestLogin();
		PPSBindDialog prompt = guestAgain();
		assertTrue(listener.logins.isEmpty());
		view(prompt, "ppsgame_unbind_account").performClick();
		// Skip logs in synchronously: the code is there without idling, and the prompt finishes.
		assertEquals(Arrays.asList(1), listener.logins);
		assertTrue(prompt.isFinishing());

		prompt = guestAgain();
		view(prompt, "ppsgame_change_user").performClick();
		startedActivity(LoginActivity.class);
		// Change user opens the login screen without a new callback, so the list still holds one
		// code.
		assertEquals(Arrays.asList(1), listener.logins);
	}
}
