package com.youdao.control.ui.override.photoview.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Turns raw touch events into drags (past the touch slop), flings (on lifting the finger fast)
 * and pinch scaling, for PhotoView.
 */
public class ScaleDragDetector implements GestureDetector {

	private final ScaleGestureDetector mScaleDetector;
	private final float mTouchSlop;
	private final float mMinimumVelocity;
	private OnGestureListener mListener;
	private VelocityTracker mVelocityTracker;
	private float mLastTouchX, mLastTouchY;
	private boolean mIsDragging;

	public ScaleDragDetector(Context context) {
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scaleFactor = detector.getScaleFactor();
				if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
					return false;
				}
				if (mListener != null) {
					mListener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
				}
				return true;
			}
		});
	}

	@Override
	public void setOnGestureListener(OnGestureListener listener) {
		mListener = listener;
	}

	@Override
	public boolean isScaling() {
		return mScaleDetector.isInProgress();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mScaleDetector.onTouchEvent(ev);
		// With two fingers the drag follows their middle point.
		float x = 0, y = 0;
		int pointers = ev.getPointerCount();
		int skip = ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1;
		for (int i = 0; i < pointers; i++) {
			if (i != skip) {
				x += ev.getX(i);
				y += ev.getY(i);
			}
		}
		int used = skip >= 0 ? pointers - 1 : pointers;
		x /= used;
		y /= used;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mVelocityTracker = VelocityTracker.obtain();
			mVelocityTracker.addMovement(ev);
			mLastTouchX = x;
			mLastTouchY = y;
			mIsDragging = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			mLastTouchX = x;
			mLastTouchY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = x - mLastTouchX, dy = y - mLastTouchY;
			if (!mIsDragging) {
				mIsDragging = Math.sqrt(dx * dx + dy * dy) >= mTouchSlop;
			}
			if (mIsDragging) {
				if (!isScaling() && mListener != null) {
					mListener.onDrag(dx, dy);
				}
				mLastTouchX = x;
				mLastTouchY = y;
			}
			if (mVelocityTracker != null) {
				mVelocityTracker.addMovement(ev);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mIsDragging && mVelocityTracker != null && mListener != null) {
				mVelocityTracker.addMovement(ev);
				mVelocityTracker.computeCurrentVelocity(1000);
				float vX = mVelocityTracker.getXVelocity(), vY = mVelocityTracker.getYVelocity();
				if (Math.max(Math.abs(vX), Math.abs(vY)) >= mMinimumVelocity) {
					mListener.onFling(mLastTouchX, mLastTouchY, vX, vY);
				}
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			break;
		}
		return true;
	}
}
