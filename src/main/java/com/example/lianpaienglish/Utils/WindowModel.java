/*
 * Holds the settings for one popup: a View, the PopupWindow instance, a layout resource ID, a
 * PopupWindowUtils.Location direction, and a width and height. The constructor sets every field,
 * and plain getters and setters read or replace them without any checks.
 */
package com.example.lianpaienglish.Utils;

import android.view.View;
import android.widget.PopupWindow;

public
class WindowModel {

    View view;
    /**
     * getPW returns this same reference until setPW replaces it.
     */
    PopupWindow PW;
    int LayoutID;
    PopupWindowUtils.Location Direction;
    int Width;
    int Height;

    /**
     * Stores each argument exactly as given. Null views, windows or directions, and zero or
     * negative sizes, are kept unchanged. The argument order differs from the field order, so
     * callers must pass the PopupWindow second.
     */
    public WindowModel(View view,
                       PopupWindow PW,
                       int layoutID,
                       PopupWindowUtils.Location direction,
                       int width,
                       int height) {
        this.view = view;
        LayoutID = layoutID;
        Direction = direction;
        Width = width;
        Height = height;
        this.PW = PW;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public int getLayoutID() {
        return LayoutID;
    }

    public void setLayoutID(int layoutID) {
        LayoutID = layoutID;
    }

    public PopupWindowUtils.Location getDirection() {
        return Direction;
    }

    public void setDirection(PopupWindowUtils.Location direction) {
        Direction = direction;
    }

    public int getWidth() {
        return Width;
    }

    public void setWidth(int width) {
        Width = width;
    }

    public int getHeight() {
        return Height;
    }

    public void setHeight(int height) {
        Height = height;
    }

    public PopupWindow getPW() {
        return PW;
    }

    public void setPW(PopupWindow PW) {
        this.PW = PW;
    }
}
