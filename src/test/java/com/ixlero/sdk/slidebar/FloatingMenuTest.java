/*
 * Starts the game's activity, which puts both SDK floating menus over its screen, and works them
 * by clicking their views. The arc menu is found by walking the window's view tree, and the line
 * menu through the static PPSGameappManager.lineMenu. The game-center item is tried first with no
 * game center installed, which must give a toast and start no activity. It is then tried again
 * after a fake package with a launcher activity is registered in the shadow package manager, and
 * must then be started with page 701.
 */
package com.ixlero.sdk.slidebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;

import com.ixlero.sdk.SdkTestCase;

import org.cocos2dx.yijianmietian.YiJianMieTian;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** Floating menus: both as the game shows them: the arc menu (tap opens, item taps), the line menu (handle, 233, 240 hides). */
public class FloatingMenuTest extends SdkTestCase {

	/** The arc menu that the game put over its screen, or null. */
	private static PPSGameArcMenu arcMenu(View v) {
		// Depth-first search: the view itself is checked first, then each child in order. The
		// first arc menu met in layout order wins.
		if (v instanceof PPSGameArcMenu) {
			return (PPSGameArcMenu) v;
		}
		// A view that is not a group skips the loop, so that branch ends with null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			PPSGameArcMenu menu = arcMenu(((ViewGroup) v).getChildAt(i));
			if (menu != null) {
				return menu;
			}
		}
		return null;
	}

	@Test
	public void arcMenuOpensItsItemsAndReportsTheTappedOne() {
		Activity game = Robolectric.buildActivity(YiJianMieTian.class).setup().get();
		PPSGameArcMenu menu = arcMenu(game.getWindow().getDecorView());
		assertTrue(menu.isShown());
		PPSGameMenuItemView holder = (PPSGameMenuItemView) view(menu, "ppsgame_menu_item");
		View icon = view(menu, "ppsgame_menu");

		// The holder starts at status 5. It must leave 5 after the icon is tapped and return to 5
		// after an item is tapped.
		assertEquals(5, holder.getStatus());
		icon.performClick();
		assertNotEquals(5, holder.getStatus());
		assertEquals(View.VISIBLE, holder.getChildAt(1).getVisibility());
		// With no game center installed, tapping this item must show the missing-game-center toast
		// and close the menu again.
		holder.getChildAt(1).performClick();
		assertEquals(string("ppsgame_menu_gamecenter_missing"), ShadowToast.getTextOfLatestToast());
		assertEquals(5, holder.getStatus());
	}

	@Test
	public void lineMenuOpensGameCenterAndHides() {
		Robolectric.buildActivity(YiJianMieTian.class).setup();
		PPSGameLineMenu menu = PPSGameappManager.lineMenu;
		assertTrue(menu.isShown());
		PPSGameLineMenuItem strip = (PPSGameLineMenuItem) view(menu, "ppsgame_menu_handle");
		View handle = view(menu, "ppsgame_menu_controller");
		handle.performClick();
		assertTrue(strip.isExpanded());
		assertEquals(View.VISIBLE, strip.getVisibility());

		strip.getChildAt(1).performClick();
		assertEquals(string("ppsgame_menu_gamecenter_missing"), ShadowToast.getTextOfLatestToast());
		// No activity may be started while the game center is absent.
		assertEquals(null, shadowOf(app).getNextStartedActivity());

		// Registers a fake game-center package with an activity that answers MAIN/LAUNCHER. The
		// started intent below must name that activity.
		PackageInfo info = new PackageInfo();
		info.packageName = PPSGameappManager.GAMECENTER_PACKAGE;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		pm.installPackage(info);
		ComponentName main = new ComponentName(info.packageName, info.packageName + ".MainActivity");
		pm.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, launcher);
		// The handle is clicked again before each item tap, because the strip must be closed again
		// after an item is tapped (checked below).
		handle.performClick();
		strip.getChildAt(1).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(main, started.getComponent());
		assertEquals(701, started.getIntExtra(PPSGameappManager.EXTRA_PAGE, 0));
		assertTrue(!strip.isExpanded());

		handle.performClick();
		// Tapping child 2 must hide the whole line menu.
		strip.getChildAt(2).performClick();
		assertEquals(View.GONE, menu.getVisibility());
	}
}
