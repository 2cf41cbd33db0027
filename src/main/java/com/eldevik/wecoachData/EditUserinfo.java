/*
 * Loads the user's details from SharedPreferences in the constructor and writes all of them back
 * in store. Setters change only the object until store runs. Missing keys get defaults, so a new
 * user reads as a 170 cm, 60 kg male with empty account and name.
 */
package com.eldevik.wecoachData;

import android.content.SharedPreferences;

/**
 * The user's details, kept in the "UserinfoPref" preferences; "account" is the logged-in account.
 * Gender 0 is male, 1 female; height in cm, weight in kg.
 */
public class EditUserinfo {

    private String account;
    private String nickName;
    private int gender;
    private int height;
    private int weight;
    private String birthday;
    private String bindMac;
    private int isUserinfoUpload;

    public EditUserinfo(SharedPreferences preferences) {
        // Missing strings become empty, not null, so callers can test for "" instead of null.
        account = preferences.getString("account", "");
        nickName = preferences.getString("nickName", "");
        gender = preferences.getInt("gender", 0);
        height = preferences.getInt("height", 170);
        weight = preferences.getInt("weight", 60);
        birthday = preferences.getString("birthday", "1990-01-01");
        bindMac = preferences.getString("bindMac", "");
        // Defaults to 1, so details that were never stored are not queued for upload.
        isUserinfoUpload = preferences.getInt("isUserinfoUpload", 1);
    }

    public void store(SharedPreferences preferences) {
        // The account has no setter here, so store writes back the value that was loaded. commit
        // blocks until the write ends.
        preferences.edit()
                .putString("account", account)
                .putString("nickName", nickName)
                .putInt("gender", gender)
                .putInt("height", height)
                .putInt("weight", weight)
                .putString("birthday", birthday)
                .putString("bindMac", bindMac)
                .putInt("isUserinfoUpload", isUserinfoUpload)
                .commit();
    }

    public String getAccount() {
        return account;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getBindMac() {
        return bindMac;
    }

    public void setBindMac(String bindMac) {
        this.bindMac = bindMac;
    }

    public int getIsUserinfoUpload() {
        return isUserinfoUpload;
    }

    public void setIsUserinfoUpload(int isUserinfoUpload) {
        this.isUserinfoUpload = isUserinfoUpload;
    }
}
