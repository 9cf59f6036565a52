package com.example.lianpaienglish.Utils;

/**
 * Popup placement types. WindowModel keeps a popup's direction as a Location.
 */
public class PopupWindowUtils {

    /**
     * Where a popup shows relative to its anchor view.
     */
    public enum Location {
        LEFT, TOP, RIGHT, BOTTOM
    }
}
