/*
 * Shared base for the SDK tests: before each test it starts PlatformServer, clears its request
 * log, mounts external storage and writes the SDK's static fields back by reflection. Tests then
 * drive the SDK and call idleUntil to pump the main looper until the HTTP answers have arrived.
 * Afterwards they inspect the requests PlatformServer recorded through seen, request, sent and
 * count, the callbacks collected in listener, and the activities the SDK started. initSdk must run
 * before most SDK calls, and loginNewUser runs it on demand.
 */
package com.ixlero.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.ixlero.sdk.listener.PPSHttpResultCallBack;
import com.ixlero.sdk.listener.PPSPlatformListener;
import com.ixlero.sdk.platform.PPSConfigManager;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSPlatformConstans;
import com.ixlero.sdk.services.LoginService;
import com.ixlero.sdk.services.PPSUser;
import com.ixlero.sdk.util.PPSResourcesUtil;

import org.common.Dispatcher;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.server.PlatformServer;

/**
 * Base of the tests: the server stand-in runs, external storage is mounted, and the SDK's static state (which
 * Robolectric keeps from one test to the next) is set back to what a fresh process has.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

	/**
	 * The Robolectric application, fetched again in resetPlatform; every helper passes it to the
	 * SDK.
	 */
	protected Application app;
	/**
	 * JUnit builds a new test instance for each test, so this listener's lists and counters start
	 * empty every time.
	 */
	protected final Listener listener = new Listener();

	/** Records what the SDK tells the game. */
	public static class Listener extends PPSPlatformListener {
		/**
		 * Result codes from loginResult in call order; user keeps only the latest user passed.
		 */
		public final List<Integer> logins = new ArrayList<Integer>();
		/**
		 * Result codes from paymentResult in order, which the payment tests compare whole, e.g. a
		 * single 3 for the unpaid secure-pay answer.
		 */
		public final List<Integer> payments = new ArrayList<Integer>();
		public PPSUser user;
		/**
		 * Counts of leavePlatform and logout calls; the tests expect exactly 1 after one back
		 * click or one logout.
		 */
		public int leaves, logouts;

		@Override
		public void loginResult(int result, PPSUser ppsUser) {
			logins.add(result);
			user = ppsUser;
		}

		@Override
		public void paymentResult(int result) {
			payments.add(result);
		}

		@Override
		public void leavePlatform() {
			leaves++;
		}

		@Override
		public void logout() {
			logouts++;
		}
	}

	@Before
	public void resetPlatform() throws Exception {
		// The log is cleared after start, so seen, request and sent only ever see this test's
		// requests.
		PlatformServer.start();
		PlatformServer.clearRequests();
		// Put back to 1 because PPSPaymetManagerTest switches PlatformServer to status 3.
		PlatformServer.setPayStatus(1);
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		set("com.ixlero.sdk.platform.PPSConfigManager", "isInitSDK", false);
		set("com.ixlero.sdk.platform.PPSConfigManager", "isDebug", false);
		set("com.ixlero.sdk.platform.PPSConfigManager", "isDev", true);
		set("com.ixlero.sdk.platform.PPSConfigManager", "listener", null);
		set("com.ixlero.sdk.platform.PPSUpdateManager", "isUpdate", false);
		set("com.ixlero.sdk.platform.PPSAdManager", "ISPOSTBAIDU", false);
		set("com.ixlero.sdk.platform.PPSAdManager", "ISPOSTOPEN", false);
		set("com.ixlero.sdk.platform.PPSAdManager", "ISSETPOSTBAIDU", false);
		set("com.ixlero.sdk.platform.PPSUserManager", "OPENGUEST", true);
		set("com.ixlero.sdk.platform.PPSUserManager", "isShowDelayLogin", true);
		set("com.ixlero.sdk.platform.PPSUserManager", "isShowAutoLoginView", true);
		set("com.ixlero.sdk.platform.PPSUserManager", "delayTime", 3);
		set("com.ixlero.sdk.platform.PPSUserManager", "GAME_ID", "10002");
		set("com.ixlero.sdk.platform.PPSUserManager", "SERVER_ID", "");
		set("com.ixlero.sdk.platform.PPSUserManager", "DEV_SERVER_ID", "");
		set("com.ixlero.sdk.platform.PPSUserManager", "ROLE_ID", "");
		set("com.ixlero.sdk.platform.PPSPaymetManager", "PAYMENT_STATUS", 0);
		set("com.ixlero.sdk.platform.PPSPaymetManager", "PAYMENT_MIN_MONEY", 5);
		set("com.ixlero.sdk.platform.PPSPaymetManager", "PAYMENT_MAX_MONEY", 99999);
		set("com.ixlero.sdk.platform.PPSPaymetManager", "PAYMENT_DEFAULT_MONEY", 0);
		set("com.ixlero.sdk.platform.PPSPaymetManager", "paymentConfig", "");
		set("com.ixlero.sdk.platform.PPSPaymetManager", "isHiddenPruchase", false);
		set("com.ixlero.sdk.services.LoginService", "user", null);
		set("com.ixlero.sdk.services.LoginService", "isLogin", false);
		set("com.ixlero.sdk.services.PPSGameApi", "iQiyiAuthCookie", "");
		set("com.ixlero.sdk.services.PPSGuestSignInService", "GUESTISLOGIN", false);
		set("com.ixlero.sdk.services.PPSMobileStatus", "SOURCE", "");
		set("com.ixlero.sdk.services.UpdateAppService", "instance", null);
		set("com.ixlero.sdk.slidebar.PPSGameappManager", "lineMenu", null);
		set("org.welvavan.PlatformFactory", "platformObj", null);
		// A public field, set directly; a test that called PPSPlatform.setCountry(Taiwan) would
		// otherwise leave Taiwan set for the next one.
		PPSPlatformConstans.defaultCountry = PPSPlatformConstans.Country.China;
		Dispatcher.clear();
	}

	/**
	 * Writes a static field by class and field name, private ones included. The null target only
	 * works for static fields, and an unknown class or field throws, which fails resetPlatform.
	 * Boxed values such as false or 3 are unwrapped into primitive fields by Field.set.
	 */
	private static void set(String cls, String name, Object value) throws Exception {
		Field f = Class.forName(cls).getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Runs the main looper (where loopj's callbacks arrive) until the condition holds, for at most 20 s. */
	protected static void idleUntil(BooleanSupplier condition) {
		// The deadline is 20000 ms from now; with 10 ms sleeps that allows roughly 2000 rounds.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			// Checked before each round, so a condition that never turns true fails the test with
			// "timed out" instead of hanging it.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// HTTP work runs off the main thread. Idling runs whatever it has posted to the main
			// looper so far, and the sleep gives the worker time to post more.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt becomes a test failure rather than being swallowed.
				throw new AssertionError(e);
			}
		}
		// One last idle runs messages posted along with the one that made the condition true, so
		// follow-up callbacks have run before the test checks them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Initialises the SDK as the game does (game id, channel from the manifest) and waits for its requests. */
	protected void initSdk() {
		// The two-argument form takes the channel from the manifest's qudaoId meta-data, which
		// PPSPlatformTest shows as wj_test.
		PPSPlatform.initPPSPlatform(app, "10002");
		// Set before any idling, so callbacks that init's answers post to the main looper already
		// reach listener.
		PPSPlatform.getInstance().setListener(listener);
		// The China config comes from interface/pay/paytype and Taiwan's from mobile/api/paytype,
		// so either one, together with the version check, ends the wait.
		idleUntil(() -> (seen("interface/pay/paytype") || seen("mobile/api/paytype")) && seen("interface/app/version"));
	}

	/** Registers an account at the sign-in server and logs it in through the SDK's own login. */
	protected PPSUser loginNewUser(String email, String pwd) throws Exception {
		initSdkIfNeeded();
		// The account must exist at PlatformServer before the login request asks for it.
		PlatformServer.register(email, pwd);
		// Logs in through LoginService directly, with no login screen; the callback gets the
		// email, the password and the PPSLOGIN kind.
		new LoginService(new PPSHttpResultCallBack(app, email, pwd, null, PPSHttpResultCallBack.PPSLOGIN))
				.login(app, email, pwd, false);
		// Login finishes only once its answer has been handled, so the test pumps the looper until
		// LoginService reports it.
		idleUntil(() -> LoginService.isLogin());
		return LoginService.getUser();
	}

	private void initSdkIfNeeded() {
		// Lets a test init in its own way first (e.g. with Taiwan set); init is then not repeated.
		if (!PPSConfigManager.isInitSDK()) {
			initSdk();
		}
	}

	/** The manifest's meta-data, which a test may change (and puts back). */
	protected Bundle metaData() {
		// Tests change this Bundle so the SDK reads different meta-data. Each change is undone in
		// a finally block, so later steps see the manifest values.
		return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
	}

	/** Whether the server stand-in saw a request to this path. */
	protected static boolean seen(String path) {
		return request(path) != null;
	}

	/** The last request the server stand-in saw to this path, or null. */
	protected static PlatformServer.Request request(String path) {
		// The loop keeps overwriting last, so among several requests to one path the newest wins;
		// with no match it stays null.
		PlatformServer.Request last = null;
		for (PlatformServer.Request r : PlatformServer.requests()) {
			if (r.path.equals(path)) {
				last = r;
			}
		}
		return last;
	}

	/** The requests the server stand-in saw to this path with this action, in order. */
	protected static List<PlatformServer.Request> sent(String path, String action) {
		List<PlatformServer.Request> found = new ArrayList<PlatformServer.Request>();
		for (PlatformServer.Request r : PlatformServer.requests()) {
			// Requests with no action parameter never match, since action.equals(null) is false.
			if (r.path.equals(path) && action.equals(r.params.get("action"))) {
				found.add(r);
			}
		}
		return found;
	}

	/**
	 * Number of requests with this path and action, e.g. 1 once createRole's activate event has
	 * been sent.
	 */
	protected static int count(String path, String action) {
		return sent(path, action).size();
	}

	/** Starts the activity the SDK asked for last (Robolectric only records started activities). */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T startedActivity(Class<T> expected) {
		// Takes the intent off Robolectric's queue, so the next call sees the start that follows.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		assertTrue("started " + intent.getComponent().getClassName(),
				intent.getComponent().getClassName().equals(expected.getName()));
		// Builds the activity from that intent and runs it through setup, so its layout and extras
		// are in place for view lookups.
		return (T) Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** The view with this resource name. */
	@SuppressWarnings("unchecked")
	protected static <V extends View> V view(Activity activity, String name) {
		// Resolves the id from the resource name at run time; when the layout holds no such view
		// the result is null, which the guest-login check relies on.
		return (V) activity.findViewById(PPSResourcesUtil.getViewID(activity, name));
	}

	/** The view with this resource name inside root. */
	@SuppressWarnings("unchecked")
	protected static <V extends View> V view(View root, String name) {
		// The same lookup limited to one subtree, for forms such as the Taiwan ones that each hold
		// their own tw_order_commit button.
		return (V) root.findViewById(PPSResourcesUtil.getViewID(root.getContext(), name));
	}

	/**
	 * Reads a string resource by name, so tests compare against the exact texts the SDK shows in
	 * toasts and dialogs.
	 */
	protected String string(String name) {
		return PPSResourcesUtil.getStringFormResouse(app, name);
	}
}
