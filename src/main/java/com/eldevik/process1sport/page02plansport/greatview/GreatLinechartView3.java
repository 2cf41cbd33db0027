/*
 * Plots a list of values as a connected line from the left edge, with zero at the vertical centre
 * and a white dot marking the start. Points are spaced by a fixed step of width/80, and the scale
 * makes ±yMax span the full height. Values beyond that range are clamped slightly past it. setData
 * keeps the caller's list itself, so the next onDraw shows any later changes to it, and a null or
 * empty list draws only the dot.
 */
package com.eldevik.process1sport.page02plansport.greatview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class GreatLinechartView3 extends View {

    private ArrayList<Float> userArray = new ArrayList<Float>();
    private float circleRadius;

    private int userColor;

    private Paint mPaint = new Paint();

    private Path mPath;

    private float yMax;
    private float yAddition;

    public void setData(ArrayList<Float> userArray) {

        this.userArray = userArray;
    }

    public GreatLinechartView3(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(2);
        mPaint.setAntiAlias(true);

        mPath = new Path();
        circleRadius = 12;
        userColor = Color.rgb(255, 255, 255);

        // yMax 1.2 is the half-range of the axis, and yAddition lets points go 0.05 past it before
        // they are clamped.
        yMax = 1.2f;
        yAddition = 0.05f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = this.getWidth();
        float height = this.getHeight();

        float xCell = width / 80;
        float yCell = height / (yMax * 2);

        int i = 0;
        float x;
        float y;

        if (!(userArray == null || userArray.size() == 0)) {
            mPath.reset();

            mPaint.setColor(userColor);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(4);

            // The line starts at the dot's centre, so the first segment runs from the dot to the
            // first value.
            float preX = 0 + circleRadius;
            float preY = height / 2 + 0;
            mPath.moveTo(preX, preY);
            for (Float subY : userArray) {
                i++;
                x = i * xCell + circleRadius;

                // With height 240, yCell is 100, so a value of 2.0 is clamped to 1.25 and lands at
                // y = 120 − 125 = −5, just above the top edge. Reassigning subY changes only the
                // loop variable, not the list.
                if (subY > yMax + yAddition) {
                    subY = yMax + yAddition;
                } else if (subY < -(yMax + yAddition)) {
                    subY = -(yMax + yAddition);
                }
                // Negating the value makes positive values plot above the centre line, because
                // canvas y grows downward.
                subY = -subY;
                y = height / 2 + subY * yCell;
                // The control point is the midpoint of the two ends, so each quadratic segment
                // draws as a straight line between consecutive points.
                mPath.quadTo((x + preX) / 2, (y + preY) / 2, x, y);
                preX = x;
                preY = y;
            }
            canvas.drawPath(mPath, mPaint);
        }

        mPath.reset();

        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(2);


        // The dot is drawn after the curve, so it covers where the line starts.
        canvas.drawCircle(circleRadius, height / 2, circleRadius, mPaint);

        canvas.drawPath(mPath, mPaint);


    }

    public void draw(Canvas canvas) {
        super.draw(canvas);
    }


}
