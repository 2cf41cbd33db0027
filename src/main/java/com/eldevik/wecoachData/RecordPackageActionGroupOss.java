/*
 * Holds one group's order, count and heart-rate readings, and turns them into JSON or a Parcel.
 * getJSONObject builds an object with groupOrder, groupNum and a heartRates array of doubles, and
 * gives an empty array when the list is null. The Parcel pair writes and reads the same three
 * values in the same order. printf logs the fields at error level through WecoachLog.
 */
package com.eldevik.wecoachData;

import android.os.Parcel;
import android.os.Parcelable;

import com.eldevik.kcoach.WecoachLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One group of an action in a record's detail file: its order, its count and the heart rates read
 * during it.
 */
public class RecordPackageActionGroupOss implements Parcelable {

    private int groupOrder;
    private int groupNum;
    /**
     * setHeartRates keeps the caller's list object, so later changes to that list show in the JSON
     * and in the Parcel, and it may be set to null.
     */
    private List<Float> heartRates = new ArrayList<Float>();

    public RecordPackageActionGroupOss() {
    }

    public void setGroupOrder(int groupOrder) {
        this.groupOrder = groupOrder;
    }

    public void setGroupNum(int groupNum) {
        this.groupNum = groupNum;
    }

    public void setHeartRates(List<Float> heartRates) {
        this.heartRates = heartRates;
    }

    public JSONObject getJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("groupOrder", groupOrder);
            json.put("groupNum", groupNum);
            JSONArray rates = new JSONArray();
            if (heartRates != null) {
                for (Float rate : heartRates) {
                    // Each Float is widened to double for JSONArray.put, so 72.5f becomes 72.5; a
                    // null element fails when it is unboxed, and a NaN or infinite value makes put
                    // throw JSONException.
                    rates.put(rate.doubleValue());
                }
            }
            json.put("heartRates", rates);
        } catch (JSONException e) {
            // After an exception the method returns whatever was put so far, for example
            // groupOrder and groupNum with no heartRates key when a rate was NaN.
            e.printStackTrace();
        }
        return json;
    }

    public void printf() {
        WecoachLog.e("RecordPackageActionGroupOss", "groupOrder=" + groupOrder + " groupNum=" + groupNum
                + " heartRates=" + heartRates);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(groupOrder);
        dest.writeInt(groupNum);
        dest.writeList(heartRates);
    }

    public static final Creator<RecordPackageActionGroupOss> CREATOR = new Creator<RecordPackageActionGroupOss>() {
        @Override
        public RecordPackageActionGroupOss createFromParcel(Parcel in) {
            RecordPackageActionGroupOss group = new RecordPackageActionGroupOss();
            group.groupOrder = in.readInt();
            group.groupNum = in.readInt();
            // readList appends into an existing list, so a fresh ArrayList is created first.
            group.heartRates = new ArrayList<Float>();
            in.readList(group.heartRates, Float.class.getClassLoader());
            return group;
        }

        @Override
        public RecordPackageActionGroupOss[] newArray(int size) {
            return new RecordPackageActionGroupOss[size];
        }
    };
}
