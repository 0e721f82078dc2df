/*
 * Touch handler contract: takes motion events, reports whether scaling is active, and forwards
 * gestures to a listener.
 */
package com.youdao.control.ui.override.photoview.gestures;

import android.view.MotionEvent;

/**
 * PhotoView 手势Detector
 */
public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);
}
