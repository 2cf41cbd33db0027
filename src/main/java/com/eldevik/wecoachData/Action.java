/*
 * Maps an action to and from the Action table through StrengthDatabase. The static selects build
 * objects from rows, and insertList and update write them back through values(). Rows are read by
 * column name, so column order in the table does not matter. The type can also travel in a Parcel,
 * which needs writeToParcel and CREATOR to keep the same field order. The picture names combine
 * the action id with the current user's gender.
 */
package com.eldevik.wecoachData;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.eldevik.wecoachSDK.Storage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An action of the library, a row of the Action table. Versions 3 and 4 are timed (the count is
 * seconds); 1, 2 and 5 count repetitions.
 */
public class Action implements Parcelable, Serializable {

    /**
     * The key that update, selectByActionId and the picture names use.
     */
    private int actionId;
    private String actionName;
    private String actionFocus;
    private String actionText;
    private int actionEquipment;
    /**
     * Multiplied by the count and the weights in the heat formulas.
     */
    private float actionHeatratio;
    /**
     * Decides whether the count is seconds or repetitions and which heat formula applies.
     */
    private int actionVersion;
    private int actionWeartype;

    public Action() {
    }

    /**
     * Returns null when no row matches, otherwise the first row.
     */
    public static Action selectByActionId(int actionId) {
        List<Action> list = select("SELECT * FROM Action WHERE actionId=?", String.valueOf(actionId));
        return list.isEmpty() ? null : list.get(0);
    }

    public static List<Action> selectAllActions() {
        return select("SELECT * FROM Action ORDER BY actionId");
    }

    /**
     * Each insert runs on its own, and a row that clashes on a unique key is replaced as a whole.
     */
    public static void insertList(List<Action> list) {
        SQLiteDatabase db = StrengthDatabase.get();
        for (Action action : list) {
            db.insertWithOnConflict("Action", null, action.values(), SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Only changes an existing row; if no row has this id, nothing is written and nothing is
     * inserted.
     */
    public void update() {
        StrengthDatabase.get().update("Action", values(), "actionId=?", new String[]{String.valueOf(actionId)});
    }

    /**
     * Columns are looked up by name, so a missing column throws IllegalArgumentException. The
     * cursor is closed after the last row.
     */
    private static List<Action> select(String sql, String... args) {
        List<Action> list = new ArrayList<Action>();
        Cursor c = StrengthDatabase.get().rawQuery(sql, args);
        while (c.moveToNext()) {
            Action a = new Action();
            a.actionId = c.getInt(c.getColumnIndexOrThrow("actionId"));
            a.actionName = c.getString(c.getColumnIndexOrThrow("actionName"));
            a.actionFocus = c.getString(c.getColumnIndexOrThrow("actionFocus"));
            a.actionText = c.getString(c.getColumnIndexOrThrow("actionText"));
            a.actionEquipment = c.getInt(c.getColumnIndexOrThrow("actionEquipment"));
            a.actionHeatratio = c.getFloat(c.getColumnIndexOrThrow("actionHeatratio"));
            a.actionVersion = c.getInt(c.getColumnIndexOrThrow("actionVersion"));
            a.actionWeartype = c.getInt(c.getColumnIndexOrThrow("actionWeartype"));
            list.add(a);
        }
        c.close();
        return list;
    }

    /**
     * The keys match the column names that select reads back.
     */
    private ContentValues values() {
        ContentValues v = new ContentValues();
        v.put("actionId", actionId);
        v.put("actionName", actionName);
        v.put("actionFocus", actionFocus);
        v.put("actionText", actionText);
        v.put("actionEquipment", actionEquipment);
        v.put("actionHeatratio", actionHeatratio);
        v.put("actionVersion", actionVersion);
        v.put("actionWeartype", actionWeartype);
        return v;
    }

    /** The action's picture for the user's gender, a drawable name. */
    public String getImageFileName() {
        // Example: action 12 for gender 1 gives "planinfo_121".
        return "planinfo_" + actionId + Storage.getUserinfo().getGender();
    }

    /** The action's round icon for the user's gender, a drawable name. */
    public String getCircleImageFileName() {
        return "planinfo_action_" + actionId + Storage.getUserinfo().getGender();
    }

    /** The count of one group as shown: seconds for the timed versions 3 and 4, else repetitions. */
    public String getSportCount(int count) {
        // Example: 30 with version 3 gives "30秒"; 30 with version 1 gives "30个".
        return count + (actionVersion == 3 || actionVersion == 4 ? "秒" : "个");
    }

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public String getActionFocus() {
        return actionFocus;
    }

    public void setActionFocus(String actionFocus) {
        this.actionFocus = actionFocus;
    }

    public String getActionText() {
        return actionText;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public void setActionEquipment(int actionEquipment) {
        this.actionEquipment = actionEquipment;
    }

    public float getActionHeatratio() {
        return actionHeatratio;
    }

    public void setActionHeatratio(float actionHeatratio) {
        this.actionHeatratio = actionHeatratio;
    }

    public int getActionVersion() {
        return actionVersion;
    }

    public void setActionVersion(int actionVersion) {
        this.actionVersion = actionVersion;
    }

    public int getActionWeartype() {
        return actionWeartype;
    }

    public void setActionWeartype(int actionWeartype) {
        this.actionWeartype = actionWeartype;
    }

    @Override
    public int describeContents() {
        // 0 because none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in CREATOR, or fields come back shifted into
        // the wrong members.
        dest.writeInt(actionId);
        dest.writeString(actionName);
        dest.writeString(actionFocus);
        dest.writeString(actionText);
        dest.writeInt(actionEquipment);
        dest.writeFloat(actionHeatratio);
        dest.writeInt(actionVersion);
        dest.writeInt(actionWeartype);
    }

    public static final Creator<Action> CREATOR = new Creator<Action>() {
        @Override
        public Action createFromParcel(Parcel in) {
            Action a = new Action();
            a.actionId = in.readInt();
            a.actionName = in.readString();
            a.actionFocus = in.readString();
            a.actionText = in.readString();
            a.actionEquipment = in.readInt();
            a.actionHeatratio = in.readFloat();
            a.actionVersion = in.readInt();
            a.actionWeartype = in.readInt();
            return a;
        }

        @Override
        public Action[] newArray(int size) {
            return new Action[size];
        }
    };
}
