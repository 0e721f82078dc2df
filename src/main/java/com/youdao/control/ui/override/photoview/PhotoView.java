package com.youdao.control.ui.override.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.OverScroller;

import com.youdao.control.ui.override.photoview.gestures.GestureDetector;
import com.youdao.control.ui.override.photoview.gestures.OnGestureListener;
import com.youdao.control.ui.override.photoview.gestures.ScaleDragDetector;

/**
 * ImageView that fits its picture in the view, and lets it be pinched up to MAX_SCALE times that
 * size, dragged and flung; the picture never moves off its edges.
 */
public class PhotoView extends ImageView implements OnGestureListener {

	private static final float MAX_SCALE = 3f;

	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final float[] mValues = new float[9];
	private final GestureDetector mDetector;
	private final OverScroller mFlingScroller;
	private int mLastFlingX, mLastFlingY;

	private final Runnable mFlingRunnable = new Runnable() {
		@Override
		public void run() {
			if (mFlingScroller.computeScrollOffset()) {
				int x = mFlingScroller.getCurrX(), y = mFlingScroller.getCurrY();
				mSuppMatrix.postTranslate(x - mLastFlingX, y - mLastFlingY);
				mLastFlingX = x;
				mLastFlingY = y;
				checkAndApply();
				postDelayed(this, 16);
			}
		}
	};

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setScaleType(ScaleType.MATRIX);
		mFlingScroller = new OverScroller(context);
		mDetector = new ScaleDragDetector(context);
		mDetector.setOnGestureListener(this);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		updateBaseMatrix();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		updateBaseMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateBaseMatrix();
	}

	/** Fits the picture in the view, centred, and drops any zoom. */
	private void updateBaseMatrix() {
		Drawable d = getDrawable();
		if (mSuppMatrix == null || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
			return;
		}
		RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		RectF dst = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		mSuppMatrix.reset();
		checkAndApply();
	}

	public float getScale() {
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getDrawable() == null) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mFlingScroller.forceFinished(true);
			removeCallbacks(mFlingRunnable);
			// While zoomed in, a scrolling parent must not take the drag away.
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(getScale() > 1f);
			}
		}
		return mDetector.onTouchEvent(ev);
	}

	@Override
	public void onDrag(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
		checkAndApply();
	}

	@Override
	public void onFling(float startX, float startY, float velocityX, float velocityY) {
		RectF rect = getDisplayRect();
		if (rect == null) {
			return;
		}
		// The picture may travel until its edges reach the view's edges.
		int minX = Math.round(Math.min(0, getWidth() - rect.right)), maxX = Math.round(Math.max(0, -rect.left));
		int minY = Math.round(Math.min(0, getHeight() - rect.bottom)), maxY = Math.round(Math.max(0, -rect.top));
		mLastFlingX = 0;
		mLastFlingY = 0;
		mFlingScroller.fling(0, 0, Math.round(velocityX), Math.round(velocityY), minX, maxX, minY, maxY);
		post(mFlingRunnable);
	}

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY) {
		float scale = getScale();
		float target = Math.max(1f, Math.min(MAX_SCALE, scale * scaleFactor));
		mSuppMatrix.postScale(target / scale, target / scale, focusX, focusY);
		checkAndApply();
	}

	private RectF getDisplayRect() {
		Drawable d = getDrawable();
		if (d == null) {
			return null;
		}
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mDrawMatrix.mapRect(rect);
		return rect;
	}

	/** Centres the picture on an axis where it is smaller than the view, else keeps its edges outside the view. */
	private void checkAndApply() {
		RectF rect = getDisplayRect();
		if (rect == null) {
			return;
		}
		float dx = 0, dy = 0;
		int w = getWidth(), h = getHeight();
		if (rect.width() <= w) {
			dx = (w - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < w) {
			dx = w - rect.right;
		}
		if (rect.height() <= h) {
			dy = (h - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < h) {
			dy = h - rect.bottom;
		}
		mSuppMatrix.postTranslate(dx, dy);
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		setImageMatrix(mDrawMatrix);
	}
}
