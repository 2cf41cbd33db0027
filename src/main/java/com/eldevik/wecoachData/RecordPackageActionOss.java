/*
 * Holds one action's results within a recorded training package (duration, heat, count, id and
 * order) plus its list of per-group records. It moves them between processes through Parcel and
 * into JSON. The parcel constructor and writeToParcel must handle fields in exactly the same
 * order, and CREATOR hands the constructor to Android's unparceling. getJSONObject nests each
 * group's own JSON in one array, and analyseGroupCount gives the group count that the enclosing
 * package adds up.
 */
package com.eldevik.wecoachData;

import android.os.Parcel;
import android.os.Parcelable;

import com.eldevik.kcoach.WecoachLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordPackageActionOss implements Parcelable
{
	public RecordPackageActionOss()
	{
	}

	/**
	 * @功能 实现序列化
	 * @param parcel
	 */
	public RecordPackageActionOss(Parcel parcel)
	{
		// Reads the five ints in the order writeToParcel wrote them; since all are ints, swapping
		// two would silently exchange their values.
		actionDuration = parcel.readInt();
		actionHeat = parcel.readInt();
		actionNum = parcel.readInt();
		actionId = parcel.readInt();
		actionOrder = parcel.readInt();
		// The group class's loader lets Parcel rebuild each element by its recorded class, giving
		// a new ArrayList.
		RecordPackageActionGroupOssList = parcel.readArrayList(RecordPackageActionGroupOss.class.getClassLoader());
	}

	/**
	 * @功能 输出JSONObject对象
	 * @return JSONObject对象
	 */
	public JSONObject getJSONObject() {
		// A JSONException stops filling at the failing key and is printed, and the partly filled
		// object is still returned.
		JSONObject actionObject = new JSONObject();
		try {
			actionObject.put(Key_actionDuration, this.actionDuration);
			actionObject.put(key_actionHeat, this.actionHeat);
			actionObject.put(Key_actionNum, this.actionNum);
			actionObject.put(key_actionId,this.actionId);
			actionObject.put(key_actionOrder,this.actionOrder);
			// Groups keep list order and go under the key recordPackageActionGroups, not the
			// field's name.
			JSONArray groupOssArray = new JSONArray();
			for(int i = 0; i<this.RecordPackageActionGroupOssList.size(); i++)
			{
				groupOssArray.put(RecordPackageActionGroupOssList.get(i).getJSONObject());
			}
			actionObject.put(key_recordPackageActionGroupOss,groupOssArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return actionObject;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(actionDuration);
		dest.writeInt(actionHeat);
		dest.writeInt(actionNum);
		dest.writeInt(actionId);
		dest.writeInt(actionOrder);
		// writeList records each element's class so the reading side can recreate it.
		dest.writeList(RecordPackageActionGroupOssList);
	}

	/**
	 * @功能 实现序列化
	 */
	public static final Parcelable.Creator<RecordPackageActionOss> CREATOR = 
			new Parcelable.Creator<RecordPackageActionOss>()
			{

				@Override
				public RecordPackageActionOss createFromParcel(
						Parcel source) {
					return new RecordPackageActionOss(source);
				}

				@Override
				public RecordPackageActionOss[] newArray(int size) {
					return new RecordPackageActionOss[size];
				}
	};

	private final String Key_actionDuration = "actionDuration";
	private final String key_actionHeat = "actionHeat";
	private final String Key_actionNum = "actionNum";
	private final String key_actionId = "actionId";
	private final String key_actionOrder = "actionOrder";
	private final String key_recordPackageActionGroupOss = "recordPackageActionGroups";

	/** 一个动作完成的时长*/
	private int actionDuration;
	/** 一个动作完成的热量*/
	private int actionHeat;
	/** 一个动作的完成次数*/
	private int actionNum;
	/**动作编号*/
	private int actionId;
	/** 一个动作在课程动作列表中的顺序*/
	private int actionOrder;
	/** 每次动作的数据*/
	public List<RecordPackageActionGroupOss> RecordPackageActionGroupOssList;
	
	
	public int getActionDuration() {
		return actionDuration;
	}

	public void setActionDuration(int actionDuration) {
		this.actionDuration = actionDuration;
	}

	public int getActionHeat() {
		return actionHeat;
	}

	public void setActionHeat(int actionHeat) {
		this.actionHeat = actionHeat;
	}

	public int getActionNum() {
		return actionNum;
	}

	public void setActionNum(int actionNum) {
		this.actionNum = actionNum;
	}

	public int getActionId() {
		return actionId;
	}

	public void setActionId(int actionId) {
		this.actionId = actionId;
	}

	public int getActionOrder() {
		return actionOrder;
	}

	public void setActionOrder(int actionOrder) {
		this.actionOrder = actionOrder;
	}

	public List<RecordPackageActionGroupOss> getRecordPackageActionGroupOssList() {
		return RecordPackageActionGroupOssList;
	}

	public void setRecordPackageActionGroupOssList(
			List<RecordPackageActionGroupOss> recordPackageActionGroupOssList) {
		RecordPackageActionGroupOssList = recordPackageActionGroupOssList;
	}


	/**
	 * 获得Group个数
	 */
	public int analyseGroupCount()
	{
		// A null list counts as zero groups, so a package's total still works for actions without
		// group data.
		int groupCount = 0;
		if(RecordPackageActionGroupOssList != null)
		{
			groupCount = RecordPackageActionGroupOssList.size();
		}
		return groupCount;
	}

	public void printf()
	{
		WecoachLog.e("RecordPackageActionOss","actionDuration"+this.actionDuration);
		WecoachLog.e("RecordPackageActionOss","actionHeat"+this.actionHeat);
		WecoachLog.e("RecordPackageActionOss","actionNum"+this.actionNum);
		WecoachLog.e("RecordPackageActionOss","actionId"+this.actionId);
		WecoachLog.e("RecordPackageActionOss","actionOrder"+this.actionOrder);
		// Each group logs its own fields after this action's five values.
		for (int i = 0;i < RecordPackageActionGroupOssList.size();i ++)
		{
			RecordPackageActionGroupOssList.get(i).printf();
		}
	}

}
