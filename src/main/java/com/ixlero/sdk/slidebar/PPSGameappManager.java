/*
 * Attaches the floating menu to a game activity and opens pages of the platform's game-center app.
 * Both show methods build one TextView per SlideBarItem from the same layout, in list order, and
 * hand the same list to PPSGameMenuListener. Each menu is laid over the activity's content and
 * fills the window. The line menu is also kept in a static field; the arc menu is not.
 */
package com.ixlero.sdk.slidebar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlero.sdk.util.PPSResourcesUtil;

import java.util.ArrayList;
import java.util.List;

/*******************************************************************************
 * 类名称：PPSGameappManager.java 类功能：悬浮菜单的启动，及打开平台的游戏中心
 ******************************************************************************/
public class PPSGameappManager {

    /** 平台游戏中心应用的包名 */
    public static final String GAMECENTER_PACKAGE = "com.ixlero.gamecenter";

    /** 传给游戏中心的页面：701 论坛, 702 礼包 */
    public static final String EXTRA_PAGE = "page";

    /** 正在显示的线式菜单 */
    public static PPSGameLineMenu lineMenu;

    /**
     * 打开游戏中心的某一页，没有安装时提示
     */
    public static void ppsGameapp(Context context, int page) {
        // A null intent means the package is not installed or has no launcher activity; the user
        // then sees a short toast and nothing starts.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(GAMECENTER_PACKAGE);
        if (intent == null) {
            Toast.makeText(context,
                    PPSResourcesUtil.getStringFormResouse(context, "ppsgame_menu_gamecenter_missing"),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        intent.putExtra(EXTRA_PAGE, page);
        // Starting an activity from a non-activity context requires NEW_TASK; the game center also
        // runs as a separate app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 在游戏的activity上显示线式菜单，每个SlideBarItem一项，点击交给PPSGameMenuListener
     */
    public static void showLineMenu(Activity activity, List<SlideBarItem> slideBarItems) {
        // Each call replaces the static reference with a new menu; a previously added menu view is
        // not removed here.
        lineMenu = new PPSGameLineMenu(activity);
        lineMenu.addItemView(createItemViews(activity, slideBarItems));
        lineMenu.setLineMenuListener(new PPSGameMenuListener(activity, slideBarItems));
        // addContentView places the menu above the existing content instead of replacing it.
        activity.addContentView(lineMenu, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 在游戏的activity上显示扇形菜单，每个SlideBarItem一项，点击交给PPSGameMenuListener
     */
    public static void showArcMenu(Activity activity, List<SlideBarItem> slideBarItems) {
        PPSGameArcMenu arcMenu = new PPSGameArcMenu(activity);
        arcMenu.addSubView(createItemViews(activity, slideBarItems));
        arcMenu.setOnItemClickListener(new PPSGameMenuListener(activity, slideBarItems));
        activity.addContentView(arcMenu, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /* 每个SlideBarItem一个显示其名称的菜单项 */
    private static List<View> createItemViews(Activity activity, List<SlideBarItem> slideBarItems) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<View> views = new ArrayList<View>();
        for (SlideBarItem item : slideBarItems) {
            // A null root means the layout's root attributes are not turned into layout params,
            // and that root must be a TextView or the cast fails.
            TextView view = (TextView) inflater.inflate(
                    PPSResourcesUtil.getLayoutId(activity, "ppsgame_menu_line_item"), null);
            // An empty list gives a menu with no items.
            view.setText(item.getName());
            views.add(view);
        }
        return views;
    }
}
