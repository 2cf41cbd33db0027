/*
 * Describes one recorded training package: its time stamp, type, name, target, focus, order,
 * totals and three ratios. It also holds a list of per-action records, each with its own groups.
 * Instances cross processes through Parcel, with the constructor reading fields in the order
 * writeToParcel writes them. store serializes the whole tree to JSON, nesting each action's
 * getJSONObject output, and writes it to a file named after recordPackageTime. getRecordPackage
 * copies a subset of fields into a RecordPackage, and analyseGroupCount totals groups across all
 * actions.
 */
package com.eldevik.wecoachData;

import android.os.Parcel;
import android.os.Parcelable;

import com.eldevik.jsonutils.OssUtil;
import com.eldevik.kcoach.WecoachLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordPackageOss implements Parcelable
{
	public RecordPackageOss()
	{
	}

	/**
	 * @功能 实现序列化
	 * @param parcel
	 */
	public RecordPackageOss(Parcel parcel)
	{
		// The order must match writeToParcel exactly: two ints, three strings, three ints, then
		// three floats. Any mismatch misreads every later field.
		recordPackageTime = parcel.readInt();
		recordPackageType = parcel.readInt();
		recordPackageName = parcel.readString();
		recordPackageTarget = parcel.readString();
		recordPackageFocus = parcel.readString();
		recordPackageOrder = parcel.readInt();
		recordPackageDuration = parcel.readInt();
		recordPackageHeat = parcel.readInt();
		recordPackageAchieveratio = parcel.readFloat();
		recordPackageErrorratio = parcel.readFloat();
		recordPackagePerfectratio = parcel.readFloat();
		// The action class's loader lets each element be rebuilt, and each element in turn reads
		// its own nested group list.
		RecordPackageActionOssList = parcel.readArrayList(RecordPackageActionOss.class.getClassLoader());
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(recordPackageTime);
		dest.writeInt(recordPackageType);
		dest.writeString(recordPackageName);
		dest.writeString(recordPackageTarget);
		dest.writeString(recordPackageFocus);
		dest.writeInt(recordPackageOrder);
		dest.writeInt(recordPackageDuration);
		dest.writeInt(recordPackageHeat);
		dest.writeFloat(recordPackageAchieveratio);
		dest.writeFloat(recordPackageErrorratio);
		dest.writeFloat(recordPackagePerfectratio);
		// Each action then writes its own group list, so the whole tree travels in one parcel.
		dest.writeList(RecordPackageActionOssList);
	}
	
	/**
	 * @功能 实现序列化
	 */
	public static final Parcelable.Creator<RecordPackageOss> CREATOR = 
			new Parcelable.Creator<RecordPackageOss>()
			{

				@Override
				public RecordPackageOss createFromParcel(
						Parcel source) {
					return new RecordPackageOss(source);
				}

				@Override
				public RecordPackageOss[] newArray(int size) {
					return new RecordPackageOss[size];
				}
	};

	/**
	 * Keys for the stored JSON; the action array goes under recordPackageActions, not the field's
	 * name.
	 */
	private final String Key_recordPackageId = "recordPackageId";
	private final String Key_recordPackageTime = "recordPackageTime";
	private final String Key_recordPackageDate = "recordPackageDate";
	private final String Key_recordPackageType = "recordPackageType";
	private final String Key_recordPackageName = "recordPackageName";
	private final String Key_recordPackageTarget = "recordPackageTarget";
	private final String Key_recordPackageFocus = "recordPackageFocus";
	private final String Key_recordPackageOrder = "recordPackageOrder";
	private final String Key_recordPackageDuration = "recordPackageDuration";
	private final String Key_recordPackageHeat = "recordPackageHeat";
	private final String Key_recordPackageAchieveratio = "recordPackageAchieveratio";
	private final String Key_recordPackageErrorratio = "recordPackageErrorratio";
	private final String Key_recordPackagePerfectratio = "recordPackagePerfectratio";
	private final String Key_recordPackageActionOss = "recordPackageActions";


	/** 某一个训练课程的唯一标示time*/
	private int recordPackageTime;
	/** 某一个训练课程的训练类别*/
	private int recordPackageType;
    /** 训练课程名称*/
	private String recordPackageName;
	/** 训练课程目标*/
	private String recordPackageTarget;
	/**训练重点区域*/
	private String recordPackageFocus;
	/** 一个训练课程的执行顺序*/
	private int recordPackageOrder;
	/** 一个训练课程完成的时长*/
	private int recordPackageDuration;
	/** 一个训练课程完成的热量*/
	private int recordPackageHeat;
	/** 一个训练课程的达成率*/
	private float recordPackageAchieveratio;
	/** 一个训练课程的误差率*/
	private float recordPackageErrorratio;
	/** 一个训练课程的完美率*/
	private float recordPackagePerfectratio;
	/** 每一个动作的数据*/
	public List<RecordPackageActionOss> RecordPackageActionOssList;
	
	/**
	 * 获得RecordPackage对象
	 * @return  RecordPackage对象
	 */
	public RecordPackage getRecordPackage()
	{
		// Copies only type, name, time, duration, heat and achievement ratio. Target, focus,
		// order, the error and perfect ratios and the action list are not carried over.
		RecordPackage aRecordPackage = new RecordPackage();
		aRecordPackage.setRecordPackageType(this.recordPackageType);
		aRecordPackage.setRecordPackageName(this.recordPackageName);
		aRecordPackage.setRecordPackageTime(this.recordPackageTime);
		aRecordPackage.setRecordPackageDuration(this.recordPackageDuration);
        aRecordPackage.setRecordPackageHeat(this.recordPackageHeat);
        aRecordPackage.setRecordPackageAchieveration(this.recordPackageAchieveratio);
        // Both upload flags are set to 0 on every RecordPackage built here, regardless of this
        // object's state.
        aRecordPackage.setRecordPackageIsupload(0);
        aRecordPackage.setRecordPackageIsossupload(0);
		return aRecordPackage;
	}

	/**
	 * 获得总共Group个数
	 */
	public int analyseGroupCount()
	{
		// Sums each action's own count; for example, actions with 3, 0 and 2 groups give 5. A null
		// action list gives 0, and an action with a null group list adds 0.
		int groupCount = 0;
		if(RecordPackageActionOssList != null)
		{
			for (int i = 0; i < RecordPackageActionOssList.size(); i++)
			{
				groupCount += RecordPackageActionOssList.get(i).analyseGroupCount();
			}
		}
		return groupCount;
	}
	
	
	public int getRecordPackageTime() {
		return recordPackageTime;
	}

	public void setRecordPackageTime(int recordPackageTime) {
		this.recordPackageTime = recordPackageTime;
	}

	public int getRecordPackageType() {
		return recordPackageType;
	}

	public void setRecordPackageType(int recordPackageType) {
		this.recordPackageType = recordPackageType;
	}

	public String getRecordPackageName() {
		return recordPackageName;
	}

	public void setRecordPackageName(String recordPackageName) {
		this.recordPackageName = recordPackageName;
	}

	public String getRecordPackageTarget() {
		return recordPackageTarget;
	}

	public void setRecordPackageTarget(String recordPackageTarget) {
		this.recordPackageTarget = recordPackageTarget;
	}

	public String getRecordPackageFocus() {
		return recordPackageFocus;
	}

	public void setRecordPackageFocus(String recordPackageFocus) {
		this.recordPackageFocus = recordPackageFocus;
	}

	public int getRecordPackageOrder() {
		return recordPackageOrder;
	}

	public void setRecordPackageOrder(int recordPackageOrder) {
		this.recordPackageOrder = recordPackageOrder;
	}

	public int getRecordPackageDuration() {
		return recordPackageDuration;
	}

	public void setRecordPackageDuration(int recordPackageDuration) {
		this.recordPackageDuration = recordPackageDuration;
	}

	public int getRecordPackageHeat() {
		return recordPackageHeat;
	}

	public void setRecordPackageHeat(int recordPackageHeat) {
		this.recordPackageHeat = recordPackageHeat;
	}

	public float getRecordPackageAchieveratio() {
		return recordPackageAchieveratio;
	}

	public void setRecordPackageAchieveratio(float recordPackageAchieveratio) {
		this.recordPackageAchieveratio = recordPackageAchieveratio;
	}

	public float getRecordPackageErrorratio() {
		return recordPackageErrorratio;
	}

	public void setRecordPackageErrorratio(float recordPackageErrorratio) {
		this.recordPackageErrorratio = recordPackageErrorratio;
	}

	public float getRecordPackagePerfectratio() {
		return recordPackagePerfectratio;
	}

	public void setRecordPackagePerfectratio(float recordPackagePerfectratio) {
		this.recordPackagePerfectratio = recordPackagePerfectratio;
	}

	public List<RecordPackageActionOss> getRecordPackageActionOssList() {
		return RecordPackageActionOssList;
	}

	public void setRecordPackageActionOssList(
			List<RecordPackageActionOss> recordPackageActionOssList) {
		RecordPackageActionOssList = recordPackageActionOssList;
	}

	public void printf()
	{
		WecoachLog.e("RecordPackageOss","recordPackageTime"+this.recordPackageTime);
		WecoachLog.e("RecordPackageOss","recordPackageType"+this.recordPackageType);
		WecoachLog.e("RecordPackageOss","recordPackageName"+this.recordPackageName);
		WecoachLog.e("RecordPackageOss","recordPackageTarget"+this.recordPackageTarget);
		WecoachLog.e("RecordPackageOss","recordPackageFocus"+this.recordPackageFocus);
		WecoachLog.e("RecordPackageOss","recordPackageOrder"+this.recordPackageOrder);
		WecoachLog.e("RecordPackageOss","recordPackageDuration"+this.recordPackageDuration);
		WecoachLog.e("RecordPackageOss","recordPackageHeat"+this.recordPackageHeat);
		WecoachLog.e("RecordPackageOss","recordPackageAchieveratio"+this.recordPackageAchieveratio);
		WecoachLog.e("RecordPackageOss","recordPackageErrorratio"+this.recordPackageErrorratio);
		WecoachLog.e("RecordPackageOss","recordPackagePerfectratio"+this.recordPackagePerfectratio);
		// Package fields are logged first, then each action, which logs its groups.
		for (int i = 0;i < RecordPackageActionOssList.size();i ++)
		{
			RecordPackageActionOssList.get(i).printf();
		}
			
	}


	public void store() {
		// A JSONException is printed, and the object as filled so far is still written to the file
		// below.
		JSONObject recordPackageOssObject = new JSONObject();
		try {
			recordPackageOssObject.put(Key_recordPackageTime, this.recordPackageTime);
			recordPackageOssObject.put(Key_recordPackageType, this.recordPackageType);
			recordPackageOssObject.put(Key_recordPackageName, this.recordPackageName);
			recordPackageOssObject.put(Key_recordPackageTarget, this.recordPackageTarget);
			recordPackageOssObject.put(Key_recordPackageFocus,this.recordPackageFocus);
			recordPackageOssObject.put(Key_recordPackageOrder,this.recordPackageOrder);
			recordPackageOssObject.put(Key_recordPackageDuration,this.recordPackageDuration);
			recordPackageOssObject.put(Key_recordPackageHeat,this.recordPackageHeat);
			// The float ratios widen to double on put, so 0.1f appears in the JSON as
			// 0.10000000149011612.
			recordPackageOssObject.put(Key_recordPackageAchieveratio,this.recordPackageAchieveratio);
			recordPackageOssObject.put(Key_recordPackageErrorratio,this.recordPackageErrorratio);
			recordPackageOssObject.put(Key_recordPackagePerfectratio,this.recordPackagePerfectratio);
			JSONArray actionOssArray = new JSONArray();
			for (int i = 0;i<this.RecordPackageActionOssList.size();i++)
			{
				// Actions keep list order, and each brings its nested group array.
				actionOssArray.put(RecordPackageActionOssList.get(i).getJSONObject());
			}
			recordPackageOssObject.put(Key_recordPackageActionOss,actionOssArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		PrintStream ps = null;
		// If the directory cannot be made, opening the file below fails and that error is only
		// printed.
		File file = new File(OssUtil.STRENGTH_OSS_RECORDPACKAGE_DIR);
		if(!file.exists())
		{
			file.mkdirs();
		}
		// There is one file per package, named by recordPackageTime, so storing another package
		// with the same time replaces the earlier file.
		File recordFile = new File(OssUtil.STRENGTH_OSS_RECORDPACKAGE_DIR + "/"
				+ this.recordPackageTime);
		if(!recordFile.exists())
		{
			// An IOException here is printed, and the write is still attempted.
			try {
				recordFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			// FileOutputStream without append truncates an existing file, so the file holds only
			// this JSON text.
			ps = new PrintStream(new FileOutputStream(recordFile));
			ps.print(recordPackageOssObject.toString());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		finally
		{
			// ps stays null when opening failed, so close runs only on an opened stream; closing
			// also flushes the printed text.
			if (ps != null)
			{
				ps.close();
			}
		}


	}

}
