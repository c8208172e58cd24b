/*
 * A single-child FrameLayout that lets the user pan its child with one finger and pinch-zoom it
 * with two. The touch listener counts active pointers and switches between NONE, DRAG and ZOOM
 * modes, while every event is also passed to a ScaleGestureDetector. The pan offset (mDx, mDy) and
 * scale (mScale) are kept as shared state, and both are written to the child's translation and
 * scale by applyScaleAndTranslation. The mPrev* fields hold the values at the end of the last
 * gesture, so the next drag or pinch continues from there.
 */
package com.cs.android.scale;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

public class ZoomLayout extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener {

    private static final String TAG = "ZoomLayout";
    private Mode mode = Mode.NONE;
    private float mScale = 1f;
    private float mPrevScale = 1f;
    private float lastScaleFactor = 0f;
    /**
     * Both zoom limits are static, so setMinZoom and setMaxZoom affect every instance. MAX_ZOOM
     * stays 0 until setMaxZoom is called, and until then the clamp in onScale pins the scale at
     * MIN_ZOOM.
     */
    private static float MIN_ZOOM = 1f;
    private static float MAX_ZOOM;
    private float startX = 0f, startY = 0f, focusX = 0f, focusY = 0f, deltaX = 0f, deltaY = 0f;
    private float mDx = 0, mDy = 0, mPrevDx = 0, mPrevDy = 0;
    int pointer = 0;

    public ZoomLayout(Context context) {
        super(context);
        init(context);
    }

    public ZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {

        final ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(context, this);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction() & MotionEvent.ACTION_MASK) {

                    case MotionEvent.ACTION_DOWN:

                        pointer += 1;
                        mode = Mode.DRAG;
                        // The start point is shifted back by the previous offset, so the child
                        // continues from where the last drag left it rather than jumping back.
                        startX = event.getX() - mPrevDx;
                        startY = event.getY() - mPrevDy;
                        break;

                    case MotionEvent.ACTION_MOVE:

                        if (mode == Mode.DRAG) {
                            mDx = event.getX() - startX;
                            mDy = event.getY() - startY;
                            applyScaleAndTranslation();
                        }
                        break;

                    case MotionEvent.ACTION_UP:

                        pointer -= 1;
                        mode = Mode.NONE;
                        // The offset is saved so that the next ACTION_DOWN resumes from it.
                        mPrevDx = mDx;
                        mPrevDy = mDy;
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:

                        pointer += 1;
                        // A third or later finger leaves the current mode unchanged.
                        if (pointer > 2) break;
                        mode = Mode.ZOOM;
                        break;

                    case MotionEvent.ACTION_POINTER_UP:

                        if (pointer > 2) {
                            mode = Mode.ZOOM;
                            pointer -= 1;
                            break;
                        }
                        pointer -= 1;
                        mode = Mode.NONE;
                        // mPrevScale is updated only here, when the pinch ends, so onScale always
                        // scales the focus offsets relative to the scale at the start of the
                        // gesture.
                        mPrevScale = mScale;
                        break;

                }

                scaleGestureDetector.onTouchEvent(event);

                /* zoomed image shouldn't snap back to a double tap, WITHOUT the following code,
                  zoomed image snaps back to onDown position after a double tap */
                scaleGestureDetector.setQuickScaleEnabled(false);


                // Consuming every event keeps the move and up events of the gesture coming to this
                // listener.
                return true;

            }

        });

    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Focus is measured from the child's center, the default pivot for its scale and
        // translation.
        focusX = detector.getFocusX() - child().getWidth()/2;
        focusY = detector.getFocusY() - child().getHeight()/2;
        // delta is the child's offset from the pinch focus; scaling it in onScale keeps the point
        // under the fingers in place.
        deltaX = mDx - focusX;
        deltaY = mDy - focusY;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scaleFactor = detector.getScaleFactor();
        // When the sign of the scale factor differs from the last one, skip this scaling step
        // and reset the last scale factor; otherwise apply the factor within the zoom limits.
        if (lastScaleFactor != 0f && Math.signum(scaleFactor) != Math.signum(lastScaleFactor)) {
            lastScaleFactor = 0f;
        } else {
            mScale *= scaleFactor;
            mScale = Math.max(MIN_ZOOM, Math.min(mScale, MAX_ZOOM));
            lastScaleFactor = scaleFactor;
        }

        // For example, with focusX 0, deltaX 100 and the scale going from 1 to 2, mDx becomes 200.
        mDx = focusX + deltaX * mScale / mPrevScale;
        mDy = focusY + deltaY * mScale / mPrevScale;

        applyScaleAndTranslation();
        return true;

    }

    private void applyScaleAndTranslation () {
        child().setScaleX(mScale);
        child().setScaleY(mScale);
        child().setTranslationX(mDx);
        child().setTranslationY(mDy);
    }

    private View child() {
        // Assumes the layout has exactly one child; only the child at index 0 is moved or scaled.
        return this.getChildAt(0);
    }

    private enum Mode {
        NONE,
        DRAG,
        ZOOM
    }

    public void setPrevDx(float prevDx) {
        // These setters only store values; they take visible effect at the next drag or scale
        // step.
        mPrevDx = prevDx;
    }

    public void setPrevDy(float prevDy) {
        mPrevDy = prevDy;
    }

    public void setDx(float dX) {
        mDx = dX;
    }

    public void setDy(float dY) {
        mDy = dY;
    }

    public void setMinZoom(float minZoom) {
        MIN_ZOOM = minZoom;
    }

    public void setMaxZoom(float maxZoom) {
        MAX_ZOOM = maxZoom;
    }

}
