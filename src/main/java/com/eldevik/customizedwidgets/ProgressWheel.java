/*
 * Draws a filled inner circle, a full rim ring and a bar arc over it, whose widths and colours
 * come from XML attributes and can be changed later. Each setter only stores its value and calls
 * invalidate, and onDraw applies the values to the paints, so changes show on the next draw.
 */
package com.eldevik.customizedwidgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.eldevik.kcoach.R;

/**
 * A ring that fills clockwise from the top: progress in degrees, 0 to 360, over a rim, around an
 * inner circle.
 */
public class ProgressWheel extends View {

    private int barWidth;
    private int rimWidth;
    private int barColor;
    private int rimColor;
    private int progress;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // When an attribute is not set, the widths default to 12 px, the bar to orange, the rim to
        // light grey and the inner circle to transparent; the TypedArray is recycled once all
        // values are read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressWheel);
        barWidth = a.getDimensionPixelSize(R.styleable.ProgressWheel_barWidth, 12);
        rimWidth = a.getDimensionPixelSize(R.styleable.ProgressWheel_rimWidth, 12);
        barColor = a.getColor(R.styleable.ProgressWheel_barColor, Color.rgb(255, 106, 0));
        rimColor = a.getColor(R.styleable.ProgressWheel_rimColor, Color.rgb(221, 221, 221));
        innerPaint.setColor(a.getColor(R.styleable.ProgressWheel_circleColor, Color.TRANSPARENT));
        a.recycle();
        barPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBarWidth(int barWidth) {
        this.barWidth = barWidth;
        invalidate();
    }

    public void setRimWidth(int rimWidth) {
        this.rimWidth = rimWidth;
        invalidate();
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
        invalidate();
    }

    public void setRimColor(int rimColor) {
        this.rimColor = rimColor;
        invalidate();
    }

    /** Fills the inner circle with a colour such as "#1Aff3b23". */
    public void setInnerPaintColor(String color) {
        // Color.parseColor takes "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException on
        // text it cannot read.
        innerPaint.setColor(Color.parseColor(color));
        invalidate();
    }

    /** Degrees, 0 to 360. */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so the square is shrunk by the wider stroke, half of it
        // on each side, to keep both rings inside the view; for example a 200 by 150 view with
        // widths 12 and 8 gives size 138, left 31 and top 6.
        float stroke = Math.max(barWidth, rimWidth);
        float size = Math.min(getWidth(), getHeight()) - stroke;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        bounds.set(left, top, left + size, top + size);
        // The inner circle comes first, so the rim and bar are drawn over its edge.
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), size / 2, innerPaint);
        rimPaint.setColor(rimColor);
        rimPaint.setStrokeWidth(rimWidth);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        barPaint.setColor(barColor);
        barPaint.setStrokeWidth(barWidth);
        // A start of -90 degrees is the top, and a positive sweep of progress degrees runs
        // clockwise.
        canvas.drawArc(bounds, -90, progress, false, barPaint);
    }
}
