/*
 * Opens the register screen from the login screen and submits it with fill, which sets name,
 * password and code before pressing register. E-mail and phone names take different server paths,
 * and the phone path needs a code sent first. Form errors are reported by toasts before any
 * request is made.
 */
package com.ixlero.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ixlero.sdk.util.GeneraryUsing;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stub.server.PlatformServer;

/** Register: e-mail, phone with its code, the form's toasts, the agreement link and back. */
public class RegisterActivityTest extends SdkTestCase {

	private RegisterActivity openRegister() {
		initSdk();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		view(login, "login_register").performClick();
		return startedActivity(RegisterActivity.class);
	}

	private static void fill(RegisterActivity reg, String name, String pwd, String code) {
		((EditText) view(reg, "register_username")).setText(name);
		((EditText) view(reg, "register_password")).setText(pwd);
		((EditText) view(reg, "register_code_text")).setText(code);
		view(reg, "pps_register_register").performClick();
	}

	@Test
	public void emailRegistersAndLogsIn() {
		RegisterActivity reg = openRegister();
		// An e-mail name needs no code, so an empty code is passed.
		fill(reg, "rat1@example.com", "abc123", "");
		idleUntil(() -> !listener.logins.isEmpty());

		assertEquals(Arrays.asList(1), listener.logins);
		assertEquals("abc123", request("apis/user/register.action").params.get("passwd"));
		assertTrue(listener.user.sign.length() > 0);
		assertEquals("rat1@example.com", GeneraryUsing.getLastLoginUser(app));
		assertTrue(reg.isFinishing());
	}

	@Test
	public void phoneRegistersWithTheCodeSent() {
		// Builds an 11-digit number from the clock so repeated runs are unlikely to reuse one; for
		// example, a remainder of 12345 gives 13900012345.
		String phone = "139" + String.format("%08d", System.nanoTime() % 100000000);
		RegisterActivity reg = openRegister();
		View codeRow = view(reg, "register_code_view");
		// The code row is hidden until the name looks like a phone number.
		assertEquals(View.GONE, codeRow.getVisibility());
		((EditText) view(reg, "register_username")).setText(phone);
		assertEquals(View.VISIBLE, codeRow.getVisibility());
		view(reg, "register_code_btn").performClick();
		idleUntil(() -> seen("apis/phone/send_cellphone_authcode.action"));

		// The code is the one the server recorded for the send request above.
		fill(reg, phone, "abc123", PlatformServer.lastPhoneCode());
		idleUntil(() -> !listener.logins.isEmpty());
		assertEquals(Arrays.asList(1), listener.logins);
		assertEquals(phone, request("apis/phone/cellphone_reg.action").params.get("cellphone"));
		// Both phone requests must go over a secure connection.
		assertTrue(request("apis/phone/send_cellphone_authcode.action").secure);
		assertTrue(request("apis/phone/cellphone_reg.action").secure);
		assertEquals(phone, GeneraryUsing.getLastLoginUser(app));
	}

	@Test
	public void formErrorsShowToasts() {
		RegisterActivity reg = openRegister();
		((CheckBox) view(reg, "register_agree")).setChecked(false);
		fill(reg, "rat3@example.com", "abc123", "");
		assertEquals(string("ppsgame_register_user_delegete"), ShadowToast.getTextOfLatestToast());
		((CheckBox) view(reg, "register_agree")).setChecked(true);
		// Each fill from here fixes the previous error and breaks one rule: a name without @, then
		// a 3-character password, then a phone with no code.
		fill(reg, "rat3.example.com", "abc123", "");
		assertEquals(string("ppsgame_register_email_wrong"), ShadowToast.getTextOfLatestToast());
		fill(reg, "rat3@example.com", "ab1", "");
		assertEquals(string("ppsgame_register_password_wrong"), ShadowToast.getTextOfLatestToast());
		fill(reg, "13900000003", "abc123", "");
		assertEquals(string("ppsgame_register_code_null"), ShadowToast.getTextOfLatestToast());
		// None of the invalid forms may reach either register path.
		assertFalse(seen("apis/user/register.action") || seen("apis/phone/cellphone_reg.action"));
	}

	@Test
	public void agreementAndBackOpenTheirScreens() {
		RegisterActivity reg = openRegister();
		view(reg, "register_agreement").performClick();
		startedActivity(AgreementActivity.class);
		// Back opens the login screen and finishes the register screen.
		view(reg, "register_back").performClick();
		startedActivity(LoginActivity.class);
		assertTrue(reg.isFinishing());
	}
}
