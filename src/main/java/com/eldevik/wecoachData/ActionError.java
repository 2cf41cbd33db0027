/*
 * Maps an action error to and from the ActionError table through StrengthDatabase. Reads go
 * through select, and writes go through values() by insertList (insert or replace) or updateList
 * (update only). Unlike Action, rows are read by column position.
 */
package com.eldevik.wecoachData;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * A fault the sensor's algorithm reports for an action (its "suggestout" code), a row of the
 * ActionError table; shipAction is the action it belongs to.
 */
public class ActionError {

    private int actionErrorId;
    private String actionErrorName;
    private int shipAction;

    public ActionError() {
    }

    /**
     * Returns null when no row matches.
     */
    public static ActionError selectByActionErrorId(int actionErrorId) {
        List<ActionError> list = select("SELECT * FROM ActionError WHERE actionErrorId=?", String.valueOf(actionErrorId));
        return list.isEmpty() ? null : list.get(0);
    }

    public static List<ActionError> selectAllActionErrors() {
        return select("SELECT * FROM ActionError ORDER BY actionErrorId");
    }

    /**
     * A row that clashes on a unique key is replaced as a whole.
     */
    public static void insertList(List<ActionError> list) {
        SQLiteDatabase db = StrengthDatabase.get();
        for (ActionError error : list) {
            db.insertWithOnConflict("ActionError", null, error.values(), SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Rows whose id is not in the table are silently skipped; nothing is inserted.
     */
    public static void updateList(List<ActionError> list) {
        SQLiteDatabase db = StrengthDatabase.get();
        for (ActionError error : list) {
            db.update("ActionError", error.values(), "actionErrorId=?", new String[]{String.valueOf(error.actionErrorId)});
        }
    }

    private static List<ActionError> select(String sql, String... args) {
        List<ActionError> list = new ArrayList<ActionError>();
        Cursor c = StrengthDatabase.get().rawQuery(sql, args);
        while (c.moveToNext()) {
            ActionError e = new ActionError();
            // Reads by position, so the table's columns must stay in the order id, name, action.
            e.actionErrorId = c.getInt(0);
            e.actionErrorName = c.getString(1);
            e.shipAction = c.getInt(2);
            list.add(e);
        }
        c.close();
        return list;
    }

    private ContentValues values() {
        ContentValues v = new ContentValues();
        v.put("actionErrorId", actionErrorId);
        v.put("actionErrorName", actionErrorName);
        v.put("shipAction", shipAction);
        return v;
    }

    public int getActionErrorId() {
        return actionErrorId;
    }

    public void setActionErrorId(int actionErrorId) {
        this.actionErrorId = actionErrorId;
    }

    public String getActionErrorName() {
        return actionErrorName;
    }

    public void setActionErrorName(String actionErrorName) {
        this.actionErrorName = actionErrorName;
    }

    public void setShipAction(int shipAction) {
        this.shipAction = shipAction;
    }
}
