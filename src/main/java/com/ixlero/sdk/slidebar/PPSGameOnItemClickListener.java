/*
 * Callback that receives the index of a tapped arc menu item; PPSGameMenuListener implements it.
 */
package com.ixlero.sdk.slidebar;

/*******************************************************************************
 * 类名称：PPSGameOnItemClickListener.java 类功能：菜单子Item的点击回调接口
 ******************************************************************************/
public interface PPSGameOnItemClickListener {
    public void onMenuItemClick(int item);
}
