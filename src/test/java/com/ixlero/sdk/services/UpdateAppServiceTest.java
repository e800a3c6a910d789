/*
 * Drives the app-update flow against PlatformServer. check() sets PPSUserManager.GAME_ID and waits
 * for the callback of updateAppVersionCheck. updateDialog() publishes a version, initialises the
 * platform and waits until updateAppVersion shows its dialog. Both callbacks append to the shared
 * codes list, so each test asserts the whole sequence of answer codes in call order. The tests
 * then press a dialog button, or unmount storage first, and check the code added or the install
 * intent started.
 */
package com.ixlero.sdk.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.ixlero.sdk.SdkTestCase;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSUserManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.server.PlatformServer;

/** Update check: updateAppVersionCheck's codes (12, 16, 17, 15) and updateAppVersion's dialogs, cancel (14), no SD card (13), download and install. */
public class UpdateAppServiceTest extends SdkTestCase {

	/**
	 * Gathers every answer code from both callbacks in arrival order. JUnit makes a new instance
	 * for each test, so the list starts empty in each.
	 */
	private final List<Integer> codes = new ArrayList<Integer>();

	private PPSNewAppVersionInfo check(String gameId) {
		// PlatformServer's answer depends on the game id, so setting it here picks which version
		// comes back. It stays set after the call.
		PPSUserManager.GAME_ID = gameId;
		List<PPSNewAppVersionInfo> infos = new ArrayList<PPSNewAppVersionInfo>();
		// The call returns 10 at once and answers later through the callback. The callback records
		// both the code and the info, which is null when there is no update, as the first test
		// requires.
		assertEquals(10, PPSPlatform.updateAppVersionCheck(app, (code, info) -> {
			codes.add(code);
			infos.add(info);
		}));
		// The answer arrives asynchronously, so get(0) is only reached once the callback has run.
		idleUntil(() -> !infos.isEmpty());
		return infos.get(0);
	}

	private AlertDialog updateDialog(String gameId, boolean force) throws Exception {
		// Publishes version 1.2 with the given force flag before init, so the request made during
		// the update already finds it.
		PlatformServer.setNewVersion(gameId, "1.2", force, "新增关卡");
		PPSPlatform.initPPSPlatform(app, gameId);
		assertEquals(10, PPSPlatform.updateAppVersion(app, (code, none) -> codes.add(code)));
		// Waiting for the first code is enough to find the dialog already showing, as the
		// assertion below requires.
		idleUntil(() -> !codes.isEmpty());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("新增关卡", shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	@Test
	public void checkAnswersNoneRecommendedForcedOrFailed() throws Exception {
		initSdk(); // its update check has run, and a later check still answers
		PlatformServer.setNewVersion("upd-check-rec", "1.1", false, "推荐");
		PlatformServer.setNewVersion("upd-check-force", "2.0", true, "强制");
		// Trace: the four checks add 12 (no version), 17 (recommended) and 16 (forced). The check
		// against the unreachable URL adds 15. The final assertion expects exactly that order.
		assertEquals(null, check("upd-check-none"));
		PPSNewAppVersionInfo rec = check("upd-check-rec");
		assertEquals("1.1", rec.version);
		assertTrue(rec.downloadUrl.endsWith("upd-check-rec_1.1.apk"));
		assertEquals(true, check("upd-check-force").isForce);
		String url = PPSGameApi.UpdateAppUrl;
		// A .invalid host never resolves, so the request fails and the check must answer null.
		PPSGameApi.UpdateAppUrl = "http://no-such-host.invalid/interface/app/version";
		try {
			assertEquals(null, check("upd-check-rec"));
		} finally {
			// Restores the static URL even when the assertion fails, because other tests read the
			// same field.
			PPSGameApi.UpdateAppUrl = url;
		}
		assertEquals(Arrays.asList(12, 17, 16, 15), codes);
	}

	@Test
	public void recommendedUpdateCanBeCancelled() throws Exception {
		AlertDialog dialog = updateDialog("upd-cancel", false);
		assertEquals(Arrays.asList(17), codes);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs the main-looper work queued by the click, so the cancel code is recorded before the
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(17, 14), codes);
	}

	@Test
	public void forcedUpdateDownloadsAndInstalls() throws Exception {
		AlertDialog dialog = updateDialog("upd-force", true);
		assertEquals(Arrays.asList(16), codes);
		// A forced update hides the cancel button, so accepting is the only choice.
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The download does not finish within the click, so the test idles until the install
		// activity has been started.
		idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The intent's data is a file URI whose path is the downloaded APK on disk.
		File apk = new File(install.getData().getPath());
		assertEquals("upd-force_1.2.apk", apk.getName());
		// The file's text must match what PlatformServer serves for this game and version.
		assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").startsWith("PK package of game upd-force version 1.2"));
	}

	@Test
	public void updateWithoutSdCardAnswers13() throws Exception {
		AlertDialog dialog = updateDialog("upd-nosd", false);
		// Storage is unmounted after the dialog shows but before the click. The failure is
		// therefore met when the download starts, and the flow answers 13 instead of downloading.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(17, 13), codes);
	}
}
