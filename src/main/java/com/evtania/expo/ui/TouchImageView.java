/*
 * Zooms and pans an image by keeping its own Matrix: the scale listener multiplies mZoom and that
 * matrix by a clamped factor, and one-finger moves translate the same matrix while zoomed. On the
 * first zoom step the fitted matrix is copied and the scale type switched to MATRIX; zooming back
 * to 1 or setting a bitmap restores the original scale type.
 */
package com.evtania.expo.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that the user zooms with two fingers (up to five times) and, while zoomed, moves
 * with one. At the original size the image is fitted into the view as usual.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_ZOOM = 5f;

    private final ScaleGestureDetector mScaleDetector;
    private final Matrix mMatrix = new Matrix();
    private final ScaleType mFitScaleType;
    private float mZoom = 1f;
    private float mLastX;
    private float mLastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFitScaleType = getScaleType();
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the step so mZoom stays within 1 to MAX_ZOOM; at mZoom 4 a gesture factor
                // of 1.5 is cut to 5/4 = 1.25, giving exactly 5.
                float factor = Math.max(1f / mZoom, Math.min(detector.getScaleFactor(), MAX_ZOOM / mZoom));
                if (mZoom == 1f) {
                    // Starts from the fitted image's matrix so the first zoom step does not jump.
                    mMatrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                mZoom *= factor;
                // The small margin absorbs float rounding after pinching back in.
                if (mZoom <= 1.001f) {
                    resetZoom();
                } else {
                    mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    setImageMatrix(mMatrix);
                }
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        resetZoom();
    }

    private void resetZoom() {
        mZoom = 1f;
        setScaleType(mFitScaleType);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so isInProgress below is current.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mZoom > 1f && event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    setImageMatrix(mMatrix);
                }
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Continues the drag from the finger still down, avoiding a jump on the next move.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(remaining);
                mLastY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_UP:
                performClick();
                break;
        }
        // Returning true keeps the rest of the gesture's events coming here.
        return true;
    }
}
