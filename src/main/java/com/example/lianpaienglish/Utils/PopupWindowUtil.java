package com.example.lianpaienglish.Utils;

import android.util.DisplayMetrics;
import android.view.View;

/**
 * Places a long-press menu at the touch point. The callers show the menu centred above the
 * returned point; where there is no room above the touch, the point is moved below it.
 */
public class PopupWindowUtil {

    /**
     * @param anchorView  the pressed view
     * @param contentView the menu's view
     * @param x           raw x of the touch
     * @param y           raw y of the touch
     * @return {x, y} on the screen
     */
    public static int[] calculatePopWindowPos(View anchorView, View contentView, int x, int y) {
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int height = contentView.getMeasuredHeight();
        int width = contentView.getMeasuredWidth();
        DisplayMetrics dm = anchorView.getResources().getDisplayMetrics();
        int[] pos = new int[2];
        pos[0] = Math.max(width / 2, Math.min(x, dm.widthPixels - width / 2));
        pos[1] = y - height < 0 ? y + height : y;
        return pos;
    }
}
