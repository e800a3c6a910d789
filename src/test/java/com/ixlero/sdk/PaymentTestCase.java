/*
 * Base for the payment tests: openChargeCenter logs a new user in and opens the charge center the
 * way a game would, while dialogText and clickDialogOk read and confirm the SDK's own dialog.
 */
package com.ixlero.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.ixlero.sdk.platform.PPSPaymetManager;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.ixlero.sdk.widget.PPSGameDailog;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Base of the payment tests: opens the charge center as a logged-in game does and reads the SDK's dialogs. */
public abstract class PaymentTestCase extends SdkTestCase {

	protected ChargeCenterActivity openChargeCenter(String email, int money) throws Exception {
		loginNewUser(email, "abc123");
		// The payment call is made only after PAYMENT_STATUS leaves 0, so the center opens with
		// the status already set.
		idleUntil(() -> PPSPaymetManager.PAYMENT_STATUS != 0);
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		PPSPlatform p = PPSPlatform.getInstance();
		// money above 0 picks the fixed-amount overload, otherwise the one without an amount; both
		// must return 10.
		assertEquals(10, money > 0 ? p.ppsPayment(game, money, "r1", "ppsmobile_s3", "ud", listener)
				: p.ppsPayment(game, "r1", "ppsmobile_s3", "ud", listener));
		ChargeCenterActivity center = startedActivity(ChargeCenterActivity.class);
		// One second of virtual time lets the center's channel loading run before tests touch it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return center;
	}

	protected static String dialogText() {
		// Waits for a showing PPSGameDailog, so other dialogs such as progress ones are passed
		// over.
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PPSGameDailog
				&& ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		return ((TextView) d.findViewById(PPSResourcesUtil.getViewID(d.getContext(), "ppsgame_gamedialog_message")))
				.getText().toString();
	}

	protected static void clickDialogOk() {
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(PPSResourcesUtil.getViewID(d.getContext(), "ppsgame_gamedialog_ok")).performClick();
	}
}
