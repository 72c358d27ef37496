/*
 * Shows a picture scaled to fit and centred, then lets a two-finger pinch zoom it and one finger
 * pan it. fitImageToView builds a base matrix whenever the drawable or the view size changes. The
 * scale listener and onTouchEvent then post changes onto that same mMatrix, and fixTranslation
 * clamps the offset after each change. mSaveScale is the zoom relative to the fitted size, so
 * mOrigWidth * mSaveScale is the width currently shown, which canScrollHorizontally uses to report
 * the room left to pan.
 */
package com.fendato.whoreact.model;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that fits its picture into the view and lets the user zoom it with two fingers
 * (1x to 4x) and pan the zoomed picture with one finger. A single tap is a click.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    /**
     * One matrix holds fit, zoom and pan together; gestures post onto it rather than rebuilding
     * it.
     */
    private final Matrix mMatrix = new Matrix();
    private final float[] mValues = new float[9];
    private final PointF mLast = new PointF();
    /**
     * Zoom over the fitted size, kept between MIN_SCALE and MAX_SCALE; every refit resets it to 1.
     */
    private float mSaveScale = 1f;
    private float mOrigWidth, mOrigHeight;
    private int mViewWidth, mViewHeight;
    private boolean mDragging = false;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float origScale = mSaveScale;
                // Clamps the combined zoom, then turns it back into the step actually allowed,
                // e.g. at 3.5x a pinch factor of 2 clamps to 4x, so the factor posted is 4 / 3.5,
                // about 1.14.
                mSaveScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, mSaveScale * factor));
                factor = mSaveScale / origScale;
                // While the picture is no larger than the view in at least one direction it zooms
                // about the view centre so it stays centred; once it overflows both ways it zooms
                // about the fingers.
                if (mOrigWidth * mSaveScale <= mViewWidth || mOrigHeight * mSaveScale <= mViewHeight) {
                    mMatrix.postScale(factor, factor, mViewWidth / 2f, mViewHeight / 2f);
                } else {
                    mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                }
                fixTranslation();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A tap confirmed as single, not the start of a double tap, becomes a normal click
                // for any OnClickListener.
                return performClick();
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImageToView();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImageToView();
    }

    /**
     * Shows the whole picture centred in the view and resets the zoom.
     */
    private void fitImageToView() {
        mViewWidth = getWidth();
        mViewHeight = getHeight();
        Drawable drawable = getDrawable();
        // setImageDrawable can run from the superclass constructor before this class's field
        // initializers, while mMatrix is still null; an unmeasured view or a drawable without
        // intrinsic size is skipped too, and onSizeChanged calls this again once the view has a
        // size.
        if (mMatrix == null || drawable == null || mViewWidth == 0 || mViewHeight == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        // The smaller ratio makes the whole picture fit, e.g. a 2000x1000 picture in a 1000x1000
        // view gives 0.5, shown 1000x500 and moved down by 250 to centre it.
        float scale = Math.min((float) mViewWidth / drawableWidth, (float) mViewHeight / drawableHeight);
        mOrigWidth = drawableWidth * scale;
        mOrigHeight = drawableHeight * scale;
        mSaveScale = 1f;
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate((mViewWidth - mOrigWidth) / 2f, (mViewHeight - mOrigHeight) / 2f);
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLast.set(event.getX(), event.getY());
                mDragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning pauses while a pinch is in progress, and an axis on which the picture
                // fits is not moved.
                if (mDragging && !mScaleDetector.isInProgress()) {
                    float dx = event.getX() - mLast.x;
                    float dy = event.getY() - mLast.y;
                    if (mOrigWidth * mSaveScale <= mViewWidth) dx = 0;
                    if (mOrigHeight * mSaveScale <= mViewHeight) dy = 0;
                    mMatrix.postTranslate(dx, dy);
                    fixTranslation();
                }
                // mLast is updated even when nothing pans, so the next move is measured from the
                // latest position without a jump.
                mLast.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // continue panning with the finger that stays down
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                // Without this reset the next move would jump by the distance between the finger
                // lifted and the one still down.
                mLast.set(event.getX(remaining), event.getY(remaining));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        setImageMatrix(mMatrix);
        invalidate();
        return true;
    }

    /**
     * Keeps a zoomed picture covering the view and a smaller one centred.
     */
    private void fixTranslation() {
        mMatrix.getValues(mValues);
        float transX = mValues[Matrix.MTRANS_X];
        float transY = mValues[Matrix.MTRANS_Y];
        float fixX = getFixTranslation(transX, mViewWidth, mOrigWidth * mSaveScale);
        float fixY = getFixTranslation(transY, mViewHeight, mOrigHeight * mSaveScale);
        if (fixX != 0 || fixY != 0) {
            mMatrix.postTranslate(fixX, fixY);
        }
    }

    /**
     * Returns the shift for one axis: content no larger than the view is centred, e.g. view 1000,
     * content 600, trans 50 gives 150; larger content is clamped to between viewSize - contentSize
     * and 0.
     */
    private static float getFixTranslation(float trans, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            return (viewSize - contentSize) / 2f - trans;
        }
        float minTrans = viewSize - contentSize;
        if (trans < minTrans) return minTrans - trans;
        if (trans > 0) return -trans;
        return 0;
    }

    /**
     * True when the zoomed picture extends beyond the view on that side (negative: left,
     * positive: right).
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        mMatrix.getValues(mValues);
        float transX = mValues[Matrix.MTRANS_X];
        float contentWidth = mOrigWidth * mSaveScale;
        if (contentWidth <= mViewWidth) {
            return false;
        }
        if (direction < 0) {
            // The 1px slack ignores float rounding when the picture edge lies right at the view
            // edge.
            return transX < -1f;
        }
        return transX + contentWidth > mViewWidth + 1f;
    }
}
