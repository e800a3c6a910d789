/*
 * Stand-in for the game's main activity (a Cocos2d-x game driven by Lua), which can't be had here.
 * Like the game, it starts the platform at create and puts the SDK's two floating menus over its screen;
 * getMainActivity() returns the running instance.
 * Not shipped: main compiles against it, the tests and the start run with it.
 */
package org.cocos2dx.yijianmietian;

import android.app.Activity;
import android.os.Bundle;

import com.ixlero.sdk.slidebar.PPSGameappManager;
import com.ixlero.sdk.slidebar.SlideBarItem;

import org.welvavan.PlatformFactory;

import java.util.Arrays;

public class YiJianMieTian extends Activity {

	private static YiJianMieTian mainActivity;

	public static YiJianMieTian getMainActivity() {
		return mainActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = this;
		PlatformFactory.getPlatform().initSDK();
		PPSGameappManager.showArcMenu(this, Arrays.asList(new SlideBarItem("231", "礼包"), new SlideBarItem("233", "论坛")));
		PPSGameappManager.showLineMenu(this, Arrays.asList(new SlideBarItem("231", "礼包"), new SlideBarItem("233", "论坛"),
				new SlideBarItem("240", "隐藏")));
	}
}
