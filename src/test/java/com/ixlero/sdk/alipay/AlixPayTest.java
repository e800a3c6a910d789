/*
 * Covers the ALIPAYSECURE channel. The charge center orders through the gateway and hands the
 * order to the bound SecurePayService. After a checkSecurePay request it reports the wallet's
 * answer to the listener. installWallet makes both the package and the bindable service exist;
 * without it the commit shows the not-installed dialog. SecurePayService records every order and
 * answers unpaid unless setPaid(true) is in force.
 */
package com.ixlero.sdk.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import com.alipay.android.app.ISecurePay;
import com.alipay.android.app.SecurePayService;
import com.ixlero.sdk.ChargeCenterActivity;
import com.ixlero.sdk.PaymentTestCase;
import com.ixlero.sdk.platform.PPSPlatform;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

/** ALIPAYSECURE payment: the order reaches the secure-pay service; AlixPay's reading of its answer (9000 or another status). */
public class AlixPayTest extends PaymentTestCase {

	/**
	 * Installs the package and maps the secure-pay bind intent to SecurePayService's binder, so a
	 * bindService call for that action and package connects.
	 */
	private void installWallet() {
		PackageInfo info = new PackageInfo();
		info.packageName = ISecurePay.SERVICE_PACKAGE;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = ISecurePay.SERVICE_PACKAGE;
		shadowOf(app.getPackageManager()).installPackage(info);
		Intent bind = new Intent(ISecurePay.SERVICE_ACTION).setPackage(ISecurePay.SERVICE_PACKAGE);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(ISecurePay.SERVICE_PACKAGE, SecurePayService.class.getName()),
				Robolectric.setupService(SecurePayService.class).onBind(bind));
	}

	@Test
	public void secureChannelOrdersAtTheWalletAndShowsItsUnpaidAnswer() throws Exception {
		ChargeCenterActivity center = openChargeCenter("ali-unpaid@example.com", 0);
		ListView list = view(center, "ppsgame_qudao");
		// Picks the item at position 3 with id 3; no item view is needed.
		list.performItemClick(null, 3, 3);
		view(center, "ppsgame_order_commit").performClick();
		assertEquals(string("ppsgame_secure_pay_not_installed"), dialogText());
		clickDialogOk();

		installWallet();
		view(center, "ppsgame_order_commit").performClick();
		assertEquals("用户中途取消支付操作", dialogText());
		assertEquals("ALIPAYSECURE", request("interface/pay/gateway").params.get("qudao_id"));
		List<String> orders = SecurePayService.orders();
		// orders() holds every order sent, so the last one belongs to this commit.
		String order = orders.get(orders.size() - 1);
		assertTrue(order, order.contains("total_fee=\"10\"") && order.contains("sign_type=\"MD5\""));
		idleUntil(() -> seen("interface/pay/checkSecurePay"));
		// Dismissing the unpaid answer reports 3 to the listener and finishes the charge center.
		clickDialogOk();
		assertEquals(Arrays.asList(3), listener.payments);
		assertTrue(center.isFinishing());
	}

	@Test
	public void paidAnswerReportsSuccessAndFinishes() {
		PPSPlatform.getInstance().setListener(listener);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		installWallet();
		// Reset in finally so other tests get the unpaid answer even if the wait times out.
		SecurePayService.setPaid(true);
		try {
			new AlixPay(activity).pay("out_trade_no=\"42\"&total_fee=\"30\"");
			idleUntil(() -> !listener.payments.isEmpty() && seen("interface/pay/checkSecurePay"));
		} finally {
			SecurePayService.setPaid(false);
		}
		assertEquals(Arrays.asList(2), listener.payments);
		assertTrue(activity.isFinishing());
	}
}
