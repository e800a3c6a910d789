/*
 * An immutable pair of a button id string and its display name; the name becomes the menu item
 * text.
 */
package com.ixlero.sdk.slidebar;

/**
 * 悬浮菜单的一项：按钮id(231 礼包, 233 论坛, 240 隐藏菜单)和菜单上显示的名称
 */
public class SlideBarItem {

    private String btnID;

    private String name;

    public SlideBarItem(String btnID, String name) {
        this.btnID = btnID;
        this.name = name;
    }

    public String getBtnID() {
        return btnID;
    }

    public String getName() {
        return name;
    }
}
