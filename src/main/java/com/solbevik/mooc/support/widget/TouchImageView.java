/*
 * Image view that a pinch scales around the fingers' focus and a one-finger move pans. Both
 * gestures edit one Matrix, which is then applied as the image matrix. The scale detector calls
 * zoom and onTouchEvent translates, and each of them goes through useMatrix first.
 */
package com.solbevik.mooc.support.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可以双指缩放、单指拖动的图片
 */
public class TouchImageView extends ImageView {

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float lastX;
    private float lastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    private void useMatrix() {
        if (getScaleType() != ScaleType.MATRIX) {
            // Copying the current image matrix before switching keeps the image where the previous
            // scale type put it, instead of jumping.
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
    }

    public void zoom(float factor, float focusX, float focusY) {
        useMatrix();
        matrix.postScale(factor, factor, focusX, focusY);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so panning is skipped while a pinch runs or more
        // than one finger is down.
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress()
                && event.getPointerCount() == 1) {
            useMatrix();
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            setImageMatrix(matrix);
        }
        // Updated on every event, down included, so each move pans by the distance since the
        // previous event.
        lastX = event.getX();
        lastY = event.getY();
        // Returning true keeps the rest of the gesture's events coming to this view.
        return true;
    }
}
