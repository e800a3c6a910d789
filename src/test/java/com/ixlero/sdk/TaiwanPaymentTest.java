/*
 * Checks Taiwan payment end to end. Taiwan is set before initSdk so the pay config loads from the
 * Taiwan endpoint. The charge center then shows a form for a typed amount (money 0) or for a fixed
 * amount (money 300). Each commit is read back through openedUrl, which checks the started web
 * activity and returns its loadUrl for parameter checks. openChargeCenter, dialogText and
 * clickDialogOk come from PaymentTestCase.
 */
package com.ixlero.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixlero.sdk.adapter.PPSQudao;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSPlatformConstans;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Payment in Taiwan: the lower-case config, PPSGameTWNoMomenyPayment (typed amount checks) and PPSGameTWPayment open the TW pay page. */
public class TaiwanPaymentTest extends PaymentTestCase {

	private void initInTaiwan() {
		// Must precede init; initSdk's wait accepts the Taiwan paytype request.
		PPSPlatform.setCountry(PPSPlatformConstans.Country.Taiwan);
		initSdk();
	}

	private static String openedUrl(ChargeCenterActivity center) {
		// Consumes the next start-for-result, so each commit's page is read exactly once.
		IntentForResult started = shadowOf(center).getNextStartedActivityForResult();
		assertEquals(PPSGamePaymentWebActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(200, started.requestCode);
		String url = started.intent.getStringExtra("loadUrl");
		assertTrue(url, url.startsWith("https://pay.tw-game-site.example/mobile/api/pay?"));
		return url;
	}

	@Test
	public void noAmountFormChecksTypedAmountAndOpensTwPage() throws Exception {
		initInTaiwan();
		ChargeCenterActivity center = openChargeCenter("tw-free@example.com", 0);
		ListView list = view(center, "ppsgame_qudao");
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("超商代碼", ((PPSQudao) list.getAdapter().getItem(1)).getQudao_name());
		// With money 0 the flipper shows child 3, the typed-amount form; amountFormOpensTwPage
		// gets child 2 for money 300.
		assertEquals(3, ((ViewFlipper) view(center, "ppgame_qudao_info_flipper")).getDisplayedChild());

		View form = view(center, "ppsgame_payment_tw_nomoney");
		view(form, "tw_order_commit").performClick();
		String url = openedUrl(center);
		// Committing without typing sends the form's default of 150.
		assertTrue(url, url.contains("qudao_id=TWCARD") && url.contains("money=150") && url.contains("pay_type=CREDITCARD"));

		EditText other = (EditText) view(form, "tw_othermoney_edittext");
		other.setText("6000");
		view(form, "tw_order_commit").performClick();
		// 6000 is over the 5000 maximum, so the commit shows a dialog with the formatted maximum
		// and no page opens.
		assertEquals(String.format(string("ppsgame_payment_max_money"), 5000), dialogText());
		clickDialogOk();
		other.setText("200");
		// The typed amount is copied into the shown order amount before any commit.
		assertEquals("200", ((TextView) view(form, "tw_order_money")).getText().toString());
		view(form, "tw_order_commit").performClick();
		assertTrue(openedUrl(center).contains("money=200"));
	}

	@Test
	public void amountFormOpensTwPage() throws Exception {
		initInTaiwan();
		ChargeCenterActivity center = openChargeCenter("tw-money@example.com", 300);
		assertEquals(2, ((ViewFlipper) view(center, "ppgame_qudao_info_flipper")).getDisplayedChild());
		View form = view(center, "ppsgame_payment_tw");
		assertEquals("300", ((TextView) view(form, "tw_order_gamedian")).getText().toString());
		view(form, "tw_order_commit").performClick();
		String url = openedUrl(center);
		assertTrue(url, url.contains("qudao_id=TWCARD") && url.contains("money=300"));
	}
}
