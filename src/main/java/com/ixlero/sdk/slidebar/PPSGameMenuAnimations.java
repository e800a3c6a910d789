/*
 * Animates the fan menu: it rotates a single view, and it moves each child of a
 * PPSGameMenuItemView out along a quarter-circle arc or back to its corner. The container's status
 * is flipped before any animation starts, and every click handler and end action reads it back, so
 * overlapping open and close requests resolve to the latest one. Opening also attaches a click
 * listener to each child, which closes the fan and then reports that child's index.
 */
package com.ixlero.sdk.slidebar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

/*******************************************************************************
 * 类名称：PPSGameMenuAnimations.java 类功能：扇形菜单的动画
 ******************************************************************************/
public class PPSGameMenuAnimations {

    /**
     * 让view绕自身中心从fromDegrees转到toDegrees
     */
    public static void getRotateAnimation(View view, float fromDegrees, float toDegrees, int durationMillis) {
        // A pivot of 0.5,0.5 relative to the view is its centre; fillAfter is not set, so the view
        // snaps back when the rotation ends.
        RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(durationMillis);
        view.startAnimation(rotate);
    }

    /**
     * 收起时展开、展开时收起：子Item从图标所在的角沿四分之一圆弧移到半径处，
     * 方向由容器的position决定。点击第i个Item先收起，再回调onMenuItemClick(i)。
     */
    @SuppressLint("NewApi")
    public static void startAnimations(final Context context, final PPSGameOnItemClickListener listener,
            final PPSGameMenuItemView viewgroup, final int durationMillis) {
        // The current status picks the direction: closed means this call opens.
        final boolean open = viewgroup.getStatus() == PPSGameMenuItemView.STATUS_CLOSE;
        viewgroup.setStatus(open ? PPSGameMenuItemView.STATUS_OPEN : PPSGameMenuItemView.STATUS_CLOSE);
        int position = viewgroup.getPosition();
        // 右边的角向左展开，下边的角向上展开
        int xSign = (position == 2 || position == 4) ? -1 : 1;
        int ySign = (position == 3 || position == 4) ? -1 : 1;
        // The radius is stored in dp and converted to pixels here; a radius of 0 leaves every item
        // on the corner.
        float radius = dip2px(context, viewgroup.getRadius());
        int count = viewgroup.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = viewgroup.getChildAt(i);
            // Each new move starts from the item's current spot rather than finishing the old one.
            child.animate().cancel();
            if (open) {
                // 只有一项时放在45度，否则从0度到90度均分
                double angle = count == 1 ? Math.PI / 4 : Math.PI / 2 * i / (count - 1);
                final int item = i;
                // The listener is replaced on every open, and item captures the child's index as
                // it stands at open time.
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignores taps that arrive while the fan is closed or closing, because
                        // items stay visible until their slide back ends.
                        if (viewgroup.getStatus() == PPSGameMenuItemView.STATUS_CLOSE) {
                            return;
                        }
                        // Collapses before reporting, so the listener runs with the container
                        // already in STATUS_CLOSE.
                        startAnimations(context, listener, viewgroup, durationMillis);
                        if (listener != null) {
                            listener.onMenuItemClick(item);
                        }
                    }
                });
                child.setVisibility(View.VISIBLE);
                // Example: radius 100px at 45 degrees with position 1 moves the item to about
                // (70.7, 70.7).
                child.animate().translationX((float) (xSign * radius * Math.cos(angle)))
                        .translationY((float) (ySign * radius * Math.sin(angle)))
                        .setDuration(durationMillis);
            } else {
                child.animate().translationX(0).translationY(0).setDuration(durationMillis)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                // 收回途中又被展开时保持显示
                                if (viewgroup.getStatus() == PPSGameMenuItemView.STATUS_CLOSE) {
                                    child.setVisibility(View.GONE);
                                }
                            }
                        });
            }
        }
    }

    public static float dip2px(Context context, float dpValue) {
        // Multiplies by screen density and adds 0.5 without truncating: 80 dp at density 1.5 gives
        // 120.5.
        return dpValue * context.getResources().getDisplayMetrics().density + 0.5f;
    }
}
