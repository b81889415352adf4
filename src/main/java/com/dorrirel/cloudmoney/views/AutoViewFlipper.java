/*
 * Extends ViewFlipper so a listener hears the index of each page reached through showNext, which
 * automatic flipping calls, and hears the current index as soon as it is set.
 */
package com.dorrirel.cloudmoney.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * 自動翻頁的ViewFlipper，每次顯示一頁時通知目前的頁碼
 */
public class AutoViewFlipper extends ViewFlipper {

	public interface OnViewChange {
		void onChange(int index);
	}

	private OnViewChange onViewChange;

	public AutoViewFlipper(Context context) {
		super(context);
	}

	public AutoViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 設定時先通知正在顯示的頁
	 */
	public void setOnViewChange(OnViewChange onViewChange) {
		this.onViewChange = onViewChange;
		// With no children there is no valid index to report.
		if (onViewChange != null && getChildCount() > 0) {
			onViewChange.onChange(getDisplayedChild());
		}
	}

	/**
	 * 自動翻頁時呼叫
	 */
	@Override
	public void showNext() {
		super.showNext();
		// Reporting after super.showNext means getDisplayedChild is already the new page, wrapping
		// to 0 after the last.
		if (onViewChange != null) {
			onViewChange.onChange(getDisplayedChild());
		}
	}
}
