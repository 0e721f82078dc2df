/*
 * Receives drag offsets, fling start points with velocities, and scale factors with the focal
 * point they center on.
 */
package com.youdao.control.ui.override.photoview.gestures;

/**
 * PhotoView 手势
 */
public interface OnGestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX,
                 float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);
}
