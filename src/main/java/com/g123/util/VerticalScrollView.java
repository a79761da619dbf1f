package com.g123.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.g123.activity.ScrollViewListener;

/**
 * A ScrollView that reports every scroll change to its listener, used to load the next page when
 * the list is scrolled to the bottom.
 */
public class VerticalScrollView extends ScrollView {

	private ScrollViewListener scrollViewListener = null;

	public VerticalScrollView(Context context) {
		super(context);
	}

	public VerticalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
}
