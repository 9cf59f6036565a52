/*
 * Gives every item the same four offsets, regardless of its position.
 */
package com.example.lianpaienglish.Utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the given space (px) around every RecyclerView item: left, top, right, bottom.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int left;
    private int top;
    private int right;
    private int bottom;

    public SpaceItemDecoration(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Offsets add up between neighbours: top 8 and bottom 8 put 16 px between two stacked
        // items, and the first and last items also get their outer edge.
        outRect.set(left, top, right, bottom);
    }
}
