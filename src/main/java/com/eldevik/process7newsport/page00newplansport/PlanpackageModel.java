/*
 * Tracks a user's progress through a workout plan package, made of actions that each hold ordered
 * groups, and turns each finished group into stored records. actionOrder and groupOrder point at
 * the current group and currentNum counts its reps, while reported error ids collect per group;
 * the Algorithm is pointed at the current action whenever a new group starts. When a group ends,
 * updateActionInfo works out heat and elapsed seconds, Updata writes a summary record and a
 * detailed record and picks the main errors, and carryBit then moves the position on. The whole
 * state, including both records and the plan, travels through a Parcel in a fixed field order.
 */
package com.eldevik.process7newsport.page00newplansport;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.eldevik.algorithm.Algorithm;
import com.eldevik.jsonData.PlanPackageActionGroupMo;
import com.eldevik.jsonData.PlanPackageActionMo;
import com.eldevik.jsonData.PlanPackageMo;
import com.eldevik.process1sport.page02plansport.PlanSportProgressSegment;
import com.eldevik.wecoachData.Action;
import com.eldevik.wecoachData.ActionError;
import com.eldevik.wecoachData.EditUserinfo;
import com.eldevik.wecoachData.RecordPackage;
import com.eldevik.wecoachData.RecordPackageActionGroupOss;
import com.eldevik.wecoachData.RecordPackageActionOss;
import com.eldevik.wecoachData.RecordPackageOss;
import com.eldevik.wecoachSDK.Storage;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlanpackageModel implements Parcelable {
    /**
     * Built with one entry per plan action, in plan order, so actionOrder indexes both this list
     * and planPackageMo.PlanPackageAction.
     */
    private List<ActionModel> aActionModelList;
    /**
     * Index of the current action; a value equal to or past the list size means the whole plan is
     * done.
     */
    private int actionOrder;
    /**
     * Index of the group inside the current action; carryBit wraps it back to 0 when it moves to
     * the next action.
     */
    private int groupOrder;
    /**
     * Reps done in the current group, reset to 0 whenever a new group or action starts.
     */
    private int currentNum;
    /**
     * Error ids reported during the current group; a fresh list starts with each group, and its
     * contents are copied into totalErrorArray when the group ends.
     */
    private List<Integer> aactionErrorArray;
    /**
     * Text of up to two most frequent errors of the last finished group, joined by a newline.
     */
    private String mainError="";
    private int totalSportNum=0;
    private int totalPlanNum=0;
    private int totalGroup=0;
    private int totalDoGroup=0;
    private int totalHeat=0;
    private int totalSecond=0;
    /**
     * Seconds spent on the last finished group, measured from lastTimeStamp.
     */
    private int countSecond=0;
    /**
     * Heat of the last finished group only; totalHeat holds the running sum.
     */
    private int dynamicHeat=0;
    /**
     * Unix time in whole seconds at which timing of the current group started.
     */
    private int lastTimeStamp;
    private List<Integer> totalErrorArray;
    private RecordPackage aRecordPackage;
    private RecordPackageOss aRecordPackageOss;
    /**
     * 0 until the first finished group creates and inserts the records; afterwards each group adds
     * onto them.
     */
    private int isInsertRecordPackage=0;
    /**
     * Rep quality counts set from outside through their setters; the detailed record's perfect and
     * error ratios divide by their sum.
     */
    private int goodAction;
    private int normalAction;
    private int badAction;
    public  PlanPackageMo planPackageMo ;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other would load values into the wrong fields.
     */
    public PlanpackageModel(Parcel in) {
        currentNum = in.readInt();
        countSecond=in.readInt();
        aactionErrorArray=in.readArrayList(Integer.class.getClassLoader());
        totalSportNum=in.readInt();
        totalPlanNum=in.readInt();
        totalGroup=in.readInt();
        totalDoGroup=in.readInt();
        totalHeat=in.readInt();
        totalSecond=in.readInt();
        totalErrorArray=in.readArrayList(Integer.class.getClassLoader());
        dynamicHeat=in.readInt();
        goodAction=in.readInt();
        normalAction=in.readInt();
        badAction=in.readInt();
        lastTimeStamp=in.readInt();
        aRecordPackage=in.readParcelable(RecordPackage.class.getClassLoader());
        actionOrder=in.readInt();
        groupOrder=in.readInt();
        isInsertRecordPackage=in.readInt();
        aRecordPackageOss=in.readParcelable(RecordPackageOss.class.getClassLoader());
        planPackageMo=(PlanPackageMo) in.readSerializable();
        // The action list is rebuilt from the package, as the other constructor builds it.
        aActionModelList =new ArrayList<>();
        for(PlanPackageActionMo aPlanPackageActionMo : planPackageMo.PlanPackageAction)
        {
            aActionModelList.add(new ActionModel(aPlanPackageActionMo));
        }
    }

    public static final Parcelable.Creator<PlanpackageModel> CREATOR = new Creator<PlanpackageModel>() {
        @Override
        public PlanpackageModel createFromParcel(Parcel in) {
            return new PlanpackageModel(in);
        }

        @Override
        public PlanpackageModel[] newArray(int size) {
            return new PlanpackageModel[size];
        }
    };

    /**
     * Starts at action ActionOrder, group 0, with timing from now. The package needs at least one
     * action, since getCurrentAction reads from the list even when the index is past its end.
     */
    public PlanpackageModel(PlanPackageMo planPackageMo,int ActionOrder)
    {
        Date aDate =new Date();
        // Seconds since the epoch, narrowed to int like every timestamp in this class.
        int TimeStamp = (int)(aDate.getTime()/1000);
        lastTimeStamp=TimeStamp;
        actionOrder=ActionOrder;
        groupOrder=0;
        currentNum=0;
        this.planPackageMo=planPackageMo;
        List<PlanPackageActionMo> PlanPackageAactionList =this.planPackageMo.PlanPackageAction;
        aActionModelList =new ArrayList<>();
        for(int i=0; i<PlanPackageAactionList.size(); i++)
        {
            aActionModelList.add(new ActionModel(PlanPackageAactionList.get(i)));
        }
        aactionErrorArray=new ArrayList<>();
        totalErrorArray=new ArrayList<>();
        // Points the rep counting algorithm at the action the plan starts on.
        Algorithm.setAlgorithm(getCurrentAction().getActionId());
    }

    /**
     * With true, skips the rest of the current action; either way, if actions remain, it starts a
     * fresh group with no reps or errors and switches the algorithm to the action now current.
     */
    public void changeActionInfoWhenNext(boolean isNeedToNext)
    {
        if(isNeedToNext)
        {nextAction();}
        if(!isAllActionFinish()) {
            currentNum = 0;
            aactionErrorArray = new ArrayList<>();
            Algorithm.setAlgorithm(getCurrentAction().getActionId());
        }
    }

    /**
     * Closes the current group: adds its numbers to the totals, stores it through Updata, then
     * moves the position with carryBit and prepares the next group unless the plan is done. Updata
     * must run before carryBit, because the records read currentNum and the group and action
     * orders of the group just finished.
     */
    public void updateActionInfo(Context context)
    {
        Date aDate =new Date();
        int TimeStamp = (int)(aDate.getTime()/1000);
        // Versions 3 and 4 add nothing to the done and planned rep totals.
        if(getCurrentAction().getActionVersion() !=3&& getCurrentAction().getActionVersion()!=4)
        {
        totalSportNum=totalSportNum+currentNum;
        totalPlanNum=totalPlanNum+getCurrentActionGroup().planPackageActionGroupNum;
        }
        EditUserinfo aEditUserInfo= Storage.getUserinfo();
        int weight= aEditUserInfo.getWeight();
        // Heat uses a fixed dumbbell weight of 10 and the user's weight; versions outside 1 to 5
        // give 0. For example, version 2 with weight 60, 12 reps and ratio 0.05 gives
        // (60+10)*12*0.05 = 42.
        int dumbbellweight=10;
        int dynamicHeat = 0;
        if(getCurrentAction().getActionVersion()==1) {
            dynamicHeat = (int)(currentNum*dumbbellweight* getCurrentAction().getActionHeatratio());

        } else if(getCurrentAction().getActionVersion()==2) {
            dynamicHeat = (int)((weight + dumbbellweight)*currentNum* getCurrentAction().getActionHeatratio());


        } else if(getCurrentAction().getActionVersion()==3|| getCurrentAction().getActionVersion()==4
                ||getCurrentAction().getActionVersion()==5){
            dynamicHeat = (int)(currentNum*weight* getCurrentAction().getActionHeatratio());
        }
        // Elapsed seconds for this group, counted from the previous group's end or from
        // construction.
        countSecond=TimeStamp-(lastTimeStamp);
        this.dynamicHeat=dynamicHeat;
        totalHeat=totalHeat+dynamicHeat;
        totalDoGroup=totalDoGroup+1;
        totalSecond=totalSecond+countSecond;
        totalErrorArray.addAll(aactionErrorArray);
        // Timing of the next group starts at this moment.
        lastTimeStamp=TimeStamp;

        Updata();
        carryBit();
        if(!isAllActionFinish()) {
            currentNum = 0;
            countSecond = TimeStamp;
            aactionErrorArray = new ArrayList<>();
            Algorithm.setAlgorithm(getCurrentAction().getActionId());
        }
    }

    private int getNowTimeStamp(){
        return (int)(System.currentTimeMillis()/1000);
    }
    /**
     * Stores the finished group in two records: the detailed Oss record, saved with store on every
     * call, and the summary RecordPackage, inserted on the first group and updated after that.
     * Both add up duration, heat and achievement. It ends by working out mainError from this
     * group's errors.
     */
    public void Updata()
    {
        updateRecordPackageOss();
        aRecordPackageOss.store();

        if(isInsertRecordPackage==0) {
            aRecordPackage = new RecordPackage();
            // The record's id and time are the time its detail file is named by.
            int recordPackageId = aRecordPackageOss.getRecordPackageTime();
            int recordPackageType;
            // Plan types 0 and 1 map to record type 1, and every larger type to 2.
            if(planPackageMo.planPackageType <=1){
                recordPackageType = 1;
            }else {
                recordPackageType = 2;
            }
            String recordPackageName  = planPackageMo.planPackageName;
            int recordPackageTime = aRecordPackageOss.getRecordPackageTime();
            // The first record's duration and heat are this group's alone.
            int recordPackageDuration = countSecond;
            int recordPackageHeat = dynamicHeat;
            // Each group is worth 100/wholeGroupNum percent, scaled by the share of its planned
            // reps that were done. With 6 groups in the plan and 9 of 12 reps done: (100/6)*(9/12)
            // = 12.5.
            float recordPackageAchieveration = (100.0f/getWholeGroupNum())*((float)currentNum/getCurrentActionGroup().planPackageActionGroupNum);
            int recordPackageIsupload = 0;
            int recordPackageIsossupload = 0;


            aRecordPackage.setRecordPackageId(recordPackageId);
            aRecordPackage.setRecordPackageType(recordPackageType );
            aRecordPackage.setRecordPackageName(recordPackageName );
            aRecordPackage.setRecordPackageTime(recordPackageTime);
            aRecordPackage.setRecordPackageDuration(recordPackageDuration);
            aRecordPackage.setRecordPackageHeat(recordPackageHeat);
            aRecordPackage.setRecordPackageAchieveration(recordPackageAchieveration);
            aRecordPackage.setRecordPackageIsupload(recordPackageIsupload);
            aRecordPackage.setRecordPackageIsossupload(recordPackageIsossupload);


            aRecordPackage.insert();
            isInsertRecordPackage=1;
        }else
        {
            // Later groups add their seconds, heat and share of achievement onto the stored
            // totals.
            aRecordPackage.setRecordPackageDuration( aRecordPackage.getRecordPackageDuration()+countSecond);
            aRecordPackage.setRecordPackageHeat(aRecordPackage.getRecordPackageHeat()+dynamicHeat);
            aRecordPackage.setRecordPackageAchieveration(aRecordPackage.getRecordPackageAchieveration()+(100.0f/getWholeGroupNum())*((float)currentNum/getCurrentActionGroup().planPackageActionGroupNum));
            // Set back to 0 so the changed record again counts as not uploaded.
            aRecordPackage.setRecordPackageIsupload(0);
            aRecordPackage.setRecordPackageIsossupload(0);

            aRecordPackage.update();
        }
        // Runs last; it only rewrites mainError and leaves both records as they are.
        UpdataToRecordPackageActionGroupError();

    }

    /**
     * Builds the Oss record on the first group or adds onto it, then appends or updates the entry
     * for the current action in its action list.
     */
    private void updateRecordPackageOss() {


        if(isInsertRecordPackage==0) {
            aRecordPackageOss = new RecordPackageOss();

            aRecordPackageOss.setRecordPackageTime(getNowTimeStamp());

            if(planPackageMo.planPackageType <=1){
                aRecordPackageOss.setRecordPackageType(1);
            }else {
                aRecordPackageOss.setRecordPackageType(2);
            }


            aRecordPackageOss.setRecordPackageName(planPackageMo.planPackageName);
            aRecordPackageOss.setRecordPackageTarget(planPackageMo.planPackageTarget);
            aRecordPackageOss.setRecordPackageFocus(planPackageMo.planPackageFocus);
            aRecordPackageOss.setRecordPackageOrder(planPackageMo.planPackageOrder);
            // On the first call totalSecond holds only this group's seconds, since
            // updateActionInfo added them just before.
            aRecordPackageOss.setRecordPackageDuration(totalSecond);
            aRecordPackageOss.setRecordPackageHeat(dynamicHeat);
            aRecordPackageOss.setRecordPackageAchieveratio((100.0f/getWholeGroupNum())*((float)currentNum/getCurrentActionGroup().planPackageActionGroupNum));
            // Float division by the sum of the three counts; when all three are 0 both ratios come
            // out NaN.
            aRecordPackageOss.setRecordPackagePerfectratio((float)goodAction/(goodAction+normalAction+badAction));
            aRecordPackageOss.setRecordPackageErrorratio((float) badAction/(goodAction+normalAction+badAction));

            aRecordPackageOss.RecordPackageActionOssList=new ArrayList<>();
        }else
        {
            aRecordPackageOss.setRecordPackageDuration( aRecordPackageOss.getRecordPackageDuration()+countSecond);
            aRecordPackageOss.setRecordPackageHeat(aRecordPackageOss.getRecordPackageHeat()+dynamicHeat);
            aRecordPackageOss.setRecordPackageAchieveratio(aRecordPackageOss.getRecordPackageAchieveratio()+(100.0f/getWholeGroupNum())*((float)currentNum/getCurrentActionGroup().planPackageActionGroupNum));
            aRecordPackageOss.setRecordPackagePerfectratio((float)goodAction/(goodAction+normalAction+badAction));
            aRecordPackageOss.setRecordPackageErrorratio((float) badAction/(goodAction+normalAction+badAction));

        }

        // Group 0 means a new action, so a new entry is appended; a later group updates the last
        // entry, which belongs to the current action because entries are appended in action order.
        if(groupOrder==0)
        {
            RecordPackageActionOss aRecordPackageActionOss = new RecordPackageActionOss();
            aRecordPackageOss.RecordPackageActionOssList.add(updateRecordPackageActionOss(aRecordPackageActionOss));
        }else
        {
            // The last entry is taken out and the updated one appended, so it stays in the last
            // slot; nothing happens if the list is empty.
            int actionListOrder = aRecordPackageOss.RecordPackageActionOssList.size()-1;
            if(actionListOrder>=0)
            {
                RecordPackageActionOss aRecordPackageActionOss=aRecordPackageOss.RecordPackageActionOssList.get(actionListOrder);
                aRecordPackageOss.RecordPackageActionOssList.remove(actionListOrder);
                aRecordPackageOss.RecordPackageActionOssList.add(updateRecordPackageActionOss(aRecordPackageActionOss));
            }
        }


    }

    /**
     * Group 0 starts the action's group list; each later group is added to it.
     */
    private RecordPackageActionOss updateRecordPackageActionOss( RecordPackageActionOss aRecordPackageActionOss) {

        // On the first group the entry takes this group's numbers and starts its group list; later
        // groups add onto those numbers and append one more group.
        if(groupOrder == 0) {
            aRecordPackageActionOss.setActionDuration(countSecond);
            aRecordPackageActionOss.setActionHeat(dynamicHeat);
            aRecordPackageActionOss.setActionNum(currentNum);
            aRecordPackageActionOss.setActionId(getCurrentAction().getActionId());
            aRecordPackageActionOss.setActionOrder(actionOrder);

            aRecordPackageActionOss.RecordPackageActionGroupOssList = new ArrayList<>();

            aRecordPackageActionOss.RecordPackageActionGroupOssList.add(updateRecordPackageActionGroupOss());
        }else {
            aRecordPackageActionOss.setActionDuration(aRecordPackageActionOss.getActionDuration()+countSecond);
            aRecordPackageActionOss.setActionHeat(aRecordPackageActionOss.getActionHeat()+dynamicHeat);
            aRecordPackageActionOss.setActionNum(aRecordPackageActionOss.getActionNum()+currentNum);
            aRecordPackageActionOss.setActionOrder(actionOrder);

            aRecordPackageActionOss.RecordPackageActionGroupOssList.add(updateRecordPackageActionGroupOss());
                }

        return  aRecordPackageActionOss;
    }

    /**
     * A group entry holds its order within the action and its rep count; heart rates are attached
     * later by setHeartRateIntoOss.
     */
    private RecordPackageActionGroupOss updateRecordPackageActionGroupOss(){
        RecordPackageActionGroupOss aRecordPackageActionGroupOss = new RecordPackageActionGroupOss();
        aRecordPackageActionGroupOss.setGroupOrder(groupOrder);
        aRecordPackageActionGroupOss.setGroupNum(currentNum);

        return aRecordPackageActionGroupOss;
    }
    /**
     * Attaches the heart rates to the last group of the last action in the Oss record and stores
     * the record again. It needs a group already recorded through updateActionInfo, since
     * aRecordPackageOss is null before that.
     */
    public void setHeartRateIntoOss(ArrayList<Float> heartRate) {
        int actionOssListLength = aRecordPackageOss.getRecordPackageActionOssList().size();
        if (actionOssListLength > 0) {
            RecordPackageActionOss aRecordPackageActionOss =
                    aRecordPackageOss.getRecordPackageActionOssList().get(actionOssListLength - 1);
            int actionGroupOssListLength =
                    aRecordPackageActionOss.RecordPackageActionGroupOssList.size();
            if (actionGroupOssListLength > 0) {
                RecordPackageActionGroupOss aRecordPackageActionGroupOss =
                        aRecordPackageActionOss.RecordPackageActionGroupOssList.get(actionGroupOssListLength - 1);
                aRecordPackageActionGroupOss.setHeartRates(heartRate);
                // The set calls write the same objects back into their own slots.
                aRecordPackageActionOss.RecordPackageActionGroupOssList.set(actionGroupOssListLength - 1, aRecordPackageActionGroupOss);
            }
            aRecordPackageOss.getRecordPackageActionOssList().set(actionOssListLength - 1, aRecordPackageActionOss);
        }
        aRecordPackageOss.store();
    }

    /**
     * Counts how often each error id occurred in the group and turns the two most frequent into
     * mainError text.
     */
    @SuppressLint("UseSparseArrays")
    private void UpdataToRecordPackageActionGroupError(){


        // Maps each error id to its count within this group.
        Map<Integer,Integer> ErrorMap=new HashMap<>();
        for(int i=0;i<aactionErrorArray.size();i++){
            if(ErrorMap.containsKey(aactionErrorArray.get(i)))
            {
                int value=ErrorMap.get(aactionErrorArray.get(i));
                ErrorMap.put(aactionErrorArray.get(i),value+1);
            }else {
                ErrorMap.put(aactionErrorArray.get(i),1);
            }
        }
        // Track the two most frequent error ids
        int Main1=0;
        int num1=0;
        int Main2=0;
        int num2=0;
        // One pass keeps the top two: a new highest count pushes the old top into second place.
        // For errors [5,5,7,5,9,7] the counts are 5:3, 7:2, 9:1, giving Main1 5 and Main2 7;
        // between equal counts the map's iteration order decides.
        for(Map.Entry<Integer,Integer> entry:ErrorMap.entrySet()) {
            if(ErrorMap.get(entry.getKey())>num1) {
                Main2=Main1;
                num2=num1;
                Main1 = entry.getKey();
                num1=ErrorMap.get(entry.getKey());
            }
            else if(ErrorMap.get(entry.getKey())>num2){
                Main2=entry.getKey();
                num2=ErrorMap.get(entry.getKey());
            }
        }
        mainError="";
        // Versions 3 and 4 get the same fixed praise text, whatever errors were reported.
        if(getCurrentAction().getActionVersion()==3|| getCurrentAction().getActionVersion()==4)
        {
            mainError="做得不错";
        }else {

            // Id 0 means no error here, since both ids start at 0; an id with no stored
            // ActionError leaves the text empty.
            if (Main1 != 0) {
                ActionError ActionErrorofmain1 = ActionError.selectByActionErrorId(Main1);
                if(ActionErrorofmain1!=null) {
                    mainError = mainError + ActionErrorofmain1.getActionErrorName();
                }else {
                    mainError = "";
                }
            }
            // The second error goes on its own line when the first one produced text.
            if (Main2 != 0 && Main1 != Main2) {
                ActionError ActionErrorofmain2 = ActionError.selectByActionErrorId(Main2);
                if(ActionErrorofmain2!=null) {
                    if(mainError=="")
                    {
                        mainError = mainError + ActionErrorofmain2.getActionErrorName();
                    }else {
                        mainError = mainError + "\n" + ActionErrorofmain2.getActionErrorName();
                    }
                }else {
                    mainError = "" + mainError;
                }
            }
        }

    }
    /**
     * Sums the groups of all actions; with three actions of 2, 3 and 1 groups it returns 6.
     */
    private int getWholeGroupNum(){
        int num = 0;
        for(int i = 0; i<aActionModelList.size(); i++){
            num = num + aActionModelList.get(i).getaACtionGroupList().size();
        }
        return num;
    }
    /**
     * Moves to the next group, or to group 0 of the next action after the last group. With 3
     * groups and groupOrder 2, groupOrder becomes 3, which reaches the size, so actionOrder goes
     * up and groupOrder returns to 0. It needs actionOrder in range, since it reads that action's
     * group list.
     */
    public void carryBit()
    {
        currentNum=0;
        groupOrder=groupOrder+1;
        if(groupOrder>=getActionModelByOrder(actionOrder).getaACtionGroupList().size())
        {
            actionOrder++;
            groupOrder=0;
        }
    }
    /**
     * Skips any remaining groups of the current action; it leaves the algorithm and error list
     * alone, which changeActionInfoWhenNext resets.
     */
    public void nextAction(){
        currentNum=0;
        groupOrder=0;
        actionOrder++;
    }
    public ActionModel getActionModelByOrder(int order)
    {
        return aActionModelList.get(order);
    }
    /**
     * True once actionOrder has passed the last action; after that the getters that index the list
     * by actionOrder throw.
     */
    public boolean isAllActionFinish()
    {
        return actionOrder>=aActionModelList.size();
    }
    /**
     * Builds one list per action with one segment per group, each made from the group's planned
     * rep count and 0; it reads only the plan, not the current progress.
     */
    public  ArrayList<ArrayList<PlanSportProgressSegment>> getProgressSegmentListList(){
        ArrayList<ArrayList<PlanSportProgressSegment>> aPlanSportProgressSegmentListList=new ArrayList<>();
        List<PlanPackageActionMo> aPlanPackageActionList=planPackageMo.PlanPackageAction;

        for(int num1=0;num1<aPlanPackageActionList.size();num1++)
        {
            PlanPackageActionMo aPlanPackageAction= aPlanPackageActionList.get(num1);
            List<PlanPackageActionGroupMo> aPlanPackageActionGroupList=aPlanPackageAction.PlanPackageActionGroup;
            ArrayList<PlanSportProgressSegment> aPlanSportProgressSegmentList = new ArrayList<>();
            for(int num2=0;num2<aPlanPackageActionGroupList.size();num2++)
            {
                PlanSportProgressSegment aPlanSportProgressSegment=new PlanSportProgressSegment(aPlanPackageActionGroupList.get(num2).planPackageActionGroupNum,0);
                aPlanSportProgressSegmentList.add(aPlanSportProgressSegment);
            }
            aPlanSportProgressSegmentListList.add(aPlanSportProgressSegmentList);
        }
        return aPlanSportProgressSegmentListList;
    }
    public int getActionGroupNum(){
        return aActionModelList.get(actionOrder).getaACtionGroupList().size();
    }
    /**
     * The group at the current position; valid only while actions remain.
     */
    public PlanPackageActionGroupMo getCurrentActionGroup()
    {
        return aActionModelList.get(actionOrder).getPlanPackageActionGroupByOrder(groupOrder);
    }
    public ActionModel getCurrentActionModel()
    {
        return aActionModelList.get(actionOrder);
    }
    /**
     * Only moves the action index; groupOrder and currentNum keep their values.
     */
    public  void setToNextAction()
    {
        actionOrder++;
    }
    public int getActionOrder() {
        return actionOrder;
    }

    public void setActionOrder(int actionOrder) {
        this.actionOrder = actionOrder;
    }

    public int getGroupOrder() {
        return groupOrder;
    }

    public void setGroupOrder(int groupOrder) {
        this.groupOrder = groupOrder;
    }

    public List<ActionModel> getaActionModelList() {
        return aActionModelList;
    }

    public void setaActionModelList(List<ActionModel> aActionModelList) {
        this.aActionModelList = aActionModelList;
    }
    /**
     * Once the plan is done it returns the last action instead of reading past the list, so
     * callers still get an action.
     */
    public Action getCurrentAction()
    {
        return isAllActionFinish()?aActionModelList.get(aActionModelList.size()-1).getaAction():aActionModelList.get(actionOrder).getaAction();
    }
    public int getCurrentNum() {
        return currentNum;
    }

    public void setCurrentNum(int currentNum) {
        this.currentNum = currentNum;
    }
    /**
     * Adds one error id to the current group; errors with id 0 never show up in mainError.
     */
    public void addaactionErrorArray(int suggestout)
    {
        aactionErrorArray.add(suggestout);
    }




    public String getMainError() {
        return mainError;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the order the Parcel constructor reads them; planPackageMo goes last as
     * a Serializable, and the action list isn't written because the constructor rebuilds it from
     * the plan.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(currentNum);
        dest.writeInt(countSecond);
        dest.writeList(aactionErrorArray);
        dest.writeInt(totalSportNum);
        dest.writeInt(totalPlanNum);
        dest.writeInt(totalGroup);
        dest.writeInt(totalDoGroup);
        dest.writeInt(totalHeat);
        dest.writeInt(totalSecond);
        dest.writeList(totalErrorArray);
        dest.writeInt(dynamicHeat);
        dest.writeInt(goodAction);
        dest.writeInt(normalAction);
        dest.writeInt(badAction);
        dest.writeInt(lastTimeStamp);
        dest.writeParcelable(aRecordPackage,flags);
        dest.writeInt(actionOrder);
        dest.writeInt(groupOrder);
        dest.writeInt(isInsertRecordPackage);
        dest.writeParcelable(aRecordPackageOss,flags);
        dest.writeSerializable(planPackageMo);

    }

    public void setGoodAction(int goodAction) {
        this.goodAction = goodAction;
    }

    public void setNormalAction(int normalAction) {
        this.normalAction = normalAction;
    }

    public void setBadAction(int badAction) {
        this.badAction = badAction;
    }
    public RecordPackageOss getaRecordPackageOss() {
        return aRecordPackageOss;
    }

    public void setaRecordPackageOss(RecordPackageOss aRecordPackageOss) {
        this.aRecordPackageOss = aRecordPackageOss;
    }

}
