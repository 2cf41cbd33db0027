/*
 * Draws workout progress as a horizontal bar of equal-width segments, one for each segment across
 * all groups of a PlanSportProgressModel. Each segment is coloured by its state, and a white gap
 * separates groups. setData supplies the model and the current position (group index0, segment
 * index1). getPauseButtonX uses the same width formula to centre a button on that position, and
 * nextaction moves the position to the first segment of the next group. setData must come before
 * getPauseButtonX, which reads the model directly.
 */
package com.eldevik.process1sport.page02plansport;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class PlanSportProgressView extends View {

	/**
	 * Used only by drawRect's rounded shapes; onDraw always passes shape 0, so it draws square
	 * corners.
	 */
	private static float _radius=10f;// 线的圆角半径
	public static float _blankWidth=2f;		// 线与线的空白间隔
	public static float _bigBlankWidth=0f; //计划组的左右空白间隔
	
	
	private static int _passColor=	Color.rgb(0,199,119);// 已完成的颜色
	private static int _normalColor=Color.argb(77, 12, 42, 104);; // 未完成的颜色
	private static int _blankColor= Color.rgb(255, 255, 255);	//	间隔颜色
	
	private int index0;
	private int index1;
	private int index2;

	private PlanSportProgressModel aPlanSportProgressModel;
	
	private Paint mPaint=new Paint();
	
	
    public PlanSportProgressView(Context context,AttributeSet attrs){
        super(context, attrs);	
        mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeWidth(2);
		mPaint.setAntiAlias(true);
     }
	
	
    public void setData(PlanSportProgressModel aPlanSportProgressModel, int index0,int index1,int index2){
    		this.aPlanSportProgressModel=aPlanSportProgressModel;
     		this.index0=index0;
    		this.index1=index1;
    		this.index2=index2;
    }


    protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(aPlanSportProgressModel!=null&&aPlanSportProgressModel.isValid()){
			float totalWidth=getWidth();
			float totalHeight=getHeight();
			int groupNum=aPlanSportProgressModel.getGroupNum();
			int segmentNum=aPlanSportProgressModel.getSegmentNum();
			
			//计划组的左右空白间隔_bigBlankWidth
			//动作组之间的空白间隔_blankWidth
			float segmentWidth=(totalWidth-(groupNum-1)*_blankWidth-2*_bigBlankWidth)/segmentNum;
			// set segment Width
			if(groupNum==1){
				float startx=_bigBlankWidth;
				for(PlanSportProgressSegment aPlanSportProgressSegment : aPlanSportProgressModel.getaPlanSportProgressSegmentListList().get(0)){
					drawRect(canvas,aPlanSportProgressSegment.getState(),0,startx,0,startx+segmentWidth,totalHeight);
					startx=startx+segmentWidth;
				}
			}else{ //有多个计划组
				float startx=_bigBlankWidth;
			
				ArrayList<PlanSportProgressSegment> aPlanSportProgressSegmentList = new ArrayList<PlanSportProgressSegment>();
				// Each segment moves startx by segmentWidth. Every group except the last also
				// moves past one gap after its final segment and paints that gap white.
				for(int i=0;i<groupNum;i++){	
					///画左边的计划组
					if(i==0){
						aPlanSportProgressSegmentList=aPlanSportProgressModel.getaPlanSportProgressSegmentListList().get(i);
							for(int j=0;j<aPlanSportProgressSegmentList.size();j++){	
								if(j==0&&j!=aPlanSportProgressSegmentList.size()-1){
									PlanSportProgressSegment aPlanSportProgressSegment=aPlanSportProgressSegmentList.get(j);
									drawRect(canvas,aPlanSportProgressSegment.getState(),0,startx,0,startx+segmentWidth,totalHeight);
									startx=startx+segmentWidth;
								}else if(j==aPlanSportProgressSegmentList.size()-1){
									PlanSportProgressSegment aPlanSportProgressSegment=aPlanSportProgressSegmentList.get(j);
									drawRect(canvas,aPlanSportProgressSegment.getState(),0,startx,0,startx+segmentWidth,totalHeight);
									startx=startx+segmentWidth+_blankWidth;
								}else{	// j=1,2,...,size-2
									PlanSportProgressSegment aPlanSportProgressSegment=aPlanSportProgressSegmentList.get(j);
									drawRect(canvas,aPlanSportProgressSegment.getState(),0,startx,0,startx+segmentWidth,totalHeight);	 	
									startx=startx+segmentWidth;
								}
							}
							// Paints the gap just skipped, from startx minus the gap to startx, in
							// the blank colour.
							drawRect(canvas,2,0,startx-_blankWidth,0,startx,totalHeight);
						}else if(i==groupNum-1){ ///画右边的计划组
							aPlanSportProgressSegmentList=aPlanSportProgressModel.getaPlanSportProgressSegmentListList().get(i);
							for(int j=0;j<aPlanSportProgressSegmentList.size();j++){	
								if(j==aPlanSportProgressSegmentList.size()-1){
									PlanSportProgressSegment aPlanSportProgressSegment=aPlanSportProgressSegmentList.get(j);
									drawRect(canvas,aPlanSportProgressSegment.getState(),0,startx,0,startx+segmentWidth,totalHeight);
									startx=startx+segmentWidth;
								}else{	// j=0,1,...,size-2
									PlanSportProgressSegment aPlanSportProgressSegment=aPlanSportProgressSegmentList.get(j);
									drawRect(canvas,aPlanSportProgressSegment.getState(),0,startx,0,startx+segmentWidth,totalHeight);	 	
									startx=startx+segmentWidth;
								}
							}
							// For the last group the white strip is drawn past the final segment,
							// from startx to startx plus the gap.
							drawRect(canvas,2,0,startx,0,startx+_blankWidth,totalHeight);
						}else{ ///画中间的计划组
							aPlanSportProgressSegmentList=aPlanSportProgressModel.getaPlanSportProgressSegmentListList().get(i);
							for(int j=0;j<aPlanSportProgressSegmentList.size();j++){	
								if(j==aPlanSportProgressSegmentList.size()-1){
									PlanSportProgressSegment aPlanSportProgressSegment=aPlanSportProgressSegmentList.get(j);
									drawRect(canvas,aPlanSportProgressSegment.getState(),0,startx,0,startx+segmentWidth,totalHeight);
									startx=startx+segmentWidth+_blankWidth;
								}else{	// j=0,1,...,size-2
									PlanSportProgressSegment aPlanSportProgressSegment=aPlanSportProgressSegmentList.get(j);
									drawRect(canvas,aPlanSportProgressSegment.getState(),0,startx,0,startx+segmentWidth,totalHeight);	 	
									startx=startx+segmentWidth;
								}
							}
							drawRect(canvas,2,0,startx-_blankWidth,0,startx,totalHeight);
						}
			
				} //end of for segment
					
				}
		}
 }


	
 /**
  * isPass picks the colour (0 pending, 1 done, 2 gap); other values keep the previous paint
  * colour. Shape 1 or 2 draws a rounded rect, then covers one side with a square rect, so only the
  * left or only the right corners stay round.
  */
 private void drawRect(Canvas canvas,int isPass,int state,float startx,float starty,float finishx,float finishy){
	
	if(isPass==0){	// 0-未完成
		mPaint.setColor(_normalColor);
	}else if(isPass==1){ // 1-完成
		mPaint.setColor(_passColor);
	}else if(isPass==2){ // 白色间隔
		mPaint.setColor(_blankColor);
	}
		
	
	if(state==0){ //直角矩形
		RectF rect = new RectF(startx, starty, finishx, finishy);
		canvas.drawRect(rect, mPaint);
	}else if(state==1){ //左侧圆角
		RectF rect = new RectF(startx,starty,finishx,finishy);
		canvas.drawRoundRect(rect, _radius, _radius, mPaint);
		// Starting the square rect _radius to the right keeps the left corners round and squares
		// the right side.
		rect=new RectF(_radius+startx,starty,finishx,finishy);
		canvas.drawRect(rect, mPaint);		
	}else if(state==2){ //右侧圆角
		RectF rect = new RectF(startx,starty,finishx,finishy);
		canvas.drawRoundRect(rect,_radius, _radius ,mPaint);
		rect=new RectF(startx,starty,finishx-_radius,finishy);
		canvas.drawRect(rect, mPaint);			
	}else if(state==3){ 	//两侧圆角
		RectF rect = new RectF(startx,starty,finishx,finishy);
		canvas.drawRoundRect(rect, _radius, _radius, mPaint);
	}
	
}
 
 public float getPauseButtonX(float totalWidth,int PWidth){
		float result=0;
		if(aPlanSportProgressModel.isValid()){
			int groupNum=aPlanSportProgressModel.getGroupNum();
			int segmentNum=aPlanSportProgressModel.getSegmentNum();
			float segmentWidth=(totalWidth-(groupNum-1)*_blankWidth-2*_bigBlankWidth)/segmentNum;
			float blankRate;
			float segRate;

			// The position is the margin, plus one gap per preceding group, plus the preceding
			// segments times their width, minus half the button width. Example: index0=1,
			// index1=2, first group of 4, width 29.6, gap 2, PWidth 20 gives 2+177.6-10 = 169.6.
			blankRate=_bigBlankWidth+index0*_blankWidth;
			segRate=0;
			// At the first segment of a later group, the button moves back half a gap so it is
			// centred on the gap.
			if(index1==0&&index0!=0){
				segRate=-1*_blankWidth/2;
			}
		
			int rest=0;

			for(int i=0;i<index0;i++){
				ArrayList<PlanSportProgressSegment> aPlanSportProgressSegmentList=
						aPlanSportProgressModel.getaPlanSportProgressSegmentListList().get(i);
				rest=rest+aPlanSportProgressSegmentList.size();			
			}
			segRate=segRate+(rest+index1)*segmentWidth;
			result=blankRate+segRate-(float)PWidth/2;

		}

		return result;
 }
 
 
 /**
  * These indices feed only getPauseButtonX; onDraw does not read them.
  */
 public void setindex0(int index0){
	 this.index0=index0;
 }

 public void setindex1(int index1){
	 this.index1=index1;
 }
 public void setindex2(int index2){
	 this.index2=index2;
 }
 
 /**
  * Moves to segment 0 of the following group, with no redraw or range check against groupNum.
  */
 public  void nextaction(){
	 this.index1=0;
	 this.index0=this.index0+1;
 }

	
}
