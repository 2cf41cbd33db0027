/*
 * Draws one number as a short label on a dark rounded tile. The number is green after
 * setRight(true) and red otherwise. Neither setter redraws the view, so callers set the value and
 * the flag and then call invalidate. onDraw then paints the background and the tile, picks the
 * colour, and cuts the number down to a few characters before drawing it.
 */
package com.eldevik.process1sport.page02plansport.greatview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.eldevik.kcoach.R;

public class GreatLabelView extends View {

    private Paint mPaint = new Paint();

    private float textFloat;
    boolean isRight;

    public void setTextFloat(float textFloat) {
        this.textFloat = textFloat;
    }

    public void setRight(boolean isRight) {
        this.isRight = isRight;
    }

    private int rightTextColor = Color.rgb(0, 219, 128);
    private int errorTextColor = Color.rgb(255, 59, 35);

    private int backgroundColor;

    public GreatLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The styled attributes are obtained and recycled without any being read, so layout
        // attributes do not change the drawing.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.GreatLabelView);
        typedArray.recycle();
        backgroundColor = Color.rgb(30, 48, 76);
        textFloat = 0;
        isRight = false;
    }

    @SuppressLint({"DrawAllocation", "DefaultLocale"})
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = this.getWidth();
        float height = this.getHeight();

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4);
        mPaint.setColor(backgroundColor);
        mPaint.setAntiAlias(true);

        canvas.drawColor(backgroundColor);
        // Above 8000 the tile is filled instead of outlined, and further down the text is blanked,
        // so such values show an empty tile.
        if (textFloat > 8000) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(backgroundColor);
        }
        RectF rect = new RectF(0, 0, width, height);
        canvas.drawRoundRect(rect, 20, 20, mPaint);
        mPaint.setStrokeWidth(2);
        mPaint.setStyle(Paint.Style.FILL);
        if (isRight) {
            mPaint.setColor(rightTextColor);
        } else {
            mPaint.setColor(errorTextColor);
        }
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(50);

        // "%3f" keeps six decimals in the default locale and the result is then cut by length:
        // 12.5 gives "12.500000" cut to "12", 5.25 gives "5.2", 250 gives "250" and 1234 gives
        // "1234".
        String textStr = String.format("%3f", textFloat);
        if (textFloat > 9.99f && textFloat < 99.99f) {
            textStr = textStr.substring(0, 2);
        } else {
            textStr = textStr.substring(0, textFloat >= 1000 ? 4 : 3);
        }
        if (textFloat > 8000) {
            textStr = "";
            mPaint.setColor(Color.WHITE);
        }

        // The text starts at 40% of the width minus 22 px, with its baseline at two thirds of the
        // height, whatever its length, so longer strings extend further right.
        canvas.drawText(textStr, width * 40 / 100 - 22, height * 2 / 3, mPaint);

    }
}
