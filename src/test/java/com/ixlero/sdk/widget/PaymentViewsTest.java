/*
 * Drives the payment screens of a ChargeCenterActivity opened through openChargeCenter for a new
 * user. Card payment is tried with numbers and passwords just around each card type's length
 * limits. Each commit's dialog text is read and the dialog dismissed. Only a pair that passes the
 * local rules reaches interface/pay/gateway, and the refusal text it gets back is checked. The
 * typed amount is checked against the highlighted grid cell and the min and max messages, and the
 * error button against customer care with and without a network.
 */
package com.ixlero.sdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixlero.sdk.ChargeCenterActivity;
import com.ixlero.sdk.CustomerCareActivity;
import com.ixlero.sdk.PaymentTestCase;
import com.ixlero.sdk.adapter.PPSQudao;
import com.ixlero.sdk.platform.PPSPaymetManager;
import com.ixlero.sdk.services.PPSGameApi;
import com.ixlero.sdk.util.PPSResourcesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Customer care from the payment form; the card rules of PPSGameCardPaymentView; the amount checks of PPSGamePaymentView. */
public class PaymentViewsTest extends PaymentTestCase {

	/**
	 * Fills both card fields, commits, and returns the dialog's text after dismissing it, so the
	 * next call starts with no dialog open.
	 */
	private String commitCard(ChargeCenterActivity center, String number, String pwd) {
		((EditText) view(center, "ppsgame_payment_card_number")).setText(number);
		((EditText) view(center, "ppsgame_payment_card_pwd")).setText(pwd);
		view(center, "ppsgame_card_order_commit").performClick();
		String text = dialogText();
		clickDialogOk();
		return text;
	}

	@Test
	public void cardNumberPasswordAndAmountRules() throws Exception {
		ChargeCenterActivity center = openChargeCenter("pv-card@example.com", 0);
		ListView list = view(center, "ppsgame_qudao");
		// Selects row 1 of the channel list. The gateway request below must carry YDCZKHT for it.
		list.performItemClick(null, 1, 1);
		String wrong = string("ppsgame_payment_wrong_account");
		String refused = "充值卡未被受理，请核对卡号和密码后重试";
		// First card type: only a 17-digit number with a 21-digit password passes locally. Each
		// pair around it, with a 9- or 18-digit number or a 7- or 22-digit password, gets the
		// wrong-account message.
		assertEquals(wrong, commitCard(center, "123456789", "12345678"));
		assertEquals(wrong, commitCard(center, "123456789012345678", "12345678"));
		assertEquals(wrong, commitCard(center, "1234567890", "1234567"));
		assertEquals(wrong, commitCard(center, "1234567890", "1234567890123456789012"));
		// The passing pair reaches the gateway, and the text shown is the gateway's refusal.
		assertEquals(refused, commitCard(center, "12345678901234567", "123456789012345678901"));
		assertEquals("YDCZKHT", request("interface/pay/gateway").params.get("qudao_id"));

		Spinner type = view(center, "ppsgame_payment_card_type");
		type.setSelection(1);
		// Runs the spinner's selection callback, so the form switches to the second card type's
		// rules before the next commits.
		shadowOf(Looper.getMainLooper()).idle();
		// Second card type: only a 15-digit number with a 19-digit password passes. A 14-digit
		// number or an 18-digit password fails.
		assertEquals(wrong, commitCard(center, "12345678901234", "1234567890123456789"));
		assertEquals(wrong, commitCard(center, "123456789012345", "123456789012345678"));
		assertEquals(refused, commitCard(center, "123456789012345", "1234567890123456789"));
		assertEquals("LTCZKHT", request("interface/pay/gateway").params.get("qudao_id"));
		assertEquals("20", request("interface/pay/gateway").params.get("money"));

		// With only a channel whose pay money is 0, a commit must ask for an amount to be chosen.
		PPSQudao noAmount = new PPSQudao();
		noAmount.setQudao_id("YDCZKHT");
		noAmount.setQudao_name("移动充值卡");
		noAmount.setType("YDCZKHT");
		noAmount.setPay_money("0");
		PPSGameCardPaymentView card = view(center, "ppsgame_payment_card");
		card.initWithQudaoList(Arrays.asList(noAmount), 0, "");
		assertEquals(string("ppsgame_paymen_choose_money"), commitCard(center, "1234567890", "12345678"));
	}

	private static int selectedCell(GridView grid) {
		// A cell counts as selected when its background was made from ppsgame_choice_on. getView
		// builds each cell from the adapter, so this reads the adapter's state rather than the
		// views on screen.
		int on = PPSResourcesUtil.getDrawableId(grid.getContext(), "ppsgame_choice_on");
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			TextView cell = grid.getAdapter().getView(i, null, grid).findViewById(
					PPSResourcesUtil.getViewID(grid.getContext(), "ppsgame_money_item_text"));
			if (shadowOf(cell.getBackground()).getCreatedFromResId() == on) {
				return i;
			}
		}
		// Gives -1 when no cell is marked.
		return -1;
	}

	@Test
	public void typedAmountIsCheckedAgainstMinAndMax() throws Exception {
		ChargeCenterActivity center = openChargeCenter("pv-money@example.com", 0);
		// Sets the minimum to 20 so that 15 falls below it.
		PPSPaymetManager.PAYMENT_MIN_MONEY = 20;
		EditText money = view(center, "ppsgame_order_money");
		GridView grid = view(center, "ppsgame_money_grid");
		assertEquals(0, selectedCell(grid));
		money.setText("50");
		// Typing 50 must select cell 2, and typing 15 must select no cell, so the grid follows the
		// text field.
		assertEquals(2, selectedCell(grid));
		money.setText("15");
		assertEquals(-1, selectedCell(grid));
		view(center, "ppsgame_order_commit").performClick();
		assertEquals(String.format(string("ppsgame_payment_min_money"), 20), dialogText());
		clickDialogOk();
		money.setText("6000");
		view(center, "ppsgame_order_commit").performClick();
		assertEquals(String.format(string("ppsgame_payment_max_money"), 5000), dialogText());
		clickDialogOk();
		// 99999999999 is beyond the int range, yet it must still give the max message with 5000
		// and start no activity.
		money.setText("99999999999");
		view(center, "ppsgame_order_commit").performClick();
		assertEquals(String.format(string("ppsgame_payment_max_money"), 5000), dialogText());
		assertNull(shadowOf(app).peekNextStartedActivity());
	}

	@Test
	public void errorButtonOpensCustomerCareOrToastsWithoutNetwork() throws Exception {
		ChargeCenterActivity center = openChargeCenter("pv-care@example.com", 0);
		view(center, "ppsgame_order_error").performClick();
		CustomerCareActivity care = startedActivity(CustomerCareActivity.class);
		// With a network, the customer-care screen loads kServiceURL.
		assertEquals(PPSGameApi.kServiceURL, shadowOf((WebView) view(care, "agreement_webview")).getLastLoadedUrl());

		// With no active network, customer care must still start, but it shows the no-network
		// toast and loads no URL.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		view(center, "ppsgame_order_error").performClick();
		care = startedActivity(CustomerCareActivity.class);
		assertEquals(string("ppsgame_net_invalid"), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf((WebView) view(care, "agreement_webview")).getLastLoadedUrl());
	}
}
