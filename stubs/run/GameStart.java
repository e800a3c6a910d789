/*
 * The start: runs the game under Robolectric with the stand-ins (the platform's servers, the game's activity, Lua).
 * The server starts, the game's activity starts (so initSDK runs and the floating menus show; it prints them), Lua's
 * login message is sent, and it prints the screen the SDK opened (its activity and visible texts) and what Lua received. Run: mvn -q -B -Pstart test
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlero.sdk.slidebar.PPSGameArcMenu;
import com.ixlero.sdk.slidebar.PPSGameLineMenu;

import org.cocos2dx.yijianmietian.YiJianMieTian;
import org.common.Dispatcher;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.welvavan.PlatformFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.server.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class GameStart {

	@Test
	public void start() throws Exception {
		PlatformServer.start();
		final Application app = RuntimeEnvironment.getApplication();
		System.out.println("== 游戏启动: " + YiJianMieTian.class.getName());
		Activity game = Robolectric.buildActivity(YiJianMieTian.class).setup().get();
		idle(10000, () -> seen("interface/pay/paytype") && seen("interface/app/version"));
		printRequests();
		printMenus(game.getWindow().getDecorView());

		System.out.println("== Lua 登录: {\"func_name\":\"login\"}");
		PlatformFactory.getPlatform().doFunction("{\"func_name\":\"login\"}");
		idle(10000, () -> shadowOf(app).peekNextStartedActivity() != null || !Dispatcher.received().isEmpty());
		printRequests();

		Intent intent;
		List<Intent> started = new ArrayList<Intent>();
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			started.add(intent);
		}
		if (started.isEmpty()) {
			System.out.println("== 没有打开新的画面");
		}
		for (Intent next : started) {
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			Activity screen = Robolectric.buildActivity(cls, next).setup().get();
			idle(1000, () -> false);
			System.out.println("== 画面: " + cls.getName());
			printTexts(screen.getWindow().getDecorView(), "  ");
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("== 提示: " + ShadowToast.getTextOfLatestToast());
		}
		System.out.println("== Lua 收到: " + Dispatcher.received());
	}

	/** 运行主线程消息, 直到条件成立(之后再运行片刻, 让回调走完)或超时 */
	private static void idle(long ms, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		for (int i = 0; i < 15; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private static boolean seen(String path) {
		for (PlatformServer.Request r : PlatformServer.requests()) {
			if (r.path.equals(path)) {
				return true;
			}
		}
		return false;
	}

	private static void printRequests() {
		for (PlatformServer.Request r : PlatformServer.requests()) {
			System.out.println("  服务器收到 " + r);
		}
		PlatformServer.clearRequests();
	}

	/** 游戏画面上的悬浮菜单, 各一行, 带菜单项的名称 */
	private static void printMenus(View v) {
		if (v instanceof PPSGameArcMenu || v instanceof PPSGameLineMenu) {
			StringBuilder items = new StringBuilder();
			itemNames(v, items);
			System.out.println("== 悬浮菜单: " + v.getClass().getSimpleName() + items);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printMenus(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	private static void itemNames(View v, StringBuilder out) {
		if (v instanceof TextView) {
			out.append(' ').append(((TextView) v).getText());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				itemNames(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** 可见的视图中的文字和提示 */
	private static void printTexts(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String kind = v.getClass().getSimpleName();
			if (!TextUtils.isEmpty(t.getText())) {
				System.out.println(indent + kind + ": " + t.getText());
			}
			if (!TextUtils.isEmpty(t.getHint())) {
				System.out.println(indent + kind + " (提示): " + t.getHint());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				printTexts(g.getChildAt(i), indent);
			}
		}
	}
}
