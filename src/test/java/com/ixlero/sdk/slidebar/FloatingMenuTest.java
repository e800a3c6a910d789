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
import android.widget.TextView;

import com.ixlero.sdk.SdkTestCase;
import com.ixlero.sdk.util.PPSResourcesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J20: the arc menu (tap opens, item taps) and the line menu (handle, 233 game center, 240 hides). */
public class FloatingMenuTest extends SdkTestCase {

	private static View find(View root, String name) {
		return root.findViewById(PPSResourcesUtil.getViewID(root.getContext(), name));
	}

	@Test
	public void arcMenuOpensItsItemsAndReportsTheTappedOne() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PPSGameArcMenu menu = new PPSGameArcMenu(activity);
		List<View> items = new ArrayList<View>();
		for (String name : new String[] { "礼包", "论坛", "隐藏" }) {
			TextView item = new TextView(activity);
			item.setText(name);
			items.add(item);
		}
		menu.addSubView(items);
		List<Integer> tapped = new ArrayList<Integer>();
		menu.setOnItemClickListener(tapped::add);
		activity.setContentView(menu);
		PPSGameMenuItemView holder = (PPSGameMenuItemView) find(menu, "ppsgame_menu_item");
		View icon = find(menu, "ppsgame_menu");

		assertEquals(5, holder.getStatus());
		icon.performClick();
		assertNotEquals(5, holder.getStatus());
		assertEquals(View.VISIBLE, items.get(2).getVisibility());
		items.get(1).performClick();
		assertEquals(Arrays.asList(1), tapped);
		assertEquals(5, holder.getStatus());
	}

	@Test
	public void lineMenuOpensGameCenterAndHides() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PPSGameappManager.showLineMenu(activity, Arrays.asList(new SlideBarItem("233", "论坛"),
				new SlideBarItem("240", "隐藏")));
		PPSGameLineMenu menu = PPSGameappManager.lineMenu;
		assertTrue(menu.isShown());
		PPSGameLineMenuItem strip = (PPSGameLineMenuItem) find(menu, "ppsgame_menu_handle");
		View handle = find(menu, "ppsgame_menu_controller");
		handle.performClick();
		assertTrue(strip.isExpanded());
		assertEquals(View.VISIBLE, strip.getVisibility());

		strip.getChildAt(0).performClick();
		assertEquals(string("ppsgame_menu_gamecenter_missing"), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(app).getNextStartedActivity());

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
		handle.performClick();
		strip.getChildAt(0).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(main, started.getComponent());
		assertEquals(701, started.getIntExtra(PPSGameappManager.EXTRA_PAGE, 0));
		assertTrue(!strip.isExpanded());

		handle.performClick();
		strip.getChildAt(1).performClick();
		assertEquals(View.GONE, menu.getVisibility());
	}
}
