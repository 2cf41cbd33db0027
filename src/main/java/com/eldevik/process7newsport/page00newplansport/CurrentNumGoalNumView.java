/*
 * Draws a translucent rounded pill holding a large current number, followed by smaller goal text.
 * The pill width is estimated from string lengths, at 50 px per current character and 30 per goal
 * character, rather than measured. The setters only store values and never invalidate, so the
 * caller must trigger a redraw.
 */
package com.eldevik.process7newsport.page00newplansport;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CurrentNumGoalNumView extends View {
	private Paint mPaint;
	/**
	 * Static, so every instance shares one color; each constructor assigns the same value again.
	 */
	private static int viewColor;

	private String currentNum;
	private String goalNum;
	private int sportType;

	public CurrentNumGoalNumView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		viewColor = Color.argb(40, 12, 42, 104);

		currentNum = "--";
		goalNum = "/--";
	}
	
	public void setSportType(int aSportType){
		sportType = aSportType;
	}
	
	public void setCurrentNum(String aCurrentNum){
		currentNum = aCurrentNum;
	}
	
	public void setGoalNum(String aGoalNum){
		goalNum =aGoalNum;
	}
	

	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		
		float text_startX;
		float oval3Width;
        
		float height = getHeight() - 2;
		
		float paddingLeft = 20;
		float paddingRight = 20;
		if (sportType == 0){
			// Sport type 0 reserves a left inset equal to the height: with a height of 98 the text
			// starts at 118. Other types start at 40.
			text_startX = height + paddingLeft;
		}else{
			text_startX = paddingLeft + 20;
		}
		

		// Example: sport type 1 with current "12" and goal "/20" gives 40 + 100 + 90 + 40 = 270
		// px.
		oval3Width = text_startX + currentNum.length() * 50 + goalNum.length() * 30
				+ paddingRight * 2 ;

		
		
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeWidth(2);
		mPaint.setColor(viewColor);
		mPaint.setAntiAlias(true);

		RectF oval3 = new RectF(0, 0, oval3Width,
				height + 0);// 绘制圆角矩形
		// A corner radius of half the height gives the pill semicircular ends.
		canvas.drawRoundRect(oval3, height / 2, height / 2, mPaint);
		
		mPaint.setStrokeWidth(2);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.WHITE);
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(80);

		// The baseline is centered from the current text's bounds at size 80, and the goal text
		// reuses the same baseline.
		float text_startYInterval = (height - calculateTextHeight(
				mPaint, currentNum))/2;
		canvas.drawText(currentNum, text_startX,
				height-text_startYInterval, mPaint);
		// 绘制小文字
		mPaint.setStrokeWidth(2);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.WHITE);
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(48);

		// The goal's x position reuses the same 50 px-per-character estimate as the pill width.
		canvas.drawText(goalNum, currentNum.length() * 50 + text_startX,
				height-text_startYInterval, mPaint);

	}

	public static float calculateTextHeight(Paint paint, String currentNum) {
		Rect rect = new Rect();
		paint.getTextBounds("" + currentNum, 0, currentNum.length(), rect);
		return rect.height();
	}

}
