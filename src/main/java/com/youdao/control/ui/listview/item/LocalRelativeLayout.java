/*
 * FrameLayout base class for every list row class here; it turns off drawing-cache use.
 * getDrawingCache always returns null, and any call to enable caching passes false to the
 * superclass instead. The three-argument constructor does not pass defStyle on to FrameLayout.
 */
package com.youdao.control.ui.listview.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class LocalRelativeLayout extends FrameLayout {
	public LocalRelativeLayout(Context context) {
		this(context, null);
	}
	public LocalRelativeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public LocalRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
	}
	@Override
	public Bitmap getDrawingCache() {
		return null;
	}
	@Override
	public void setDrawingCacheEnabled(boolean enabled) {
		super.setDrawingCacheEnabled(false);
	}
}
