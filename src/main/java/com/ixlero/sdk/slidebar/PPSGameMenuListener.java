/*
 * Maps taps from the arc menu (by item index) and the line menu (by position) to actions, chosen
 * by the button ID of the SlideBarItem at that index. OnItemClick just forwards to
 * onMenuItemClick, which ignores any index outside the list, such as -1.
 */
package com.ixlero.sdk.slidebar;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.ixlero.sdk.platform.PPSConfigManager;

import java.util.List;

public class PPSGameMenuListener implements PPSGameOnItemClickListener, PPSGameLineMenu.PPSGameLineMenuListener {
    public static final int TO_GIFT = 0;
    public static final int TO_FORUM = 1;
    private Context context;
    private List<SlideBarItem> slideBarItems;

    public PPSGameMenuListener(Context context, List<SlideBarItem> slideBarItems) {
        this.context = context;
        this.slideBarItems = slideBarItems;
    }

    @Override
    public void OnItemClick(View view, int position) {
        onMenuItemClick(position);
    }

    @Override
    public void onMenuItemClick(int item) {
        if (PPSConfigManager.isDebug)
            Log.e("PPSGameMenuListener", "onMenuItemClick => " + item);
        if (item >= 0 && item < slideBarItems.size()) {
            SlideBarItem slideBarItem = slideBarItems.get(item);
            // ID 231 calls ppsGameapp with 702 and ID 233 with 701. ID 240 hides the static
            // lineMenu. Any other ID does nothing.
            if (slideBarItem.getBtnID().equals("231")) {
                PPSGameappManager.ppsGameapp(context, 702);
            } else if (slideBarItem.getBtnID().equals("233")) {
                PPSGameappManager.ppsGameapp(context, 701);
            } else if (slideBarItem.getBtnID().equals("240")) {
                PPSGameappManager.lineMenu.setVisibility(View.GONE);
            }
        }
    }

}
