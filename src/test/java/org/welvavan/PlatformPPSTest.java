/*
 * Sends Lua's pay, create and game messages after the game's activity starts, and checks what each
 * leaves behind. Pay must leave a started ChargeCenterActivity and the server and role ids set in
 * PPSUserManager. Create and game must each leave one event on PlatformServer, activate and
 * togame. Every event except open must carry server 3 and the game's id.
 */
package org.welvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixlero.sdk.ChargeCenterActivity;
import com.ixlero.sdk.SdkTestCase;
import com.ixlero.sdk.platform.PPSUserManager;

import org.cocos2dx.yijianmietian.YiJianMieTian;
import org.junit.Test;
import org.robolectric.Robolectric;

import stub.server.PlatformServer;

/** Lua pay, Lua game / create (and creatRole reporting once). */
public class PlatformPPSTest extends SdkTestCase {

	@Test
	public void luaPayOpensChargeCenterForServer3() throws Exception {
		loginNewUser("plpps-pay@example.com", "abc123");
		Robolectric.buildActivity(YiJianMieTian.class).setup();

		// A pay message without userDate must start nothing.
		PlatformFactory.getPlatform().doFunction("{\"func_name\":\"pay\",\"serverId\":\"3\",\"roleId\":\"r1\"}");
		idleUntil(() -> true);
		assertNull(shadowOf(app).peekNextStartedActivity());

		PlatformFactory.getPlatform()
				.doFunction("{\"func_name\":\"pay\",\"serverId\":\"3\",\"roleId\":\"r1\",\"userDate\":\"o1\"}");
		// With userDate present, pay opens the charge center and passes userDate on as
		// customParameter.
		idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(ChargeCenterActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("o1", intent.getStringExtra("customParameter"));
		assertTrue(intent.getBooleanExtra("isLeavePlatform", false));
		assertEquals("3", PPSUserManager.SERVER_ID);
		// DEV_SERVER_ID stays empty; only SERVER_ID and ROLE_ID come from the message.
		assertEquals("", PPSUserManager.DEV_SERVER_ID);
		assertEquals("r1", PPSUserManager.ROLE_ID);
	}

	@Test
	public void luaCreateAndGameReportOnceEach() {
		Robolectric.buildActivity(YiJianMieTian.class).setup();
		// Waiting for the open event first keeps it from mixing with the events counted below.
		idleUntil(() -> seen("mobile/event"));

		PlatformFactory.getPlatform().doFunction("{\"func_name\":\"create\",\"serverId\":\"3\"}");
		idleUntil(() -> count("mobile/event", "activate") > 0);
		PlatformFactory.getPlatform().doFunction("{\"func_name\":\"game\",\"serverId\":\"3\"}");
		idleUntil(() -> count("mobile/event", "togame") > 0);

		// Each message must report exactly once; the waits above only prove at least once.
		assertEquals(1, count("mobile/event", "activate"));
		assertEquals(1, count("mobile/event", "togame"));
		for (PlatformServer.Request r : PlatformServer.requests()) {
			// The open event is skipped because it is sent at start, before any Lua message gives
			// a server id.
			if (r.path.equals("mobile/event") && !"open".equals(r.params.get("action"))) {
				assertEquals("3", r.params.get("server_id"));
				assertEquals(Constant.gameID, r.params.get("game_id"));
			}
		}
	}
}
