/*
 * Shows a draggable handle (menuController) that folds out a line of item views held by
 * PPSGameLineMenuItem. Tapping the handle rotates its image and toggles the line. Dragging works
 * only while the line is folded. On release the handle snaps to the nearer side edge with its top
 * clamped, and the item line is given the new side and top. Item taps go through onClick, which
 * turns the view into its list index for both the item line and the registered
 * PPSGameLineMenuListener.
 */
package com.ixlero.sdk.slidebar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixlero.sdk.util.PPSResourcesUtil;

import java.util.List;

/*******************************************************************************
 * 类名称：PPSGameLineMenu.java 类功能：显示折叠的线式菜单
 ******************************************************************************/
public class PPSGameLineMenu extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = PPSGameLineMenu.class.getSimpleName();

    private View menuController;

    private ImageView handleImage;

    private PPSGameLineMenuItem menuItemView;

    private List<View> subViews;

    private PPSGameLineMenuListener listener;

    private int mPreviousx = 0;

    private int mPreviousy = 0;

    private boolean isMove = false;

    public PPSGameLineMenu(Context context) {
        super(context);
        initView();
    }

    public PPSGameLineMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PPSGameLineMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {

        // The layout fills the parent's width, and setClipChildren(false) lets children draw
        // outside its bounds.
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setClipChildren(false);
        LayoutInflater li = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(PPSResourcesUtil.getLayoutId(getContext(),"ppsgame_line_menu"), this);
        menuItemView = (PPSGameLineMenuItem) findViewById(PPSResourcesUtil.getViewID(getContext(),
                "ppsgame_menu_handle"));
        menuController = findViewById(PPSResourcesUtil.getViewID(getContext(),
                "ppsgame_menu_controller"));
        handleImage = (ImageView) findViewById(PPSResourcesUtil.getViewID(getContext(),
                "ppsgame_menu_controller_bg"));
        menuController.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A drag that just ended leaves isMove true, so the release does not also toggle
                // the menu.
                if (!isMove) {
                    // The rotation direction is chosen from the state before switchState runs, so
                    // this call must stay ahead of it.
                    handleImage.startAnimation(createHintSwitchAnimation(menuItemView.isExpanded()));
                    menuItemView.switchState(true);
                }
            }
        });
        menuController.setOnTouchListener(new LineMenuOnTouchListener());
    }

    public void setLineMenuListener(PPSGameLineMenuListener listener) {

        this.listener = listener;
    }

    public interface PPSGameLineMenuListener {

        public abstract void OnItemClick(View view, int position);
    }

    /**
     * Keeps the list for index lookups in onClick and makes this layout each view's click
     * listener. The list must be non-null, since it is iterated directly.
     */
    public void addItemView(List<View> views) {

        subViews = views;
        for (View view : views) {
            view.setOnClickListener(this);
            menuItemView.addView(view);
        }
    }

    /* 菜单开关按钮的旋转动画 */
    private static Animation createHintSwitchAnimation(boolean expanded) {
        // A collapsed line turns the image 0 to 360 and an expanded one 360 to 0, about its
        // centre. Fill-after keeps the end angle once the 500 ms decelerating turn ends.
        Animation animation = new RotateAnimation(expanded ? 360 : 0, !expanded ? 360 : 0,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setStartOffset(0);
        animation.setDuration(500);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setFillAfter(true);
        return animation;
    }

    @Override
    public void onClick(View v) {
        if (subViews != null) {
            // indexOf gives -1 for a view not in the list, and that value is still passed on.
            // Before addItemView is called, clicks are ignored.
            int position = subViews.indexOf(v);
            menuItemView.onItemClick(position);
            if (listener != null) {
                listener.OnItemClick(v, position);
            }
        }
    }

    private class LineMenuOnTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent event) {

            int iAction = event.getAction();
            int iCurrentx = (int) event.getX();
            int iCurrenty = (int) event.getY();
            switch (iAction) {
            case MotionEvent.ACTION_DOWN:
                Log.e(TAG, "ACTION_DOWN");
                isMove = false;
                mPreviousx = iCurrentx;
                mPreviousy = iCurrenty;
                break;
            case MotionEvent.ACTION_MOVE:
                Log.e(TAG, "ACTION_MOVE");
                // Dragging is skipped while the line is expanded.
                if (!menuItemView.isExpanded()) {
                    int iDeltx = iCurrentx - mPreviousx;
                    int iDelty = iCurrenty - mPreviousy;
                    // Same 20 px slop as the arc menu: smaller moves before a drag starts count as
                    // a tap.
                    if (Math.abs(iDeltx) <= 20 && Math.abs(iDelty) <= 20 && !isMove) {
                        isMove = false;
                        break;
                    } else {
                        isMove = true;
                    }
                    int iLeft = menuController.getLeft();
                    int iTop = menuController.getTop();
                    menuController.layout(iLeft + iDeltx, iTop + iDelty, iLeft + iDeltx
                            + menuController.getWidth(), iTop + iDelty + menuController.getHeight());
                    // This leaves the previous point as it was; coordinates are relative to the
                    // moved controller, so the grab point stays the reference.
                    mPreviousx = iCurrentx - iDeltx;
                    mPreviousy = iCurrenty - iDelty;
                }
                break;
            case MotionEvent.ACTION_UP:
                Log.e(TAG, "ACTION_UP");
                if (!menuItemView.isExpanded()) {
                    if (isMove) {
                        int left = menuController.getLeft();
                        int top = menuController.getTop();
                        LayoutParams layoutParams = (LayoutParams) menuController.getLayoutParams();
                        boolean isLeft = true;
                        // The side is picked by the controller's left edge against half this
                        // layout's width. Example: width 720, controller 80; a left of 400 is
                        // above 360, which gives leftMargin 640 and isLeft false.
                        if (left > getWidth() / 2) {
                            isLeft = false;
                            layoutParams.leftMargin = (getWidth() - menuController.getWidth());
                        } else {
                            layoutParams.leftMargin = 0;
                        }
                        // top is clamped to 0 through the height minus the controller height; a
                        // negative top becomes 0.
                        if (top < 0) {
                            layoutParams.topMargin = 0;
                        } else if (top < (getHeight() - menuController.getHeight())) {
                            layoutParams.topMargin = top;
                        } else {
                            layoutParams.topMargin = getHeight() - menuController.getHeight();
                        }
                        menuController.setLayoutParams(layoutParams);
                        // The item line gets the final side and the clamped top margin.
                        menuItemView.refreshMenuItem(isLeft, layoutParams.topMargin);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                Log.e(TAG, "ACTION_CANCEL");
                break;
            }
            return false;
        }

    }
}
