/*
 * Holds the plan-progress cursor in memory between a SharedPreferences read in the constructor and
 * a write in store. Setters change only the object, so changes are lost unless store is called
 * afterwards. Each key falls back to a default when it is absent.
 */
package com.eldevik.wecoachData;

import android.content.SharedPreferences;

/**
 * How far the user is in the chosen plan, kept in the "CursorPref" preferences: the plan (0 for
 * none), the time in seconds of the last finished day (0 for not started), that day's order and the
 * action and group reached in it, and whether it still waits for upload (0).
 */
public class EditCursor {

    private int cursorPlanId;
    private int cursorTime;
    private int cursorPlanPackageOrder;
    private int cursorPlanPackageActionOrder;
    private int cursorPlanPackageActionGroupOrder;
    private int cursorIsupload;

    public EditCursor(SharedPreferences preferences) {
        // All positions default to 0, so a fresh install has no plan and has not started.
        cursorPlanId = preferences.getInt("cursorPlanId", 0);
        cursorTime = preferences.getInt("cursorTime", 0);
        cursorPlanPackageOrder = preferences.getInt("cursorPlanPackageOrder", 0);
        cursorPlanPackageActionOrder = preferences.getInt("cursorPlanPackageActionOrder", 0);
        cursorPlanPackageActionGroupOrder = preferences.getInt("cursorPlanPackageActionGroupOrder", 0);
        // Defaults to 1, so a cursor that was never stored is not queued for upload.
        cursorIsupload = preferences.getInt("cursorIsupload", 1);
    }

    public void store(SharedPreferences preferences) {
        // All six keys go in one edit. commit writes synchronously on the calling thread.
        preferences.edit()
                .putInt("cursorPlanId", cursorPlanId)
                .putInt("cursorTime", cursorTime)
                .putInt("cursorPlanPackageOrder", cursorPlanPackageOrder)
                .putInt("cursorPlanPackageActionOrder", cursorPlanPackageActionOrder)
                .putInt("cursorPlanPackageActionGroupOrder", cursorPlanPackageActionGroupOrder)
                .putInt("cursorIsupload", cursorIsupload)
                .commit();
    }

    public int getCursorPlanId() {
        return cursorPlanId;
    }

    public void setCursorPlanId(int cursorPlanId) {
        this.cursorPlanId = cursorPlanId;
    }

    public int getCursorTime() {
        return cursorTime;
    }

    public void setCursorTime(int cursorTime) {
        this.cursorTime = cursorTime;
    }

    public int getCursorPlanPackageOrder() {
        return cursorPlanPackageOrder;
    }

    public void setCursorPlanPackageOrder(int cursorPlanPackageOrder) {
        this.cursorPlanPackageOrder = cursorPlanPackageOrder;
    }

    public int getCursorPlanPackageActionOrder() {
        return cursorPlanPackageActionOrder;
    }

    public void setCursorPlanPackageActionOrder(int cursorPlanPackageActionOrder) {
        this.cursorPlanPackageActionOrder = cursorPlanPackageActionOrder;
    }

    public void setCursorPlanPackageActionGroupOrder(int cursorPlanPackageActionGroupOrder) {
        this.cursorPlanPackageActionGroupOrder = cursorPlanPackageActionGroupOrder;
    }

    public int getCursorIsupload() {
        return cursorIsupload;
    }

    public void setCursorIsupload(int cursorIsupload) {
        this.cursorIsupload = cursorIsupload;
    }
}
