/*
 * Stand-in for flowlayout's TagFlowLayout (com.zhy:flowlayout-lib, not served here): a FlowLayout
 * showing the views of a TagAdapter, each in a frame of its own so that the click listeners the
 * caller sets on its views stay. Tapping a tag's frame (where no clickable view of the caller takes
 * the tap) selects the tag: the frame becomes selected and the adapter's onSelected is called; a
 * second tap unselects it (unSelected). With a maximum count set, a tap selects no further tag once
 * that many are selected, except that a maximum of one moves the selection to the tapped tag.
 */
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.LinkedHashSet;
import java.util.Set;

public class TagFlowLayout extends FlowLayout {
    private TagAdapter mTagAdapter;
    private int mSelectedMax = -1;
    private final Set<Integer> mSelectedView = new LinkedHashSet<>();

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TagAdapter adapter) {
        mTagAdapter = adapter;
        mSelectedView.clear();
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View tagView = adapter.getView(this, i, adapter.getItem(i));
            FrameLayout frame = new FrameLayout(getContext());
            if (tagView.getLayoutParams() == null) {
                tagView.setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            frame.addView(tagView);
            frame.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(position);
                }
            });
            addView(frame);
        }
    }

    public void setMaxSelectCount(int count) {
        mSelectedMax = count;
    }

    private void toggle(int position) {
        if (mSelectedView.contains(position)) {
            select(position, false);
            return;
        }
        if (mSelectedMax == 1 && mSelectedView.size() == 1) {
            select(mSelectedView.iterator().next(), false);
        } else if (mSelectedMax >= 0 && mSelectedView.size() >= mSelectedMax) {
            return;
        }
        select(position, true);
    }

    private void select(int position, boolean selected) {
        ViewGroup frame = (ViewGroup) getChildAt(position);
        frame.setSelected(selected);
        if (selected) {
            mSelectedView.add(position);
            mTagAdapter.onSelected(position, frame.getChildAt(0));
        } else {
            mSelectedView.remove(position);
            mTagAdapter.unSelected(position, frame.getChildAt(0));
        }
    }
}
