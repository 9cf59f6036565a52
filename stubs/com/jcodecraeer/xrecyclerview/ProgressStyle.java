/*
 * Stand-in for XRecyclerView's ProgressStyle (com.jcodecraeer:xrecyclerview, not served here): the
 * style constant that callers pass to XRecyclerView.setLoadingMoreProgressStyle.
 */
package com.jcodecraeer.xrecyclerview;

public class ProgressStyle {
    public static final int BallClipRotate = 2;
}
