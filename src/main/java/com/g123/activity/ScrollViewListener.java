/*
 * Callback receiving a VerticalScrollView's new and previous scroll offsets.
 */
package com.g123.activity;

import com.g123.util.VerticalScrollView;

public interface ScrollViewListener {
    void onScrollChanged(VerticalScrollView scrollView, int x, int y, int oldx, int oldy);
}
