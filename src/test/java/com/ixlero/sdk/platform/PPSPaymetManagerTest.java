/*
 * Checks how PPSPaymetManager loads the pay config from PlatformServer, using a Handler that
 * records each message's what. loadingPaymentType and loadingTwPaymentType set PAYMENT_STATUS, the
 * limits and the saved config, then post PAYMENT_CONFIG or PAYMENT_ERROR.
 * PlatformServer.setPayStatus and setMinMoney choose the answer.
 */
package com.ixlero.sdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixlero.sdk.SdkTestCase;
import com.ixlero.sdk.adapter.PPSQudao;

import org.json.JSONArray;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.server.PlatformServer;

/** The channel config of PPSPaymetManager (both key forms, status 2/3, a missing key, saved config) and PPSQudao.existMoney. */
public class PPSPaymetManagerTest extends SdkTestCase {

	@Test
	public void existMoneyFindsOnlyListedAmounts() {
		PPSQudao qudao = new PPSQudao();
		assertFalse(qudao.existMoney(10));
		// Entries are split on commas; the non-number x does not stop the parse, since 30 after it
		// is still found.
		qudao.setPay_money("10,x,30");
		assertTrue(qudao.existMoney(10));
		assertTrue(qudao.existMoney(30));
		assertFalse(qudao.existMoney(20));
	}

	@Test
	public void configLoadsInBothKeyFormsAndStaysWhileClosed() throws Exception {
		List<Integer> messages = new ArrayList<Integer>();
		Handler handler = new Handler(Looper.getMainLooper(), m -> messages.add(m.what));

		PPSPaymetManager.loadingPaymentType(app, handler);
		idleUntil(() -> messages.size() == 1);
		assertEquals(PPSPaymetManager.PAYMENT_CONFIG, (int) messages.get(0));
		// The China answer sets status 1 and a maximum of 5000, and its entries use upper-case
		// keys such as QUDAO_ID.
		assertEquals(1, PPSPaymetManager.PAYMENT_STATUS);
		assertEquals(5000, PPSPaymetManager.PAYMENT_MAX_MONEY);
		String china = PPSPaymetManager.getPaymentConfig(app);
		assertEquals("ALIPAYWAP", new JSONArray(china).getJSONObject(0).getString("QUDAO_ID"));

		PlatformServer.setPayStatus(3);
		// Set by hand so the next load can be seen to leave it alone.
		PPSPaymetManager.PAYMENT_MAX_MONEY = 99999;
		PPSPaymetManager.loadingPaymentType(app, handler);
		idleUntil(() -> PPSPaymetManager.PAYMENT_STATUS == 3);
		app.getSharedPreferences("ppsgame_payment_config.data", Context.MODE_PRIVATE).edit()
				.putString("paymentConfig", "[]").commit();
		// With status 3 no message is sent and the maximum stays 99999. getPaymentConfig still
		// returns the China config, though the saved preference now holds [].
		assertEquals(china, PPSPaymetManager.getPaymentConfig(app));
		assertEquals(99999, PPSPaymetManager.PAYMENT_MAX_MONEY);
		assertEquals(1, messages.size());

		PlatformServer.setPayStatus(1);
		PPSPaymetManager.loadingTwPaymentType(app, handler);
		idleUntil(() -> messages.size() == 2);
		// Both loads posted 50, the PAYMENT_CONFIG value; the Taiwan config nests lower-case
		// qudao_id entries under list.
		assertEquals(Arrays.asList(50, 50), messages);
		JSONArray tw = new JSONArray(PPSPaymetManager.getPaymentConfig(app));
		assertEquals("TWCARD", tw.getJSONObject(0).getJSONArray("list").getJSONObject(0).getString("qudao_id"));

		app.getSharedPreferences("ppsgame_payment_config.data", Context.MODE_PRIVATE).edit()
				.putString("paymentConfig", "[]").commit();
		// With status 1 again, the saved preference is read, so the [] written above comes back.
		assertEquals("[]", PPSPaymetManager.getPaymentConfig(app));
	}

	@Test
	public void missingKeySendsErrorWithStatusLeftOpen() {
		List<Integer> messages = new ArrayList<Integer>();
		// Makes the answer leave out the minimum-money key; it is restored to 1 in finally.
		PlatformServer.setMinMoney(null);
		try {
			PPSPaymetManager.loadingPaymentType(app, new Handler(Looper.getMainLooper(), m -> messages.add(m.what)));
			idleUntil(() -> messages.size() == 1);
		} finally {
			PlatformServer.setMinMoney(1);
		}
		assertEquals(PPSPaymetManager.PAYMENT_ERROR, (int) messages.get(0));
		// The status taken from the answer stays 1 even though loading ends in PAYMENT_ERROR.
		assertEquals(1, PPSPaymetManager.PAYMENT_STATUS);
	}
}
