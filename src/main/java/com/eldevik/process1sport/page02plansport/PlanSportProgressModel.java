/*
 * Wraps a list of groups, each a list of progress segments, and caches two counts when
 * constructed: the number of groups and the total number of segments across all groups. Both stay
 * 0 when the list is null or empty, which isValid reports. Later changes to the lists do not
 * update the cached counts.
 */
package com.eldevik.process1sport.page02plansport;

import java.util.ArrayList;

public class PlanSportProgressModel {

	private int groupNum;
	private int segmentNum;
	private ArrayList<ArrayList<PlanSportProgressSegment>> aPlanSportProgressSegmentListList;
	
	public PlanSportProgressModel(ArrayList<ArrayList<PlanSportProgressSegment>> PlanSportProgressSegmentListList){
		aPlanSportProgressSegmentListList=PlanSportProgressSegmentListList;
		groupNum=0;
		segmentNum=0;
		if(isValid()){
			groupNum=analyseGroupNum();
			segmentNum=analyseSegmentNum();
		}
	}
	
	public ArrayList<ArrayList<PlanSportProgressSegment>> getaPlanSportProgressSegmentListList(){
		return aPlanSportProgressSegmentListList;
	}

	public int getGroupNum(){
		return groupNum;
	}
	public int getSegmentNum(){
		return segmentNum;
	}
	
	
	public boolean isValid(){
		if(aPlanSportProgressSegmentListList==null||aPlanSportProgressSegmentListList.size()==0){
			return false;
		}
		return true;	
	}	


	
	
	private int analyseGroupNum(){
		return aPlanSportProgressSegmentListList.size();	
	}
	

	private int analyseSegmentNum(){
		int segmentNum=0;
		for(ArrayList<PlanSportProgressSegment> aPlanSportProgressSegmentList : aPlanSportProgressSegmentListList ){
			// Example: groups of 3, 4 and 2 segments give 9.
			segmentNum=segmentNum+aPlanSportProgressSegmentList.size();
		}
		
		return segmentNum;
		
	}
	
}
