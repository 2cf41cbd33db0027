/*
 * Draws the same line plot as GreatLinechartView3, but on a wider scale where ±12 fills the height
 * and values are clamped at ±12.2. Points start at the left edge at the vertical centre, with one
 * step of width/80 per value. setData stores the caller's list, so later changes show on the next
 * draw. A null or empty list leaves only the white start dot.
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
public class GreatLinechartView4 extends View {

    private ArrayList<Float> userArray = new ArrayList<Float>();


    private float circleRadius;

    private int userColor;

    private Paint mPaint = new Paint();


    private Path mPath;

    public void setData(ArrayList<Float> userArray) {

        this.userArray = userArray;
    }

    private float yMax;
    private float yAddition;

    public GreatLinechartView4(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(2);
        mPaint.setAntiAlias(true);
        mPath = new Path();

        circleRadius = 12;

        userColor = Color.rgb(255, 255, 255);

        // With height 240, yCell is 10, so a value of 6 plots at y = 120 − 60 = 60, and a value of
        // 15 is clamped to 12.2 and lands at y = −2.
        yMax = 12;
        yAddition = 0.2f;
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

            float preX = 0 + circleRadius;
            float preY = height / 2 + 0;
            mPath.moveTo(preX, preY);

            // The x of the i-th point is i·width/80 + 12, so with width 800 the 50th point sits at
            // x = 512.
            for (Float subY : userArray) {
                i++;
                x = i * xCell + circleRadius;
                if (subY > yMax + yAddition) {
                    subY = yMax + yAddition;
                } else if (subY < -(yMax + yAddition)) {
                    subY = -(yMax + yAddition);
                }
                // Negating before scaling puts positive values above the centre line, since canvas
                // y grows downward.
                subY = -subY;
                y = height / 2 + subY * yCell;
                // With the control point at the midpoint, each quadratic segment is a straight
                // line from the previous point.
                mPath.quadTo((x + preX) / 2, (y + preY) / 2, x, y);
                preX = x;
                preY = y;
            }

            canvas.drawPath(mPath, mPaint);
        }

        this.invalidate();

        mPath.reset();

        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(2);


        // The filled dot is painted after the curve, covering the point where the line begins.
        canvas.drawCircle(circleRadius, height / 2, circleRadius, mPaint);

        canvas.drawPath(mPath, mPaint);


    }

    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

}
