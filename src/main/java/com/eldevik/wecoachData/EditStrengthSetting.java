/*
 * Loads the training settings from SharedPreferences in the constructor and writes all of them
 * back in store. Setters only change the object until store runs. These preferences are shared
 * with the user details, which use different key names.
 */
package com.eldevik.wecoachData;

import android.content.SharedPreferences;

/**
 * The training settings, kept in the "UserinfoPref" preferences. coach 0 turns the voice coach off.
 */
public class EditStrengthSetting {

    private int coach;
    private int disablePush;
    private int pushMins;
    private int testLevel;
    private int pushup;
    private int squat;
    private int plank;
    private int isSettingUpload;

    public EditStrengthSetting(SharedPreferences preferences) {
        // The voice coach is on by default.
        coach = preferences.getInt("coach", 1);
        disablePush = preferences.getInt("disablePush", 0);
        pushMins = preferences.getInt("pushMins", 0);
        testLevel = preferences.getInt("testLevel", 0);
        pushup = preferences.getInt("pushup", 0);
        squat = preferences.getInt("squat", 0);
        plank = preferences.getInt("plank", 0);
        // Defaults to 1, so settings that were never stored are not queued for upload.
        isSettingUpload = preferences.getInt("isSettingUpload", 1);
    }

    public void store(SharedPreferences preferences) {
        // All eight keys are written in one synchronous commit on the calling thread.
        preferences.edit()
                .putInt("coach", coach)
                .putInt("disablePush", disablePush)
                .putInt("pushMins", pushMins)
                .putInt("testLevel", testLevel)
                .putInt("pushup", pushup)
                .putInt("squat", squat)
                .putInt("plank", plank)
                .putInt("isSettingUpload", isSettingUpload)
                .commit();
    }

    public int getCoach() {
        return coach;
    }

    public void setCoach(int coach) {
        this.coach = coach;
    }

    public int getDisablePush() {
        return disablePush;
    }

    public int getPushMins() {
        return pushMins;
    }

    public int getTestLevel() {
        return testLevel;
    }

    public int getPushup() {
        return pushup;
    }

    public int getSquat() {
        return squat;
    }

    public int getPlank() {
        return plank;
    }

    public int getIsSettingUpload() {
        return isSettingUpload;
    }

    public void setIsSettingUpload(int isSettingUpload) {
        this.isSettingUpload = isSettingUpload;
    }
}
