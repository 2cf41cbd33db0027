/*
 * Builds the start screen's summary of the current course from a cursor kept in the "CursorPref"
 * shared preferences and from the plan data for the cursor's plan id. The constructor does all the
 * work. It picks the day index from the cursor time and makes sure the locally stored Plan matches
 * that id, replacing it otherwise. It resets the cursor when the day index runs past the plan's
 * packages, then fills in the plan name, the "progress/count天" text, the date label, calories and
 * time. The getters expose these results; the setters only overwrite fields and recompute nothing.
 */
package com.eldevik.process1sport.page00start;

import android.content.Context;
import android.content.SharedPreferences;

import com.eldevik.jsonData.PlanData;
import com.eldevik.jsonData.PlanMo;
import com.eldevik.jsonData.PlanPackageMo;
import com.eldevik.utils.AWDateUtils;
import com.eldevik.wecoachData.EditCursor;
import com.eldevik.wecoachData.Plan;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/*
 * 根据游标和课程数据生成开始页面显示的课程信息
 * */
public class StartActivityModel {

    /**
     * Starts true and is cleared only when the package list is null or empty; in that case the
     * constructor returns early, and planPackage, planDate, cal and time keep their defaults.
     */
    private boolean isValid=true;
    private String planname = "";
    private String planinfo = "";

    private String planMonth = "";
    private String planDay = "";

    public boolean isValidate(){
    	return this.isValid;
    	}
    
	/*
	 * 一个plan代表是一个课程
	 */
    
    public Plan curPlan;
    public PlanMo planMo;
    public PlanPackageMo planPackage;
    /**
     * Action index within today's package to resume from; it stays 0 when the cursor time is 0 or
     * the day has moved on.
     */
    private int aPlanPackageActionOrder; 
    
    @Override
	public String toString() {
		return "StartActivityModel [aPlanPackage=" + planPackage
				+ ", aPlanPackageActionOrder=" + aPlanPackageActionOrder
				+ ", planname=" + planname + ", planDay=" + planDay
				+ ", planMonth=" + planMonth + ", planinfo=" + planinfo + "]";
	}

	public StartActivityModel(Context aContext) {

		SharedPreferences sharePrefCursor = aContext.getSharedPreferences("CursorPref", Context.MODE_PRIVATE);
		EditCursor aEditCursor=new EditCursor(sharePrefCursor);
		// The plan id selects which plan data set is loaded below; st is the cursor time in
		// seconds since the epoch, with 0 meaning no session has been stored yet.
		int i=aEditCursor.getCursorPlanId();
		int st=aEditCursor.getCursorTime();
		// For st 0 this compares the epoch day with today and gives false, so the st==0 branch
		// must be tested first.
		boolean todayornot=isTimeToday(st);
		int aPlanPackageOrder=0;
		
		/* 根据游标时间确定当前课程的天序号：
		 * 1.游标时间为0，从第一天开始
		 * 2.游标时间是今天，继续当前天及其动作序号
		 * 3.否则进入下一天，动作序号从0开始 */
		if(st==0){ 	aPlanPackageOrder=0;	
    	}else if(todayornot){
    		aPlanPackageOrder=aEditCursor.getCursorPlanPackageOrder();
    		aPlanPackageActionOrder=aEditCursor.getCursorPlanPackageActionOrder();
    	}else {
    		// Example: a cursor at day 2 stored yesterday gives day 3 today, starting from action
    		// 0.
    		aPlanPackageOrder=aEditCursor.getCursorPlanPackageOrder()+1;
    		aPlanPackageActionOrder=0;
    	}
		
		
		// If no plan is stored locally, the plan built from planMo is saved in its place.
		curPlan=Plan.selectPlan(); //从本地数据库中取值
    	planMo=PlanData.getDataModel(i).Plan;
		
   		/*首先检查Plan 是否为空*/
    	if(curPlan==null) {
    		curPlan=planMo.getPlan();     		
    		curPlan.save(); 			
    	}else{
    		// A stored plan with a different id is replaced; its dependent rows are deleted before
    		// the new plan is saved.
    		if(curPlan.getPlanId()!=i){
    				curPlan.DeleteAsForeignKey(); //删除以Plan为外键的数据库表数据		
    				planMo=PlanData.getDataModel(i).Plan;
    				curPlan=planMo.getPlan(); 	
    				curPlan.save(); 
    			}
        	}
    	
    	List<PlanPackageMo> listPlanPackageMo=planMo.PlanPackage;
    	
    	
    	/*POrder必须小于planpackage的Size()，否则重置游标*/
    	if(listPlanPackageMo!=null&&aPlanPackageOrder<listPlanPackageMo.size()){
    		}else{
    		aPlanPackageOrder=0;
    		st=0;
    		aEditCursor.setCursorPlanPackageOrder(0);
    		aEditCursor.setCursorTime(0);
    		aEditCursor.store(sharePrefCursor);
    		}
     		
    	
    	if(listPlanPackageMo==null||listPlanPackageMo.size()==0){
    		isValid=false;
    	}
    	
    	this.planname=curPlan.getPlanName();

    	this.count=listPlanPackageMo==null?0:listPlanPackageMo.size();
    	
    	// Progress reads the stored cursor day again, not the advanced index, so it counts the
    	// days already reached. Example: stored day 2 of 7 packages gives "3/7天"; the cap keeps it
    	// at or below count.
    	if(st==0){
    		this.progress=0;
    	}else{
    	   	this.progress=aEditCursor.getCursorPlanPackageOrder()+1;
        	this.progress=Math.min(progress, count);
    	}
    	

    	this.planinfo=progress+"/"+count+"天";

    	// Returning here keeps the empty-list case from indexing the list below.
    	if(!isValid){
    		return;
    	}

		// aPlanPackageOrder is in range here because the reset above forces it to 0 when it is
		// not.
		planPackage = listPlanPackageMo.get(aPlanPackageOrder);  //今天的课程和课程动作

    	// lastdays is the gap between this package's planPackageIndex and the next one's, and only
    	// when pp>0 and a next package exists. Example: indices 3 and 5 give 2.
    	int lastdays=0;
		int pp=planPackage.planPackageIndex;
    	if(pp>0&&aPlanPackageOrder<(count-1)){
    		PlanPackageMo mmnext=listPlanPackageMo.get(aPlanPackageOrder+1);
    		lastdays=mmnext.planPackageIndex-pp;
    	}

    	
    	// Session today with no gap gives "今天". Session today with a gap gives the cursor date
    	// plus lastdays. Any other case gives the current date plus lastdays, formatted as month
    	// and day.
    	if(todayornot){
    		if(lastdays==0) {
    			planDate="今天";
    		}else{
    			Calendar c1 = Calendar.getInstance();
    			if(st>0){
    				// Multiplying by 1000L widens to long first, so the millisecond value does not
    				// overflow int.
    				Date mdate  =new Date(st*1000L); 
    				c1.setTimeInMillis(mdate.getTime()); 
    				}
				c1.add(Calendar.DATE, lastdays);
    			Date mmm=c1.getTime();
     			planDate=AWDateUtils.tranDate2MonthDayStr(mmm);
    			}
    		}else{
        		Calendar c2= Calendar.getInstance();
        		c2.add(Calendar.DATE, lastdays);
        		Date mmm=c2.getTime();
        		planDate=AWDateUtils.tranDate2MonthDayStr(mmm);
    		}
    	
    	
    	cal=planPackage.planPackageHeat;
    	time=planPackage.planPackageTime;
    	
	}
 
	
	/*
	 * 传入时间（秒），判断是否为今天
	 * */
	 private boolean isTimeToday(int i){
		    
	    	// Same day means equal year, month and day of month, both read in the default calendar
	    	// and time zone.
	    	Date mdate  =new Date(i*1000L); 
	    	Calendar c1= Calendar.getInstance();
			c1.setTime(mdate);
			
			Calendar c= Calendar.getInstance();
			Date date  =new Date();
			c.setTime(date);

			boolean result=false;
			if(c1.get(Calendar.YEAR)==c.get(Calendar.YEAR)
					&& c1.get(Calendar.MONTH)==c.get(Calendar.MONTH)
						&&c1.get(Calendar.DATE)==c.get(Calendar.DATE)
					    ){
				result=true;}

			return result;

	 }
	 public String getPlanDate(){
		 return planDate;
		 
	 }
	 
	 
	 private String planDate;
	 private int cal,time;

	 /*
	  * 传入时间，与当前时间比较  0是今天，1是明天  2是其他日期
	  * */
	 private int analyseTimeLevel(int st){
		 Date mdate  =new Date(st*1000L); 
		 Calendar c1= Calendar.getInstance();
		 c1.setTime(mdate);
	     Calendar c2= Calendar.getInstance();
	     Date mm2=new Date();
	     c2.setTime(mm2);
	     int result;
	     if(c1.get(Calendar.YEAR)==c2.get(Calendar.YEAR)
	    		 && c1.get(Calendar.MONTH)==c2.get(Calendar.MONTH)
	    		 &&c1.get(Calendar.DATE)==c2.get(Calendar.DATE)){
	    	 result=0;
	     }else if(c1.get(Calendar.YEAR)==c2.get(Calendar.YEAR)
	    		 && c1.get(Calendar.MONTH)==c2.get(Calendar.MONTH)
	    		 &&c1.get(Calendar.DATE)==c2.get(Calendar.DATE)+1){
	    	 result=1;
	     }else{
	    	 result=2;
	     }
	     return result;
	 }
	 

	 
	public PlanPackageMo getaPlanPackage() {
		return planPackage;
	}
	public void setaPlanPackage(PlanPackageMo aPlanPackage) {
		this.planPackage = aPlanPackage;
	}
	public int getaPlanPackageActionOrder() {
		return aPlanPackageActionOrder;
	}
	public void setaPlanPackageActionOrder(int aPlanPackageActionOrder) {
		this.aPlanPackageActionOrder = aPlanPackageActionOrder;
	}
	
	public String getPlanname() {
		return planname;
	}
	public void setPlanname(String planname) {
		this.planname = planname;
	}
	public String getPlanDay() {
		return planDay;
	}
	public void setPlanDay(String planDay) {
		this.planDay = planDay;
	}
	public String getPlanMonth() {
		return planMonth;
	}
	public void setPlanMonth(String planMonth) {
		this.planMonth = planMonth;
	}
	public String getPlaninfo() {
		return planinfo;
	}
	public void setPlaninfo(String planinfo) {
		this.planinfo = planinfo;
	}

	
	public int getCal() {
		return cal;
	}
	public void setCal(int cal) {
		this.cal = cal;
	}
	public int getTime() {
		return time;
	}
	public void setTime(int time) {
		this.time = time;
	}



	private int count;
	private int progress;



	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public int getProgress() {
		return progress;
	}
	public void setProgress(int progress) {
		this.progress = progress;
	}
	
	/**
	 * Returns the stored plan's text when one is loaded, otherwise today's package text.
	 */
	public String getCurrentPlanText(){
		return curPlan!=null?curPlan.getPlanText():planPackage.planPackageText;
	}
	
	
}
