package com.youdao.control.ui.override.wheelView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker: shows five items of its adapter, the current one in the middle. Dragging or
 * flinging turns it; when it stops, it settles on the nearest item, and the scrolling listeners
 * hear onScrollingFinished. Every change of the current item goes to the changing listeners.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean isCyclic;
	private String label;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private int itemHeight;
	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();

	/** Pixels the items are moved down from their resting place. */
	private float scrollingOffset;
	private float lastTouchY;
	private boolean isScrollingPerformed;
	private VelocityTracker velocityTracker;
	private final Scroller scroller;
	private final int minFlingVelocity;
	private int lastScrollerY;
	private boolean justifying;
	private float justifyTarget;

	private final Runnable animator = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				int y = scroller.getCurrY();
				doScroll(y - lastScrollerY);
				lastScrollerY = y;
				postDelayed(this, 16);
			} else if (justifying) {
				justifying = false;
				doScroll(Math.round(scrollingOffset / itemHeight) * itemHeight - scrollingOffset);
				finishScrolling();
			} else {
				justify();
			}
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
		// Sizes in pixels by screen density, as the screens' defaultSize_wheel_* fields give them:
		// above 320 dpi 50/40/56, above 240 dpi 40/30/46, else 30/20/36 (item height, text, centre text).
		int dpi = context.getResources().getDisplayMetrics().densityDpi;
		int itemSize = dpi > 320 ? 50 : dpi > 240 ? 40 : 30;
		int textSize = dpi > 320 ? 40 : dpi > 240 ? 30 : 20;
		int centerSize = dpi > 320 ? 56 : dpi > 240 ? 46 : 36;
		itemHeight = itemSize + centerSize;
		itemPaint.setTextSize(textSize);
		itemPaint.setColor(Color.parseColor("#999999"));
		itemPaint.setTextAlign(Paint.Align.CENTER);
		centerPaint.setTextSize(centerSize);
		centerPaint.setColor(Color.parseColor("#333333"));
		centerPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(Color.parseColor("#dddddd"));
		linePaint.setStrokeWidth(2);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public boolean isCyclic() {
		return isCyclic;
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Out-of-range indexes are ignored, or wrapped round when the wheel is cyclic. */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (isCyclic) {
			index = ((index % count) + count) % count;
		} else if (index < 0 || index >= count) {
			return;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.remove(listener);
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float width = 0;
		for (int i = 0; i < Math.min(getItemsCount(), 100); i++) {
			String text = adapter.getItem(i);
			if (text != null) {
				width = Math.max(width, centerPaint.measureText(text));
			}
		}
		if (!TextUtils.isEmpty(label)) {
			width += centerPaint.measureText(label) * 2;
		}
		int w = (int) width + itemHeight + getPaddingLeft() + getPaddingRight();
		int h = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getItemsCount();
		float center = getHeight() / 2f;
		float x = getWidth() / 2f;
		canvas.drawLine(0, center - itemHeight / 2f, getWidth(), center - itemHeight / 2f, linePaint);
		canvas.drawLine(0, center + itemHeight / 2f, getWidth(), center + itemHeight / 2f, linePaint);
		if (count == 0) {
			return;
		}
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			Paint paint = i == 0 ? centerPaint : itemPaint;
			float y = center + i * itemHeight + scrollingOffset;
			float baseline = y - (paint.ascent() + paint.descent()) / 2;
			canvas.drawText(text, x, baseline, paint);
			if (i == 0 && !TextUtils.isEmpty(label)) {
				float labelX = x + (paint.measureText(text) + paint.measureText(label)) / 2 + 8;
				canvas.drawText(label, labelX, baseline, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			removeCallbacks(animator);
			scroller.forceFinished(true);
			justifying = false;
			lastTouchY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			startScrolling();
			break;
		case MotionEvent.ACTION_MOVE:
			doScroll(event.getY() - lastTouchY);
			lastTouchY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (Math.abs(velocity) > minFlingVelocity) {
				lastScrollerY = 0;
				scroller.fling(0, 0, 0, (int) velocity, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
				post(animator);
			} else {
				justify();
			}
			break;
		}
		return true;
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		scrollingOffset = 0;
		invalidate();
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}

	/** Moves the items by delta pixels (down is positive); each whole item height changes the current item. */
	private void doScroll(float delta) {
		int count = getItemsCount();
		scrollingOffset += delta;
		int steps = (int) (scrollingOffset / itemHeight);
		int pos = currentItem - steps;
		if (isCyclic) {
			pos = ((pos % count) + count) % count;
		} else if (pos < 0) {
			steps = currentItem;
			pos = 0;
		} else if (pos >= count) {
			steps = currentItem - count + 1;
			pos = count - 1;
		}
		scrollingOffset -= steps * itemHeight;
		setCurrentItem(pos);
		if (!isCyclic && ((pos == 0 && scrollingOffset > 0) || (pos == count - 1 && scrollingOffset < 0))) {
			scrollingOffset = 0;
			scroller.forceFinished(true);
		}
		invalidate();
	}

	/** Settles on the nearest item. */
	private void justify() {
		int count = getItemsCount();
		justifyTarget = 0;
		if (scrollingOffset > itemHeight / 2f && (isCyclic || currentItem > 0)) {
			justifyTarget = itemHeight;
		} else if (scrollingOffset < -itemHeight / 2f && (isCyclic || currentItem < count - 1)) {
			justifyTarget = -itemHeight;
		}
		justifying = true;
		lastScrollerY = 0;
		scroller.startScroll(0, 0, 0, Math.round(justifyTarget - scrollingOffset), 200);
		post(animator);
	}
}
