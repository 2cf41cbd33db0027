/*
 * Holds the session's state as volatile ints with plain getters and setters. Each single read or
 * write is visible across threads, but a read followed by a set is not atomic.
 */
package com.eldevik.process7newsport.page00newplansport;

import android.content.Context;

import com.eldevik.syncmodel.MyApp;

/**
 * The plan session's state, read from the counting thread too. sportState: 0 warm-up, 1 stretch,
 * 2 action, 3 pause, 4 rest; groundState: 0 foreground, 1 background; the flags are 0 or 1.
 */
public class NewStateModel {

    /**
     * Starts at 0, the warm-up.
     */
    private volatile int sportState = 0;
    private volatile int groundState = 0;
    private volatile int isGreatModel = 0;
    /**
     * Has no default here; the constructor sets it from the saved preference.
     */
    private volatile int isMusicOn;
    private volatile int warmOrder = 0;
    private volatile int stretchOrder = 0;

    public NewStateModel() {
        // A missing isMusicOn preference counts as on, giving 1.
        isMusicOn = MyApp.get().getSharedPreferences("WeCoachPref", Context.MODE_PRIVATE)
                .getBoolean("isMusicOn", true) ? 1 : 0;
    }

    public int getSportState() {
        return sportState;
    }

    public void setSportState(int sportState) {
        this.sportState = sportState;
    }

    public int getGroundState() {
        return groundState;
    }

    public void setGroundState(int groundState) {
        this.groundState = groundState;
    }

    public int getIsGreatModel() {
        return isGreatModel;
    }

    public void setIsGreatModel(int isGreatModel) {
        this.isGreatModel = isGreatModel;
    }

    public int getIsMusicOn() {
        return isMusicOn;
    }

    /**
     * Changes only this object; the preference read in the constructor is not written back.
     */
    public void setIsMusicOn(int isMusicOn) {
        this.isMusicOn = isMusicOn;
    }

    public int getWarmOrder() {
        return warmOrder;
    }

    public void setWarmOrder(int warmOrder) {
        this.warmOrder = warmOrder;
    }

    public int getStretchOrder() {
        return stretchOrder;
    }

    public void setStretchOrder(int stretchOrder) {
        this.stretchOrder = stretchOrder;
    }
}
