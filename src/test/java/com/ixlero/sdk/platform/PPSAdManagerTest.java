/*
 * Checks what createRole, enterGame and startGame send and return, and when ad posts go to track.
 * Each call returns 9 before init and 10 after, or 4 for a server id DataVerification rejects.
 * Events reach mobile/event with the id that follows its prefix. Ad posts depend on setPostBaidu
 * being called after init or on the POSTBAIDU meta-data, and they stop after a re-init with the
 * baidu_01 source.
 */
package com.ixlero.sdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;


import com.ixlero.sdk.SdkTestCase;
import com.ixlero.sdk.services.PPSGuestSignInService;

import org.junit.Test;

import stub.server.PlatformServer;

/** Reports: startGame / createRole / enterGame codes, statistics events, ad posts. */
public class PPSAdManagerTest extends SdkTestCase {

	@Test
	public void reportCodesAndEvents() {
		assertEquals(9, PPSPlatform.startGame(app));
		assertEquals(9, PPSPlatform.createRole(app, "ppsmobile_s5"));
		assertEquals(9, PPSPlatform.enterGame(app, "ppsmobile_s5"));

		initSdk();
		assertEquals(10, PPSPlatform.startGame(app));
		assertEquals(4, PPSPlatform.createRole(app, "s5"));
		assertEquals(4, PPSPlatform.enterGame(app, ""));
		assertEquals(10, PPSPlatform.createRole(app, "ppsmobile_s5"));
		idleUntil(() -> count("mobile/event", "activate") > 0);
		// ppsmobile_s5 is sent as server_id 5.
		assertEquals("5", sent("mobile/event", "activate").get(0).params.get("server_id"));
		assertEquals("10002", sent("mobile/event", "activate").get(0).params.get("game_id"));
		assertEquals(10, PPSPlatform.enterGame(app, "ppsmobile_x6"));
		idleUntil(() -> count("mobile/event", "togame") > 0);
		assertEquals("6", sent("mobile/event", "togame").get(0).params.get("server_id"));

		// As a guest the same calls send guest_activate and guest_togame; the counts below show
		// that the plain events stay at one each.
		PPSGuestSignInService.GUESTISLOGIN = true;
		assertEquals(10, PPSPlatform.createRole(app, "ppsmobile_s5"));
		assertEquals(10, PPSPlatform.enterGame(app, "ppsmobile_s5"));
		idleUntil(() -> count("mobile/event", "guest_activate") > 0 && count("mobile/event", "guest_togame") > 0);
		assertEquals(1, count("mobile/event", "open"));
		assertEquals(1, count("mobile/event", "activate"));
		assertEquals(1, count("mobile/event", "togame"));
		assertFalse(seen("track"));
	}

	@Test
	public void adPostsOnlyWhenAskedAndNotForBaiduChannel() {
		// Before init the call returns 9 and leaves ad posts off, so this createRole adds no track
		// post.
		assertEquals(9, PPSAdManager.setPostBaidu(true));
		initSdk();
		PPSPlatform.createRole(app, "ppsmobile_s5");
		idleUntil(() -> count("mobile/event", "activate") == 1);

		assertEquals(10, PPSAdManager.setPostBaidu(true));
		PPSPlatform.createRole(app, "ppsmobile_s5");
		idleUntil(() -> count("track", "activate") > 0 && count("mobile/event", "activate") == 2);
		PlatformServer.Request ad = sent("track", "activate").get(0);
		assertEquals("10002", ad.params.get("game_id"));
		assertEquals("wj_test", ad.params.get("source"));
		// The ad post carries the game id, the manifest source wj_test and the package name.
		assertEquals(app.getPackageName(), ad.params.get("app"));

		// After re-init with source baidu_01, createRole and enterGame still add events but no
		// further track posts.
		assertEquals(10, PPSPlatform.initPPSPlatform(app, "10002", "baidu_01"));
		PPSPlatform.createRole(app, "ppsmobile_s5");
		idleUntil(() -> count("mobile/event", "activate") == 3);
		PPSPlatform.enterGame(app, "ppsmobile_s5");
		idleUntil(() -> count("mobile/event", "togame") == 1);
		assertEquals(1, count("track", "activate"));
		assertEquals(0, count("track", "start"));
	}

	@Test
	public void manifestPostBaiduSendsStart() {
		// The flag is put back in finally so later steps read the manifest value.
		metaData().putBoolean("POSTBAIDU", true);
		try {
			initSdk();
			idleUntil(() -> count("track", "start") > 0);
			assertEquals("wj_test", sent("track", "start").get(0).params.get("source"));
		} finally {
			metaData().putBoolean("POSTBAIDU", false);
		}
	}
}
