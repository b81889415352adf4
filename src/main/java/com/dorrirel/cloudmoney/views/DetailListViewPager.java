/*
 * A ViewPager whose swiping can be switched off; when off it neither intercepts nor handles
 * touches, so children still get them and pages change only from code.
 */
package com.dorrirel.cloudmoney.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可關閉滑動換頁的ViewPager
 */
public class DetailListViewPager extends ViewPager {
	private boolean pagingEnabled = true;

	public DetailListViewPager(Context context) {
		super(context);
	}

	public DetailListViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean enabled) {
		this.pagingEnabled = enabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The short-circuit skips super when disabled, so ignored events leave no drag state
		// behind.
		return pagingEnabled && super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return pagingEnabled && super.onInterceptTouchEvent(event);
	}
}
