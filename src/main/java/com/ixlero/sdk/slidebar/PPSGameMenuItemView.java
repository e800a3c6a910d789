/*
 * A frame container that stacks all fan items in one corner and holds the fan's open or closed
 * status, its corner position and its radius in dp for PPSGameMenuAnimations. Within this package
 * only that helper changes the status. Items added while closed are hidden at once, and
 * setPosition re-anchors the children already added to the new corner.
 */
package com.ixlero.sdk.slidebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/*******************************************************************************
 * 类名称：PPSGameMenuItemView.java 类功能：扇形菜单子Item的容器
 * 子Item收起时叠在图标所在的角上(隐藏)，展开时由PPSGameMenuAnimations沿圆弧移出
 ******************************************************************************/
public class PPSGameMenuItemView extends FrameLayout {

    /** 收起 */
    public static final int STATUS_CLOSE = 5;

    /** 展开 */
    public static final int STATUS_OPEN = 6;

    /**
     * Starts closed, so children added during inflation or setup begin hidden.
     */
    private int status = STATUS_CLOSE;

    /** 1 左上, 2 右上, 3 左下, 4 右下：图标所在的角，扇形向另一侧展开 */
    private int position = 1;

    /** 展开半径(dp) */
    private int radius;

    public PPSGameMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPosition(int position) {
        this.position = position;
        // Only existing children are re-anchored; children added later without their own params
        // get the corner from generateDefaultLayoutParams.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            lp.gravity = getCornerGravity();
            child.setLayoutParams(lp);
        }
    }

    public int getPosition() {
        return position;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getRadius() {
        return radius;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Package-private, so status changes only from classes in this package.
     */
    void setStatus(int status) {
        this.status = status;
    }

    /* 子Item靠在图标所在的角上 */
    private int getCornerGravity() {
        // Any value other than 2, 3 or 4, including 0, falls back to top-left, the same as 1.
        switch (position) {
        case 2:
            return Gravity.TOP | Gravity.RIGHT;
        case 3:
            return Gravity.BOTTOM | Gravity.LEFT;
        case 4:
            return Gravity.BOTTOM | Gravity.RIGHT;
        default:
            return Gravity.TOP | Gravity.LEFT;
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Used when a child is added without layout params: wrap-content size, pinned to the
        // current corner.
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, getCornerGravity());
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // 收起时新加的Item也先隐藏
        if (status == STATUS_CLOSE) {
            // The shorter ViewGroup.addView overloads all pass through this three-argument form,
            // so every add is covered.
            child.setVisibility(View.GONE);
        }
        super.addView(child, index, params);
    }
}
