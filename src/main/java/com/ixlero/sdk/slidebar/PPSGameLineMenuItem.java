/*
 * Shows and hides a horizontal strip of menu items beside a separately placed toggle view, with an
 * optional fade. The expanded flag decides everything: switchState flips it first, and the
 * fade-out end action checks it again so that reopening during a fade is not undone.
 * refreshMenuItem needs a RelativeLayout parent that also contains the toggle view, and it must
 * run after layout, because it reads the toggle's id and width.
 */
package com.ixlero.sdk.slidebar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixlero.sdk.util.PPSResourcesUtil;

/*******************************************************************************
 * 类名称：PPSGameLineMenuItem.java 类功能：线式菜单的子Item条，排在开关按钮旁边
 ******************************************************************************/
public class PPSGameLineMenuItem extends LinearLayout {

    private static final int DURATION = 300;

    private boolean expanded = false;

    public PPSGameLineMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts hidden, which matches expanded starting false, until the first switchState call.
        setVisibility(GONE);
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * 展开或收起，animate为true时淡入淡出
     */
    @SuppressLint("NewApi")
    public void switchState(boolean animate) {
        expanded = !expanded;
        // Stops any running fade so that a half-finished alpha change does not fight the new
        // state.
        animate().cancel();
        if (expanded) {
            setVisibility(VISIBLE);
            // Without animation, alpha is forced to 1 in case a cancelled fade-out left the strip
            // partly transparent.
            setAlpha(animate ? 0.0f : 1.0f);
            if (animate) {
                animate().alpha(1.0f).setDuration(DURATION);
            }
        } else if (animate) {
            animate().alpha(0.0f).setDuration(DURATION).withEndAction(new Runnable() {
                @Override
                public void run() {
                    if (!expanded) {
                        setVisibility(GONE);
                    }
                }
            });
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * 选中一项后收起
     */
    public void onItemClick(int position) {
        // Only ever collapses, and always with a fade; a click while collapsed does nothing, and
        // position is not used.
        if (expanded) {
            switchState(true);
        }
    }

    /**
     * 开关按钮停靠到一侧后，子Item条排到它旁边(左侧停靠时在右边，右侧停靠时在左边)，顶部为top
     */
    public void refreshMenuItem(boolean isLeft, int top) {
        View controller = ((View) getParent()).findViewById(PPSResourcesUtil.getViewID(getContext(),
                "ppsgame_menu_controller"));
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        // 开关按钮靠边距定位，LEFT_OF会把它的边距算进去，所以右侧时贴父容器右边再让出按钮宽度
        lp.addRule(RelativeLayout.RIGHT_OF, isLeft ? controller.getId() : 0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, isLeft ? 0 : RelativeLayout.TRUE);
        // Example: with a 48px-wide toggle docked right, rightMargin is 48 and the strip ends just
        // left of it; before layout the width reads 0.
        lp.rightMargin = isLeft ? 0 : controller.getWidth();
        lp.topMargin = top;
        setLayoutParams(lp);
    }
}
