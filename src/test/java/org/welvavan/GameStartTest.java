/*
 * Starts the game's activity, whose onCreate initialises the SDK, and checks the requests and Lua
 * messages that follow. Lua's calls come in as JSON strings through
 * PlatformFactory.getPlatform().doFunction. Answers go back through Dispatcher, whose received
 * list the tests read.
 */
package org.welvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.EditText;

import com.ixlero.sdk.LoginActivity;
import com.ixlero.sdk.SdkTestCase;
import com.ixlero.sdk.platform.PPSConfigManager;
import com.ixlero.sdk.services.PPSMobileStatus;

import org.cocos2dx.yijianmietian.YiJianMieTian;
import org.common.Dispatcher;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import stub.server.PlatformServer;

/** Game start and Lua login, from the game's activity and Lua's message. */
public class GameStartTest extends SdkTestCase {

	@Test
	public void gameStartInitialisesTheSdk() {
		Robolectric.buildActivity(YiJianMieTian.class).setup();
		// Initialisation must fetch pay types, check the app version and send an event. The wait
		// accepts them in any order.
		idleUntil(() -> seen("interface/pay/paytype") && seen("interface/app/version") && seen("mobile/event"));

		assertTrue(PPSConfigManager.isInitSDK());
		assertEquals("wj_test", PPSMobileStatus.SOURCE);
		// The open event must carry the game's id and the source wj_test.
		PlatformServer.Request open = request("mobile/event");
		assertEquals("open", open.params.get("action"));
		assertEquals(Constant.gameID, open.params.get("game_id"));
		assertEquals("wj_test", open.params.get("source"));
	}

	@Test
	public void luaLoginGetsUidTimeAndSign() throws Exception {
		PlatformServer.register("lua@example.com", "abc123");
		Robolectric.buildActivity(YiJianMieTian.class).setup();
		// The login message must start LoginActivity, so the test waits until some activity has
		// been started.
		PlatformFactory.getPlatform().doFunction("{\"func_name\":\"login\"}");
		idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);

		LoginActivity login = startedActivity(LoginActivity.class);
		((EditText) view(login, "login_username")).setText("lua@example.com");
		((EditText) view(login, "login_password")).setText("abc123");
		((Button) view(login, "login_login")).performClick();
		// Dispatcher.received fills once the login answer has been handed to Lua.
		idleUntil(() -> !Dispatcher.received().isEmpty());

		JSONObject toLua = new JSONObject(Dispatcher.received().get(0));
		assertEquals("login", toLua.getString("funcType"));
		assertEquals(0, toLua.getInt("resultCode"));
		assertTrue(toLua.getString("uid").length() > 0);
		assertTrue(toLua.getInt("time") > 0);
		// Only the sign's length of 32 characters is checked, not its content.
		assertEquals(32, toLua.getString("sign").length());
	}

	@Test
	public void messageWithoutFuncNameIsIgnored() {
		Robolectric.buildActivity(YiJianMieTian.class).setup();
		PlatformFactory.getPlatform().doFunction("{\"serverId\":\"3\"}");
		idleUntil(() -> true);
		// Without func_name, the message must start nothing and send nothing back to Lua.
		assertEquals(null, shadowOf(app).peekNextStartedActivity());
		assertTrue(Dispatcher.received().isEmpty());
	}
}
