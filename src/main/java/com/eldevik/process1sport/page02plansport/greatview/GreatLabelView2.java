/*
 * Draws one number in white inside a white circle outline on the same dark background that
 * GreatLabelView uses. It trims the number the same way. The value comes through setTextFloat and
 * appears only after the caller invalidates the view.
 */
package com.eldevik.process1sport.page02plansport.greatview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class GreatLabelView2 extends View {

    private Paint mPaint = new Paint();

    private int textColor = Color.rgb(255, 255, 255);
    private int backgroundColor = Color.rgb(30, 48, 76);
    private float textFloat = 0;

    public void setTextFloat(float textFloat) {
        this.textFloat = textFloat;
    }

    boolean isRight = false;

    public void setRight(boolean isRight) {
        this.isRight = isRight;
    }


    public GreatLabelView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint({"DrawAllocation", "DefaultLocale"})
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = this.getWidth();
        float height = this.getHeight();

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2);
        mPaint.setColor(textColor);
        mPaint.setAntiAlias(true);

        canvas.drawColor(backgroundColor);

        // The radius follows only the width (width/2.1, about 0.48 of it). A view whose height is
        // less than about 0.95 of its width gets the circle clipped at top and bottom.
        canvas.drawCircle(width / 2, height / 2, width / 2.1f, mPaint);

        mPaint.setStrokeWidth(2);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(40);

        // The trimming matches GreatLabelView: 7.5 shows "7.5", 42.0 shows "42", and values above
        // 8000 show nothing.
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

        // The offsets of 16 px and 5 px are fixed and do not depend on text width, so a four-digit
        // value sits further right than a two-digit one.
        canvas.drawText(textStr, width * 40 / 100 - 16, height * 2 / 3 - 5, mPaint);

    }
}
