/*
 * Shows a draggable floating icon that opens an arc of item views (PPSGameMenuItemView) around
 * itself. Each constructor inflates the layout and starts two 10 s timers on a Handler. Message 0
 * dims the icon, message 1 restores full opacity, and message 2 hides the one-time guide image.
 * The touch listener drags the icon while the arc is closed, snaps it to the nearer side edge on
 * release and sets the arc's position code. onClick is skipped after a drag; otherwise it spins
 * the background and starts the item animation with the listener. Touch and click share the isMove
 * flag, and the guide flag is static, so it spans all instances.
 */
package com.ixlero.sdk.slidebar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixlero.sdk.util.PPSResourcesUtil;

import java.util.List;

/*******************************************************************************
 * 类名称：PPSGameArcMenu.java 类功能：显示扇形菜单
 ******************************************************************************/
public class PPSGameArcMenu extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = PPSGameArcMenu.class.getSimpleName();

    private RelativeLayout menuIcon;

    private ImageView menuBg;

    private PPSGameMenuItemView menuItemView;

    private View menuView;

    private ImageView guideView;

    private PPSGameOnItemClickListener listener;

    /**
     * Touch point in the icon's own coordinates, recorded on ACTION_DOWN; drag deltas are measured
     * from it.
     */
    private int mPreviousx = 0;

    private int mPreviousy = 0;

    /**
     * Radius handed to the arc item view in initView.
     */
    private static final int RADIUS = 140;

    /**
     * Set once a move passes the 20 px slop, and reset on each ACTION_DOWN; onClick checks it so a
     * drag does not also open the menu.
     */
    private boolean isMove = false;

    /**
     * Static, so it is shared by every instance in the process: once message 2 hides the guide,
     * menus created later start with it GONE.
     */
    private static boolean isShowGuide = true;

    /**
     * Delay in ms before message 0 (dim) and message 2 (hide guide) fire.
     */
    private static final int DELAYTIME = 10000;

    public PPSGameArcMenu(Context context) {
        super(context);
        initView();
    }

    public PPSGameArcMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PPSGameArcMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Inflates the layout into this view and wires up the icon. It also schedules the icon to dim
     * and the guide to hide after DELAYTIME (10000 ms).
     */
    public void initView() {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        menuView = inflater.inflate(
                PPSResourcesUtil.getLayoutId(getContext(),"ppsgame_menu"), this);
        menuIcon = (RelativeLayout) findViewById(PPSResourcesUtil.getViewID(getContext(),
                "ppsgame_menu"));
        menuItemView = (PPSGameMenuItemView) findViewById(PPSResourcesUtil.getViewID(getContext(),
                "ppsgame_menu_item"));
        menuBg = (ImageView) findViewById(PPSResourcesUtil.getViewID(getContext(),"ppsgame_menu_bg"));
        // Code 1 is what ACTION_UP sets for the left side away from the bottom; after each drag
        // the touch listener sets a code from 1 to 4.
        menuItemView.setPosition(1);
        menuItemView.setRadius(RADIUS);
        guideView = (ImageView) findViewById(PPSResourcesUtil.getViewID(getContext(),"ppsgame_menu_guide"));
        if (isShowGuide) {
            guideView.setVisibility(View.VISIBLE);
        } else {
            guideView.setVisibility(View.GONE);
        }
        menuIcon.setOnClickListener(this);
        menuIcon.setOnTouchListener(new MainMenuOnTouchListener());
        /*
         * 10秒后消失
         */
        handler.sendEmptyMessageDelayed(0, DELAYTIME);
        // The same delay hides the guide even if the icon is never touched.
        handler.sendEmptyMessageDelayed(2, DELAYTIME);
    }

    /**
     * Appends the views to the arc item view in list order; a null list is ignored.
     */
    public void addSubView(List<View> views) {
        if (views != null) {
            for (View view : views) {
                menuItemView.addView(view);
            }
        }
    }

    /**
     * 点击监听器
     * 
     * @param listener
     */
    public void setOnItemClickListener(PPSGameOnItemClickListener listener) {

        this.listener = listener;
    }

    @Override
    public void onClick(View v) {

        // A drag that just ended leaves isMove true, because the click is delivered after
        // ACTION_UP once the touch listener returns false; this keeps a drag from also opening the
        // menu.
        if (v.getId() == menuIcon.getId() && !isMove) {
            // The background spin and the item animation both use 300 ms, so they run together.
            PPSGameMenuAnimations.getRotateAnimation(menuBg, 0.0f, 360.0f, 300);
            PPSGameMenuAnimations.startAnimations(getContext(), listener, menuItemView, 300);
        }
    }

    /**
     * Drags the icon only while getStatus() is STATUS_CLOSE and snaps it to a side edge on release.
     * Returns false so the click listener still fires.
     */
    private class MainMenuOnTouchListener implements OnTouchListener {

        @SuppressLint("NewApi")
        @Override
        public boolean onTouch(View view, MotionEvent event) {

            int iAction = event.getAction();
            // These coordinates are relative to menuIcon, which moves with the finger.
            int iCurrentx = (int) event.getX();
            int iCurrenty = (int) event.getY();
            switch (iAction) {
            case MotionEvent.ACTION_DOWN:
                Log.e(TAG, "ACTION_DOWN");
                isMove = false;
                mPreviousx = iCurrentx;
                mPreviousy = iCurrenty;
                // A touch cancels any pending dim or restore, shows the icon at full opacity at
                // once, and hides the guide on the first touch.
                handler.removeMessages(0);
                handler.removeMessages(1);
                handler.sendEmptyMessage(1);
                handler.sendEmptyMessage(2);
                break;
            case MotionEvent.ACTION_MOVE:
                Log.e(TAG, "ACTION_MOVE");
                if (menuItemView.getStatus() == PPSGameMenuItemView.STATUS_CLOSE) {
                    int iDeltx = iCurrentx - mPreviousx;
                    int iDelty = iCurrenty - mPreviousy;
                    // While the move stays within 20 px on both axes before a drag starts, it
                    // counts as a tap; once isMove is set, every move drags.
                    if (Math.abs(iDeltx) <= 20 && Math.abs(iDelty) <= 20 && !isMove) {
                        isMove = false;
                        break;
                    } else {
                        isMove = true;
                    }
                    int iLeft = menuIcon.getLeft();
                    int iTop = menuIcon.getTop();
                    // layout() moves the icon only until the next layout pass; ACTION_UP makes the
                    // position last through layout params.
                    menuIcon.layout(iLeft + iDeltx, iTop + iDelty, iLeft + iDeltx
                            + menuIcon.getWidth(), iTop + iDelty + menuIcon.getHeight());
                    // This leaves mPreviousx/y unchanged. Event coordinates are relative to the
                    // moved icon, so the finger reads near the original grab point again. Example:
                    // grab at x 30 and move to x 55; the delta of 25 shifts the icon 25 px right,
                    // and the next event reads about 30 again.
                    mPreviousx = iCurrentx - iDeltx;
                    mPreviousy = iCurrenty - iDelty;
                }
                break;
            case MotionEvent.ACTION_UP:
                Log.e(TAG, "ACTION_UP");
                if (menuItemView.getStatus() == PPSGameMenuItemView.STATUS_CLOSE) {
                    if (isMove) {
                        // top is clamped to 0 through the menuView height minus the icon height,
                        // so the icon stays inside the container. Example: container 800, icon 60;
                        // a top of -40 becomes 0 and a top of 790 becomes 740.
                        int top = 0;
                        if (menuIcon.getTop() > 0) {
                            top = menuIcon.getTop();
                        }
                        if (top > menuView.getHeight() - menuIcon.getHeight()) {
                            top = menuView.getHeight() - menuIcon.getHeight();
                        }
                        int bottom = top + menuIcon.getHeight();
                        // The casts require the icon and the item view to have FrameLayout
                        // parents.
                        FrameLayout.LayoutParams menuIconLp = (FrameLayout.LayoutParams) menuIcon
                                .getLayoutParams();
                        FrameLayout.LayoutParams menuItemLp = (FrameLayout.LayoutParams) menuItemView
                                .getLayoutParams();
                        // The arc needs 155 dp of room beside and above the icon; this is
                        // converted to pixels on each release.
                        int arcSize = (int) PPSGameMenuAnimations.dip2px(getContext(), 155.0f);
                        // The side is picked by comparing the icon's centre with the container's
                        // centre; the right side uses position codes 2 and 4, the left side 1 and
                        // 3.
                        if (menuIcon.getLeft() + menuIcon.getWidth() / 2 > menuView.getWidth() / 2) {
                            menuIconLp.topMargin = top;
                            menuIconLp.leftMargin = menuView.getWidth() - menuIcon.getWidth();
                            // Near the bottom, the icon is pinned there and the items open 155 dp
                            // above. Example: menuView 800, icon 60, arcSize 310 (155 dp at density
                            // 2). A top of 400 gives bottom 460 > 430, so the icon topMargin is
                            // 740, the item topMargin 430, and the position 4.
                            if (bottom > menuView.getHeight() - menuIcon.getHeight() - arcSize) {
                                menuIconLp.topMargin = menuView.getHeight() - menuIcon.getHeight();
                                top = menuView.getHeight() - menuIcon.getHeight() - arcSize;
                                menuItemView.setPosition(4);
                            } else {
                                menuItemView.setPosition(2);
                            }
                            menuItemLp.topMargin = top;
                            // The item box starts arcSize to the left of the right-snapped icon,
                            // so the arc lies on the inner side of it.
                            menuItemLp.leftMargin = menuView.getWidth() - menuIcon.getWidth()
                                    - arcSize;
                        } else {
                            menuIconLp.topMargin = top;
                            menuIconLp.leftMargin = 0;
                            // This is the same bottom test as on the right side, but here the item
                            // box stays at the left edge.
                            if (bottom > menuView.getHeight() - menuIcon.getHeight() - arcSize) {
                                menuIconLp.topMargin = menuView.getHeight() - menuIcon.getHeight();
                                top = menuView.getHeight() - menuIcon.getHeight() - arcSize;
                                menuItemView.setPosition(3);
                            } else {
                                menuItemView.setPosition(1);
                            }
                            menuItemLp.topMargin = top;
                            menuItemLp.leftMargin = 0;
                        }
                        // Setting params replaces the temporary layout() offset, so the snapped
                        // position survives the next layout pass.
                        menuIcon.setLayoutParams(menuIconLp);
                        menuItemView.setLayoutParams(menuItemLp);
                    }
                    // Restarts the 10 s dim countdown on release. This only happens while
                    // getStatus() is STATUS_CLOSE.
                    handler.removeMessages(0);
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(0, DELAYTIME);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                Log.e(TAG, "ACTION_CANCEL");
                break;
            }
            return false;
        }

    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            // View.setAlpha exists from API 11; older versions fall back to the background
            // drawable's alpha, where 125 of 255 is about half.
            int currentapiVersion = Build.VERSION.SDK_INT;
            if (msg.what == 0) {
                if (currentapiVersion > 10) {
                    menuIcon.setAlpha(0.5f);
                } else {
                    menuIcon.getBackground().setAlpha(125);
                }
            } else if (msg.what == 1) {
                if (currentapiVersion > 10) {
                    menuIcon.setAlpha(1.0f);
                } else {
                    menuIcon.getBackground().setAlpha(255);
                }
            } else if (msg.what == 2) {
                // The flag check makes the hide happen only once, because both the first touch and
                // the timer send message 2.
                if (isShowGuide) {
                    guideView.setVisibility(View.GONE);
                    isShowGuide = false;
                }
            }
        }
    };
}
