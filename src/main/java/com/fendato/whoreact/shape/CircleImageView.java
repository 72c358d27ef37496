/*
 * Draws the normal ImageView content through a circular clip centred in the padded area, then
 * strokes a ring on top. The ring starts transparent and so is hidden until setBorderColor is
 * given a colour with some opacity.
 */
package com.fendato.whoreact.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView drawn inside a circle, with a ring around it in the colour set by setBorderColor.
 * The image is clipped, so any drawable (e.g. Glide's cross-fade) shows round.
 */
public class CircleImageView extends AppCompatImageView {

    private static final int DEFAULT_BORDER_WIDTH_DP = 2;

    private final Path mClipPath = new Path();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mBorderWidth;

    public CircleImageView(Context context) {
        super(context);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // 2dp converted to pixels, e.g. 4px on a screen of density 2.
        mBorderWidth = DEFAULT_BORDER_WIDTH_DP * getResources().getDisplayMetrics().density;
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(mBorderWidth);
        mBorderPaint.setColor(Color.TRANSPARENT);
    }

    public void setBorderColor(int colorInt) {
        // An unchanged colour returns early so no redraw is requested.
        if (mBorderPaint.getColor() == colorInt) {
            return;
        }
        mBorderPaint.setColor(colorInt);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is drawn, not even the image, until the view has a positive content area.
        if (contentWidth <= 0 || contentHeight <= 0) {
            return;
        }
        float cx = getPaddingLeft() + contentWidth / 2f;
        float cy = getPaddingTop() + contentHeight / 2f;
        // The radius uses the shorter side, so a 100x60 content area gets a 30px circle centred in
        // it.
        float radius = Math.min(contentWidth, contentHeight) / 2f;

        mClipPath.reset();
        mClipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        // Saving and restoring keeps the clip to the image only, so it does not stay on the canvas
        // for later drawing.
        int saveCount = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);

        if (Color.alpha(mBorderPaint.getColor()) != 0) {
            // A stroke is centred on its path, so pulling the radius in by half the width keeps
            // the whole ring inside the image circle.
            canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
        }
    }
}
