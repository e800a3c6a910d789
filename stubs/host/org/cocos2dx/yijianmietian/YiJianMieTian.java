/*
 * Stand-in for the game's main activity (a Cocos2d-x game driven by Lua), which can't be had here.
 * Like the game, it starts the platform at create; getMainActivity() returns the running instance.
 * Not shipped: main compiles against it, the tests and the start run with it.
 */
package org.cocos2dx.yijianmietian;

import android.app.Activity;
import android.os.Bundle;

import org.welvavan.PlatformFactory;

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
	}
}
