/*
 * Keeps one shared EditUserinfo in a static field, loaded lazily from the private "UserinfoPref"
 * preferences and written back there on commit; callers read through getUserinfo and save through
 * commit.
 */
package com.eldevik.wecoachSDK;

import android.app.Activity;
import android.content.SharedPreferences;

import com.eldevik.syncmodel.MyApp;
import com.eldevik.wecoachData.EditUserinfo;

public class Storage {
    private static EditUserinfo userinfo;

    private static void reloadUserInfo(){
        SharedPreferences UserinfoPreferences = MyApp.get().getSharedPreferences("UserinfoPref", Activity.MODE_PRIVATE);
        userinfo = new EditUserinfo(UserinfoPreferences);
    }

    public static EditUserinfo getUserinfo(){
        // Preferences are read only on the first call; later calls return the same cached object.
        if(userinfo == null){
            reloadUserInfo();
        }
        return userinfo;
    }

    public static void commit(EditUserinfo aUserinfo){
        // Replacing the cache first means later getUserinfo calls return aUserinfo without
        // rereading preferences.
        userinfo = aUserinfo;
        SharedPreferences UserinfoPreferences = MyApp.get().getSharedPreferences("UserinfoPref", Activity.MODE_PRIVATE);
        userinfo.store(UserinfoPreferences);
    }
}
