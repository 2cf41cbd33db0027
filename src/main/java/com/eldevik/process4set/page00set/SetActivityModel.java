/*
 * Builds the row list for a settings screen and keeps a few user settings read once at
 * construction. The constructor reads the platform flag from "WeCoachPref", the coach value
 * through EditStrengthSetting over "UserinfoPref", and the bound MAC from Storage, then calls
 * fillItemList, whose rows depend on that flag. Each row is a SetActivityItemModel tagged by an
 * int type: 0 spacer, 1 profile row, 2 vocal coach row, 3 labelled action row. setUserinfoCoach
 * raises a flag that callers can poll, and changeBindState rereads the binding and rebuilds the
 * list.
 */
package com.eldevik.process4set.page00set;

import android.content.Context;
import android.content.SharedPreferences;

import com.eldevik.syncmodel.MyApp;
import com.eldevik.wecoachData.EditStrengthSetting;
import com.eldevik.wecoachData.EditUserinfo;
import com.eldevik.wecoachSDK.Storage;

import java.util.ArrayList;
import java.util.List;

public class SetActivityModel {
    /**
     * Zero marks an account of this app; any other value marks a third-party login, which drops
     * the password row and takes the profile name from preferences instead.
     */
    private int thirdPartyPlatform;
    private String bindMac;
    private int userinfoCoach;
    /**
     * Starts false and turns true only through setUserinfoCoach; nothing here clears it.
     */
    private boolean userinfoModified;

    public List<SetActivityItemModel> itemList;

    public SetActivityModel(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("WeCoachPref",
                Context.MODE_PRIVATE);

        // Defaults to 0 when the key is absent, so a missing entry is treated as an own-app
        // account.
        thirdPartyPlatform = sharedPref.getInt("ThirdPartyPlatform", 0);

        SharedPreferences userinfoPreferences = context.getSharedPreferences("UserinfoPref",
                Context.MODE_PRIVATE);

        EditStrengthSetting aEditStrengthSetting = new EditStrengthSetting(userinfoPreferences);
        userinfoCoach = aEditStrengthSetting.getCoach();

        EditUserinfo aEditUserinfo = Storage.getUserinfo();
        bindMac = aEditUserinfo.getBindMac();

        // Must run after thirdPartyPlatform is read, since the rows depend on it.
        itemList = fillItemList(context);
    }

    private List<SetActivityItemModel> fillItemList(Context context) {

        // Assigns the field directly as well as returning the list, so the caller's reassignment
        // points at the same new object.
        itemList = new ArrayList<SetActivityItemModel>();
        itemList.add(getEmptyItem());
        itemList.add(getNameItem());
        itemList.add(getEmptyItem());
        itemList.add(getVocalCoachItem());
        itemList.add(getEmptyItem());

        // With the flag at 0 the list has 9 rows (spacer, profile, spacer, coach, spacer,
        // password, logout, spacer, about); otherwise 8.
        if (thirdPartyPlatform == 0)
            itemList.add(getItem("修改密码", context));                      //only MyApp account can change password

        itemList.add(getItem("账号登出", context));

        itemList.add(getEmptyItem());
        itemList.add(getItem("关于", context));
        return itemList;
    }

    private SetActivityItemModel getVocalCoachItem() {
        SetActivityItemModel item = new SetActivityItemModel();
        item.type = 2;
        item.itemName = "语音教练";
        String imgpath = "set_activity_voice_coach";
        // Icons are resolved through MyApp's resources under the fixed package
        // "com.eldevik.kcoach", not through the passed context.
        int imageIdentifier = MyApp.get().getResources().getIdentifier(imgpath, "drawable", "com.eldevik.kcoach");
        item.icon = MyApp.get().getResources().getDrawable(imageIdentifier);
        return item;
    }

    private SetActivityItemModel getEmptyItem() {
        SetActivityItemModel item = new SetActivityItemModel();
        item.type = 0;

        return item;
    }

    private SetActivityItemModel getNameItem() {
        SetActivityItemModel item = new SetActivityItemModel();
        item.type = 1;

        String imgpath = "set_activity_setinformation";
        int imageIdentifier = MyApp.get().getResources().getIdentifier(imgpath, "drawable", "com.eldevik.kcoach");
        item.icon = MyApp.get().getResources().getDrawable(imageIdentifier);
        item.itemName = "个人信息";

        if (thirdPartyPlatform == 0) {                      //my app account
            EditUserinfo aEditUserInfo = Storage.getUserinfo();
            item.userName = aEditUserInfo.getNickName();
        } else { //from thirdparty login
            // Falls back to an empty string when no third-party name was saved.
            item.userName = MyApp.get().getSharedPreferences("WeCoachPref",
                    Context.MODE_PRIVATE).getString("ThirdPartyName", "");
        }
        return item;
    }

    private SetActivityItemModel getItem(String itemName, Context context) {
        SetActivityItemModel item = new SetActivityItemModel();
        item.type = 3;
        item.itemName = itemName;

        // Only five labels map to a drawable name, so a label passed in must match one of these
        // strings exactly.
        String imgpath = "";
        if (itemName.equals("修改密码")) {
            imgpath = "set_activity_setpassword";
        } else if (itemName.equals("账号登出")) {
            imgpath = "set_activity_logout";
        } else if (itemName.equals("解除绑定")) {
            imgpath = "user_unbind";
        } else if (itemName.equals("开启绑定")) {
            imgpath = "user_bind";
        } else if (itemName.equals("关于")) {
            imgpath = "set_activity_setabout";
        }

        int imageIdentifier = MyApp.get().getResources().getIdentifier(imgpath, "drawable", "com.eldevik.kcoach");
        item.icon = MyApp.get().getResources().getDrawable(imageIdentifier);

        return item;
    }

    public boolean isUserinfoModified() {
        return userinfoModified;
    }

    public int getUserinfoCoach() {
        return userinfoCoach;
    }

    public void setUserinfoCoach(int userinfoCoach) {
        this.userinfoCoach = userinfoCoach;
        // Set even when the new value equals the old one.
        userinfoModified = true;
    }

    public void changeBindState(Context context) {
        EditUserinfo aEditUserinfo = Storage.getUserinfo();
        bindMac = aEditUserinfo.getBindMac();
        // Replaces the list reference, so code still holding the previous list keeps the old rows.
        itemList = fillItemList(context);
    }
}
