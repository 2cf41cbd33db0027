/*
 * Uploads the user's strength-training settings to the sync server, but only while the upload flag
 * in "UserinfoPref" is 0. The settings are the voice coach, the push choices, the test level and
 * the pushup, squat and plank values. getSetSettingSync checks the flag, has
 * getSetSettingSyncParams build the body under the key "setting", and returns a request whose
 * listeners turn the reply into a callback code. On success it saves the server's sync time under
 * "settingSyncTime" and sets the flag to 1. Later calls then return null until the flag is set
 * back to 0. The codes are 0 for success, 1 or 2 from the server, 3 for a network error, 4 for a
 * bad reply and 5 for an unknown error number.
 */
package com.eldevik.syncmodel.datasync;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eldevik.syncmodel.CookieRequest;
import com.eldevik.syncmodel.ModelConsts;
import com.eldevik.wecoachData.EditStrengthSetting;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetSettingSync {
    private static final String URL = "https://sync-server.example:8077/kcoach/set_setting/";

    SetSettingSyncInterface mSetSettingSyncInterface;

    public interface SetSettingSyncInterface {
        // The setSettingSync callback.
        void onSetSettingSyncFinished(int error);
    }

    public SetSettingSync(SetSettingSyncInterface mCallback) {
        mSetSettingSyncInterface = mCallback;
    }

    /**
     * Only builds the request: it is sent, and the callback fires, only after the caller adds it
     * to a request queue.
     */
    public CookieRequest getSetSettingSync(Context context) {

        SharedPreferences userinfoPreferences = context.getSharedPreferences("UserinfoPref", Context.MODE_PRIVATE);
        EditStrengthSetting aEditStrengthSetting = new EditStrengthSetting(userinfoPreferences);

        // Any nonzero flag means there is nothing to upload. The null return sends nothing and
        // never invokes the callback, so callers must check for null.
        if (aEditStrengthSetting.getIsSettingUpload() != 0) {
            return null;
        } else {
            final SharedPreferences syncPreferences = context.getSharedPreferences("SyncPref", Context.MODE_PRIVATE);

            // Generate JSON object to post.
            JSONObject params = getSetSettingSyncParams(aEditStrengthSetting);
            // Build the request.
            CookieRequest result = new CookieRequest(URL, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // getString throws when the error field is missing, which ends in code 4.
                        // Because the checks below compare strings, only "0", "1" and "2" are
                        // recognised, and anything else gives 5.
                        String errno = response.getString(ModelConsts.RESPONSE_ERROR_NUMBER);

                        if (errno.equals("0")) {
                            // Set model state.
                            int syn_time = response.getInt("syn_time");
                            SharedPreferences.Editor editor = syncPreferences.edit();
                            editor.putInt("settingSyncTime", syn_time);
                            editor.apply();
                            // A fresh EditStrengthSetting is read from preferences here instead of
                            // reusing the one whose values were sent.
                            EditStrengthSetting aEditStrengthSetting = new EditStrengthSetting(userinfoPreferences);
                            // Setting the flag to 1 makes the next getSetSettingSync call return
                            // null, so the same settings are not posted again.
                            aEditStrengthSetting.setIsSettingUpload(1);
                            aEditStrengthSetting.store(userinfoPreferences);
                            mSetSettingSyncInterface.onSetSettingSyncFinished(0);
                        } else if (errno.equals("1")) {
                            mSetSettingSyncInterface.onSetSettingSyncFinished(1);
                        } else if (errno.equals("2")) {
                            mSetSettingSyncInterface.onSetSettingSyncFinished(2);
                        } else {
                            mSetSettingSyncInterface.onSetSettingSyncFinished(5);
                        }
                        // 5 indicates unknown errno.
                    } catch (JSONException e) {
                        mSetSettingSyncInterface.onSetSettingSyncFinished(4);
                        // 4 indicates JSONException.
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mSetSettingSyncInterface.onSetSettingSyncFinished(3);
                    // 3 indicates VolleyError.
                }
            });
            return result;
        }
    }

    /**
     * This method is for get JSON object.
     */
    private JSONObject getSetSettingSyncParams(EditStrengthSetting aEditStrengthSetting) {
        // Produces {"setting": {...}} with seven entries taken straight from the getters.
        Map<String, Object> aSettingMap = new HashMap<>();

        aSettingMap.put("voice_coach", aEditStrengthSetting.getCoach());
        // The value from getDisablePush is sent under "is_push" exactly as read, with no
        // conversion.
        aSettingMap.put("is_push", aEditStrengthSetting.getDisablePush());
        aSettingMap.put("push_time", aEditStrengthSetting.getPushMins());
        aSettingMap.put("test_level", aEditStrengthSetting.getTestLevel());
        aSettingMap.put("pushup", aEditStrengthSetting.getPushup());
        aSettingMap.put("squat", aEditStrengthSetting.getSquat());
        aSettingMap.put("plank", aEditStrengthSetting.getPlank());

        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("setting", aSettingMap);

        return new JSONObject(paramsMap);
    }


}
