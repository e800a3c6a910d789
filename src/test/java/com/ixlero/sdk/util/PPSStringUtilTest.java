/*
 * Pins the validation rules of PPSStringUtil by example. It covers which phone numbers, e-mail
 * addresses and passwords are accepted at each boundary, and how verificationUserInfo reports
 * empty fields with a toast. Each length limit is tested from both sides.
 */
package com.ixlero.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixlero.sdk.SdkTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The input rules of login and register: phone numbers, e-mails, passwords, empty fields. */
public class PPSStringUtilTest extends SdkTestCase {

	@Test
	public void phoneNumbersAreElevenDigits() {
		assertTrue(PPSStringUtil.isMobileNumber("13812345678"));
		assertTrue(PPSStringUtil.isMobileNumber("19912345678"));
		// 10 and 12 digits fail while 11 pass. A letter, or an all-zero string of 11 digits, fails
		// too, so the rule checks more than length and digits.
		assertFalse(PPSStringUtil.isMobileNumber("1381234567"));
		assertFalse(PPSStringUtil.isMobileNumber("138123456789"));
		assertFalse(PPSStringUtil.isMobileNumber("1381234567a"));
		assertFalse(PPSStringUtil.isMobileNumber("00000000000"));
		assertFalse(PPSStringUtil.isMobileNumber("a@b.com"));
	}

	@Test
	public void emails() {
		assertTrue(PPSStringUtil.isEmail("lua.player@example.com"));
		assertTrue(PPSStringUtil.isEmail("a-b@mail.example.cn"));
		// A domain without a dot, a missing @ and a space all fail. Null must give false rather
		// than throw.
		assertFalse(PPSStringUtil.isEmail("player@example"));
		assertFalse(PPSStringUtil.isEmail("example.com"));
		assertFalse(PPSStringUtil.isEmail("a b@example.com"));
		assertFalse(PPSStringUtil.isEmail(""));
		assertFalse(PPSStringUtil.isEmail(null));
	}

	@Test
	public void passwordsAreSixToSixteenLettersOrDigits() {
		assertTrue(PPSStringUtil.isValidPassword("abc123"));
		assertTrue(PPSStringUtil.isValidPassword("ABCdef0123456789"));
		// Length bounds: 5 and 17 characters fail, while 6 and 16 pass. Spaces, punctuation and
		// non-ASCII letters fail at any length.
		assertFalse(PPSStringUtil.isValidPassword("abc12"));
		assertFalse(PPSStringUtil.isValidPassword("ABCdef01234567890"));
		assertFalse(PPSStringUtil.isValidPassword("abc 123"));
		assertFalse(PPSStringUtil.isValidPassword("abc12!"));
		assertFalse(PPSStringUtil.isValidPassword("密码abc123"));
		assertFalse(PPSStringUtil.isValidPassword(""));
		assertFalse(PPSStringUtil.isValidPassword(null));
	}

	@Test
	public void emptyUserOrPasswordShowsOneToast() {
		assertTrue(PPSStringUtil.verificationUserInfo(app, "u@example.com", "abc123"));
		// A valid pair shows no toast at all.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(PPSStringUtil.verificationUserInfo(app, "", ""));
		assertEquals(string("ppsgame_login_nouserid"), ShadowToast.getTextOfLatestToast());
		// With both fields empty only the missing-user toast appears, so the user field is checked
		// first and the method stops there.
		assertEquals(1, ShadowToast.shownToastCount());
		assertFalse(PPSStringUtil.verificationUserInfo(app, "u@example.com", null));
		// A null password counts as empty.
		assertEquals(string("ppsgame_login_nopassword"), ShadowToast.getTextOfLatestToast());
	}
}
