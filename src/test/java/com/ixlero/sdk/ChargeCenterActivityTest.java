/*
 * Exercises the charge center opened by openChargeCenter. Channel rows come from the pay server in
 * a fixed order, a row click selects a channel, and commit either starts a follow-up activity or
 * posts the order itself. Results from those activities are fed back with receiveResult. The tests
 * then read the SDK dialog, the listener's payment codes and leave count, and whether the center
 * finished. PlatformServer settings change the pay status and the channel table to reach the error
 * states.
 */
package com.ixlero.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlero.sdk.adapter.PPSQudao;
import com.ixlero.sdk.platform.PPSPaymetManager;
import com.unionpay.uppay.PayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import stub.server.PlatformServer;

/** Payment in China: channel list, web channel (paid page), card channel, bank-card plugin, closed/updating status, unreadable table, close. */
public class ChargeCenterActivityTest extends PaymentTestCase {

	@Test
	public void channelsFromPayServerAndPaidWebPayment() throws Exception {
		ChargeCenterActivity center = openChargeCenter("cc-web@example.com", 0);
		ListView list = view(center, "ppsgame_qudao");
		// Names are read through the adapter in row order, so the expected list also fixes each
		// channel's position used by the other tests: 0 web, 1 card, 2 bank card.
		String[] names = new String[list.getAdapter().getCount()];
		for (int i = 0; i < names.length; i++) {
			names[i] = ((PPSQudao) list.getAdapter().getItem(i)).getQudao_name();
		}
		assertEquals(Arrays.asList("支付宝网页支付", string("ppsgame_payment_paycard"), "银联卡支付", "支付宝快捷支付"),
				Arrays.asList(names));

		view(center, "ppsgame_order_commit").performClick();
		// The web channel starts an activity for result, and the page URL travels in the loadUrl
		// extra.
		IntentForResult started = shadowOf(center).getNextStartedActivityForResult();
		assertEquals(PPSGamePaymentWebActivity.class.getName(), started.intent.getComponent().getClassName());
		String url = started.intent.getStringExtra("loadUrl");
		assertTrue(url, url.startsWith("https://pay.game-site.example/interface/pay/gateway?"));
		// money=10 appears although openChargeCenter was given 0, so the center fills in the
		// amount on its own.
		assertTrue(url, url.contains("qudao_id=ALIPAYWAP") && url.contains("money=10"));

		PPSGamePaymentWebActivity web = Robolectric.buildActivity(PPSGamePaymentWebActivity.class, started.intent)
				.setup().get();
		WebView page = view(web, "chargecenter_webview_web");
		assertEquals(url, shadowOf(page).getLastLoadedUrl());
		// Progress 100 ends loading; the return URL with is_success=T then comes before close,
		// which reports code 2.
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				"http://pay.gamesdk.example/payment/api/return_url?is_success=T");
		view(web, "chargecenter_close").performClick();
		assertEquals(Arrays.asList(2), listener.payments);
		assertEquals(PPSGamePaymentWebActivity.RESULTCODE, shadowOf(web).getResultCode());

		// Feeding the web page's result code back to the center makes it report one leave and
		// finish.
		shadowOf(center).receiveResult(started.intent, PPSGamePaymentWebActivity.RESULTCODE, null);
		assertEquals(1, listener.leaves);
		assertTrue(center.isFinishing());
	}

	@Test
	public void cardChannelOrdersWithCardAndShowsUnpaidAnswer() throws Exception {
		ChargeCenterActivity center = openChargeCenter("cc-card@example.com", 0);
		ListView list = view(center, "ppsgame_qudao");
		// Position 1 is the card channel, whose card number and password fields are filled next.
		list.performItemClick(null, 1, 1);
		((EditText) view(center, "ppsgame_payment_card_number")).setText("1380013800");
		((EditText) view(center, "ppsgame_payment_card_pwd")).setText("12345678");
		view(center, "ppsgame_card_order_commit").performClick();

		// The gateway's refusal text is shown in the SDK dialog, while the order still carries the
		// card fields and the amount.
		assertEquals("充值卡未被受理，请核对卡号和密码后重试", dialogText());
		PlatformServer.Request order = request("interface/pay/gateway");
		assertEquals("YDCZKHT", order.params.get("qudao_id"));
		assertEquals("1380013800", order.params.get("CardId"));
		assertEquals("12345678", order.params.get("CardPwd"));
		assertEquals("10", order.params.get("money"));
	}

	@Test
	public void bankCardChannelHandsOrderToPlugin() throws Exception {
		ChargeCenterActivity center = openChargeCenter("cc-upmp@example.com", 0);
		ListView list = view(center, "ppsgame_qudao");
		list.performItemClick(null, 2, 2);
		view(center, "ppsgame_order_commit").performClick();
		// The plugin starts only after the order call completes, so the test waits for a started
		// activity instead of checking at once.
		idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);

		IntentForResult started = shadowOf(center).getNextStartedActivityForResult();
		assertEquals(PayActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals("UPMP", request("interface/pay/gateway").params.get("qudao_id"));
		String tn = started.intent.getStringExtra(PayActivity.EXTRA_TN);
		assertTrue(tn != null && tn.length() > 0);

		ActivityController<PayActivity> plugin = Robolectric.buildActivity(PayActivity.class, started.intent).setup();
		// Set up with no input, the plugin activity answers pay_result=cancel; the center turns
		// that into its cancel message, and into code 3 after OK.
		Intent answer = shadowOf(plugin.get()).getResultIntent();
		assertEquals("cancel", answer.getStringExtra("pay_result"));
		shadowOf(center).receiveResult(started.intent, shadowOf(plugin.get()).getResultCode(), answer);
		assertEquals(string("ppsgame_payment_cancel_msg"), dialogText());
		clickDialogOk();
		assertEquals(Arrays.asList(3), listener.payments);
		assertTrue(center.isFinishing());
	}

	@Test
	public void closedAndUpdatingStatusShowTheirMessages() throws Exception {
		PlatformServer.setPayStatus(2);
		ChargeCenterActivity center = openChargeCenter("cc-closed@example.com", 0);
		TextView error = view(center, "ppsgame_payment_error");
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(string("ppsgame_payment_qudao_close"), error.getText().toString());
		assertEquals(View.GONE, view(center, "ppgame_qudao_info_flipper").getVisibility());

		PlatformServer.setPayStatus(3);
		PPSPaymetManager.loadingPaymentType(app, null);
		// openChargeCenter only waits for a non-zero status, and the status is already 2, so the
		// reload to 3 must be awaited here first.
		idleUntil(() -> PPSPaymetManager.PAYMENT_STATUS == 3);
		center = openChargeCenter("cc-closed@example.com", 0);
		assertEquals(string("ppsgame_payment_qudao_update"), ((TextView) view(center, "ppsgame_payment_error"))
				.getText().toString());
	}

	@Test
	public void unreadableChannelTableShowsLoadFailed() throws Exception {
		// A null minimum amount leaves the channel table unreadable; finally restores 1 so later
		// tests see a normal table.
		PlatformServer.setMinMoney(null);
		try {
			ChargeCenterActivity center = openChargeCenter("cc-broken@example.com", 0);
			TextView error = view(center, "ppsgame_payment_error");
			idleUntil(() -> error.getVisibility() == View.VISIBLE);
			assertEquals(string("ppsgame_payment_qudao_loadfailed"), error.getText().toString());
			// The latest dialog must be closed as well once the failure is shown.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			PlatformServer.setMinMoney(1);
		}
	}

	@Test
	public void closeAsksAndLeavesThePlatform() throws Exception {
		ChargeCenterActivity center = openChargeCenter("cc-close@example.com", 0);
		view(center, "chargecenter_close").performClick();
		// Close asks first; no leave is reported until OK is pressed.
		assertEquals(string("ppsgame_payment_logout_msg"), dialogText());
		assertEquals(0, listener.leaves);
		clickDialogOk();
		assertEquals(1, listener.leaves);
		assertTrue(center.isFinishing());
	}
}
