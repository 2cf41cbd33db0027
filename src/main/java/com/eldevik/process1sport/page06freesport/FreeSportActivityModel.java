/*
 * Keeps the state of one free-sport session and saves it set by set. The handler feeds counts and
 * error codes in through the setters. updateActionInfo closes a set by working out its heat and
 * duration; then Updata builds or extends a record through updateRecordPackageOss, stores it, and
 * inserts the derived record the first time and updates it afterwards. sportnum, countSecond and
 * dynamicHeat are shared by these steps, so they must be set before Updata, and sportnum is
 * cleared only after it. The whole model can pass through a Parcel, with its fields written and
 * read in one fixed order.
 */
package com.eldevik.process1sport.page06freesport;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.eldevik.algorithm.Algorithm;
import com.eldevik.kcoach.GroundActivity;
import com.eldevik.kcoach.WecoachLog;
import com.eldevik.wecoachData.Action;
import com.eldevik.wecoachData.EditStrengthSetting;
import com.eldevik.wecoachData.RecordPackage;
import com.eldevik.wecoachData.RecordPackageActionOss;
import com.eldevik.wecoachData.RecordPackageOss;
import com.eldevik.wecoachSDK.Storage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FreeSportActivityModel implements Parcelable {
    private static final String TAG = FreeSportActivityModel.class.getName();
    private Action aAction;
    private RecordPackage aRecordPackage;
    private RecordPackageOss aRecordPackageOss;
    /**
     * Repetitions in the current set; cleared after each save.
     */
    private int sportnum = 0;
    private int totalHeat;
    private int totalSportNum;
    private int totalSecond;
    private int coach;
    //记秒时使用
    private int LastTimeStamp;
    //记动作计时
    private int countSecond;
    //是否读取
    private int isRead;
    private int dynamicHeat = 0;
    private int GoodActionNum =0;
    private int NormalActionNum =0;
    private int BadActionNum=0;
    private List<Integer> aactionErrorArray;
    private String MainError="";
    //是否已插入主记录
    private int isInsertRecordPackage=0;
    public int getDynamicHeat()
    {
        return dynamicHeat;
    }

    public FreeSportActivityModel()
    {
        // The no-argument form uses action id 1001 and empty records; it neither reads settings
        // nor selects the algorithm.
        aAction = Action.selectByActionId(1001);
        aRecordPackage = new RecordPackage();
        aRecordPackageOss = new RecordPackageOss();
        aactionErrorArray = new ArrayList<>();
    }
    public void setDynamicHeat(int dynamicHeat) {
        this.dynamicHeat = dynamicHeat;
    }
    public int getTotalHeat() {
        return totalHeat;
    }
    public void setTotalHeat(int totalHeat) {
        this.totalHeat = totalHeat;
    }
    //构造函数传入运动action
    @SuppressLint("UseSparseArrays")
    public FreeSportActivityModel(Context context, Action aAction)
    {
        // Starts the set clock at creation, reads the coach value from the "UserinfoPref"
        // preferences and selects the algorithm for the given action.
        Date nowDate = new Date( );
        int Timestamp = (int)(nowDate.getTime()/1000);
        LastTimeStamp = Timestamp;
        sportnum = 0;
        countSecond = 0;
        aactionErrorArray = new ArrayList<>();
        isRead= 1;

        this.aAction = aAction;
        setTotalHeat(0);
        totalSportNum=0;
        totalSecond=0;
        SharedPreferences UserinfoPreferences = context.getSharedPreferences("UserinfoPref", Context.MODE_PRIVATE);
        EditStrengthSetting aEditStrengthSetting = new EditStrengthSetting(UserinfoPreferences);
        coach = aEditStrengthSetting.getCoach();
        Algorithm.setAlgorithm(aAction.getActionId());

        WecoachLog.e(TAG, "ActionID " + aAction.getActionId());
    }
    //更新动作数据
    public void updateActionInfo(SharedPreferences Pref)
    {
        Date nowDate = new Date( );

        int Timestamp = (int)(nowDate.getTime()/1000);
        // Versions 3 and 4 do not add to totalSportNum.
        if((aAction.getActionVersion() != 3)&&(aAction.getActionVersion() != 4))
        {
            totalSportNum += sportnum;
        }
        int weight = Storage.getUserinfo().getWeight();
        int dynamicHeat = 0;
        int dumbbellweight = 10;
        // Heat per set, where weight is the user's weight. Version 1 uses sportnum*10*ratio.
        // Version 2 uses (weight+10)*sportnum*ratio. Versions 3 to 5 use sportnum*weight*ratio,
        // and any other version gives 0. For example, version 2 with weight 60, 12 reps and ratio
        // 0.05 gives 70*12*0.05 = 42.
        if(aAction.getActionVersion()==1)
        {
            dynamicHeat = (int)(sportnum * dumbbellweight * aAction.getActionHeatratio());
        }
        else if (aAction.getActionVersion()==2)

        {
            dynamicHeat = (int)((weight + dumbbellweight) * sportnum * aAction.getActionHeatratio());
        }
        else if ((aAction.getActionVersion() == 3)||(aAction.getActionVersion() == 4)||(aAction.getActionVersion() == 5))
        {
            dynamicHeat = (int)(sportnum * weight * aAction.getActionHeatratio());
        }
        // Set duration is the gap since the last save, e.g. 1000 to 1090 gives 90 s. It must be
        // set before Updata, which records it in the set and in the record total.
        countSecond =Timestamp-LastTimeStamp;
        setDynamicHeat(dynamicHeat);
        setTotalHeat(getTotalHeat() + dynamicHeat);
        totalSecond += countSecond;
        LastTimeStamp = Timestamp;
        // Updata reads sportnum, countSecond and dynamicHeat, which is why sportnum is cleared
        // only after it returns.
        Updata();
        sportnum = 0;
        countSecond = Timestamp;
        // The algorithm is selected again for the same action after every set.
        Algorithm.setAlgorithm(aAction.getActionId());
        WecoachLog.i(TAG,"ActionID "+ aAction.getActionId());
    }
    public void setsportnum(int asportnum)
    {
        this.sportnum = asportnum;

    }
    public Action getaAction() {
        return aAction;
    }

    //更新数据
    public void Updata(){
        // Builds the record and stores it, then derives the local record, whose id is the record's
        // start time.
        updateRecordPackageOss();
        aRecordPackageOss.store();
        aRecordPackage = aRecordPackageOss.getRecordPackage();
        aRecordPackage.setRecordPackageId(aRecordPackageOss.getRecordPackageTime());
        // The first call inserts and later calls update the same record; both paths flag the
        // history list for a refresh.
        if (isInsertRecordPackage == 0) {
            aRecordPackage.insert();
            GroundActivity.isHistoryRefreshNeeded = 1;
            isInsertRecordPackage = 1;
        } else{
            aRecordPackage.update();
            GroundActivity.isHistoryRefreshNeeded = 1;
        }
    }
    /**更新主记录包更新每次存的数据
     * */
    private void updateRecordPackageOss() {
        // The first set builds a fresh record, and the perfect and error ratios are computed only
        // here, from the counts at that moment. For example, 6 good, 3 normal and 1 bad give 60
        // and 10; with no judged repetition both are 0. Later sets only add duration and heat.
        if (isInsertRecordPackage == 0) {
            aRecordPackageOss = new RecordPackageOss();
            aRecordPackageOss.setRecordPackageTime(getNowTimeStamp());
            aRecordPackageOss.setRecordPackageType(0);
            aRecordPackageOss.setRecordPackageName("自由锻炼");//记录主记录名称
            aRecordPackageOss.setRecordPackageTarget("");//记录主记录目标None
            aRecordPackageOss.setRecordPackageFocus("");//记录主记录锻炼部位None
            aRecordPackageOss.setRecordPackageOrder(0);
            aRecordPackageOss.setRecordPackageDuration(countSecond);//存计时以秒为单位
            aRecordPackageOss.setRecordPackageHeat(dynamicHeat);//主记录卡路里
            aRecordPackageOss.setRecordPackageAchieveratio(100.0F);//自由锻炼无目标所以是100；
            aRecordPackageOss.setRecordPackagePerfectratio((float) GoodActionNum / Math.max(1, GoodActionNum + NormalActionNum + BadActionNum) * 100.0F);
            aRecordPackageOss.setRecordPackageErrorratio((float) BadActionNum / Math.max(1, GoodActionNum + NormalActionNum + BadActionNum) * 100.0F);
            aRecordPackageOss.RecordPackageActionOssList = new ArrayList<>();
        } else {
            aRecordPackageOss.setRecordPackageDuration(aRecordPackageOss.getRecordPackageDuration() + countSecond);//存计时以秒为单位
            aRecordPackageOss.setRecordPackageHeat(aRecordPackageOss.getRecordPackageHeat() + dynamicHeat);//主记录卡路里
            aRecordPackageOss.setRecordPackageAchieveratio(100.0F);//自由锻炼无目标所以是100；
        }
        // Each set's order is its position in the list, so the third set gets 2.
        int order = aRecordPackageOss.RecordPackageActionOssList.size();
        aRecordPackageOss.RecordPackageActionOssList.add(updateRecordPackageActionOss(order));
    }

    /**
     * 更新action记录包数据库存一组动作
     */
    private RecordPackageActionOss updateRecordPackageActionOss(int order) {
        // Snapshot of the set just closed, built from the fields updateActionInfo has set; its
        // group list starts empty.
        RecordPackageActionOss aRecordPackageActionOss = new RecordPackageActionOss();
        aRecordPackageActionOss.setActionDuration(countSecond);
        aRecordPackageActionOss.setActionHeat(dynamicHeat);
        aRecordPackageActionOss.setActionNum(sportnum);
        aRecordPackageActionOss.setActionId(aAction.getActionId());
        aRecordPackageActionOss.setActionOrder(order);//order得根据目前action数据库中已有条数来
        aRecordPackageActionOss.RecordPackageActionGroupOssList = new ArrayList<>();
        return aRecordPackageActionOss;
    }

    private int getNowTimeStamp() {
        // Whole seconds since the epoch, cast to int.
        return (int)(System.currentTimeMillis() / 1000);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor field by field;
        // adding a field means changing both.
        dest.writeParcelable(this.aAction, flags);
        dest.writeInt(this.sportnum);
        dest.writeInt(this.countSecond);
        dest.writeList(this.aactionErrorArray);
        dest.writeInt(this.isRead);
        dest.writeInt(this.totalSportNum);
        dest.writeInt(this.getTotalHeat());
        dest.writeInt(this.totalSecond);
        dest.writeInt(this.coach);
        dest.writeInt(this.getDynamicHeat());
        dest.writeInt(this.GoodActionNum);
        dest.writeInt(this.NormalActionNum);
        dest.writeInt(this.BadActionNum);
        dest.writeInt(this.LastTimeStamp);
        dest.writeString(this.MainError);
        dest.writeParcelable(this.aRecordPackageOss,flags);
        dest.writeInt(this.isInsertRecordPackage);

    }
    public FreeSportActivityModel(Parcel in) {
        // Reads in the same order as writeToParcel. Unlike the context constructor, it does not
        // select the algorithm.
        this.aAction = in.readParcelable(Action.class.getClassLoader());
        this.sportnum = in.readInt();
        this.countSecond = in.readInt();
        this.aactionErrorArray = in.readArrayList(Integer.class.getClassLoader());
        this.isRead = in.readInt();
        this.totalSportNum = in.readInt();
        this.setTotalHeat(in.readInt());
        this.totalSecond = in.readInt();
        this.coach = in.readInt();
        this.setDynamicHeat(in.readInt());
        this.GoodActionNum =in.readInt();
        this.NormalActionNum =in.readInt();
        this.BadActionNum = in.readInt();
        this.LastTimeStamp = in.readInt();
        this.MainError =in.readString();
        this.aRecordPackageOss = in.readParcelable(RecordPackageOss.class.getClassLoader());
        this.isInsertRecordPackage = in.readInt();

    }

    public static final Parcelable.Creator<FreeSportActivityModel> CREATOR = new Parcelable.Creator<FreeSportActivityModel>() {
        @Override
        public FreeSportActivityModel createFromParcel(Parcel source) {
            return new FreeSportActivityModel(source);
        }

        @Override
        public FreeSportActivityModel[] newArray(int size) {
            return new FreeSportActivityModel[size];
        }
    };
    public void addaactionErrorArray (int action)
    {
        // Filled by the handler with error codes below 230, and duplicates are kept.
        aactionErrorArray.add(action);
    }
    public void setGoodActionNum(int GoodAction)
    {
        GoodActionNum = GoodAction;
    }
    public int getGoodActionNum()
    {
        return GoodActionNum;
    }
    public void setNormalActionNum(int NormalAction)
    {
        NormalActionNum = NormalAction;
    }
    public int getNormalActionNum()
    {
        return NormalActionNum;
    }
    public void setBadActionNum(int BadAction)
    {
        BadActionNum = BadAction;
    }
    public int getBadActionNum()
    {
       return BadActionNum;
    }
    public String getMainError()
    {
        return  MainError;
    }

    public int getsportnum() {
        return sportnum;
    }
    public RecordPackageOss getaRecordPackageOss()
    {
        return aRecordPackageOss;
    }
    public void setaRecordPackageOss(RecordPackageOss aRecordPackageOss)
    {
        this.aRecordPackageOss = aRecordPackageOss;
    }

    public int getIsInsertRecordPackage() {
        return isInsertRecordPackage;
    }

    public void setIsInsertRecordPackage(int isInsertRecordPackage) {
        // With 1, the next save extends and updates the existing record; with 0, it starts a new
        // record and inserts it.
        this.isInsertRecordPackage = isInsertRecordPackage;
    }

}
