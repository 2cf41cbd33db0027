/*
 * Draws heart-rate samples as a red line across the full view width. The 514 samples are spaced
 * width/513 apart. A value v maps to y = height*(0.5 - v/0.6), so 0 sits mid-height and ±0.3 reach
 * the edges. onDraw reads indices 0..513, so any array passed to setHeartRateArray needs at least
 * 514 entries, and setting a new array does not trigger a redraw.
 */
package com.eldevik.process7newsport.page00newplansport;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class HeartRateLineView extends View{

	private Paint mPaint;
	private int lineColor;
	private Path mPath;
    private static float wholeY = 0.6f;
    private float[] heartRateArray = new float[514];
	
	public HeartRateLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		lineColor = Color.rgb(255, 59, 35);
		mPaint = new Paint();
		mPath = new Path();
	}


	public void setHeartRateArray(float[] heartRateArray){
		this.heartRateArray = heartRateArray;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (heartRateArray != null){
			mPath.reset();
			float newX = 0;
			float newY = 0;
			float width = getWidth();
			float height = getHeight();
			float step = width/513.0F;
			float Yinterval = height/wholeY;
			float startX = 0;
			float startY = Yinterval*(wholeY/2);  
			for (int i = 0; i < 514; i++) { 
				// Point i sits at i steps, so the first is at 0 and the last at the full width.
				newX = i * step;
				if (heartRateArray[i] < 0.35F && heartRateArray[i] > -0.35F){
				}
				newY = Yinterval*((wholeY/2) - heartRateArray[i]); 
				mPaint.setColor(lineColor);
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setStrokeWidth(4);   	
				if (i > 0) {
					mPath.moveTo(startX, startY);
					// With the control point at the midpoint, each quadratic piece is drawn as a
					// straight segment from the previous point.
					mPath.quadTo((startX+newX)/2, (startY+newY)/2, newX, newY);
				}
				startX = newX;
				startY = newY;
			}
			canvas.drawPath(mPath, mPaint );
		}


	}
	
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas); //将位图数据绘制到画布上
	}

}
