/*
 * Uploads the user's profile to the sync server when the upload flag on the stored user info is 0.
 * The profile is the nickname, sex, height, weight, birthday and bound device id.
 * getSetUserinfoSync takes the profile from Storage.getUserinfo, wraps it under "userinfo" and
 * returns a request; when the flag is nonzero it returns null. On a success reply the server's
 * sync time is written to "userinfoSyncTime" in "SyncPref", and then the callback gets 0. Other
 * outcomes give 1 or 2 from the server, 3 for a network error, 4 for a bad reply and 5 for an
 * unknown error number.
 */
package com.eldevik.syncmodel.datasync;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eldevik.syncmodel.CookieRequest;
import com.eldevik.syncmodel.ModelConsts;
import com.eldevik.wecoachData.EditUserinfo;
import com.eldevik.wecoachSDK.Storage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetUserinfoSync {
    private static final String URL = "https://sync-server.example:8077/user/set_userinfo/";

    public interface SetUserinfoSyncInterface {
        // The setUserinfoSync callback.
        void onSetUserinfoSyncFinished(int error);
    }

    SetUserinfoSyncInterface mSetUserinfoSyncInterface;

    public SetUserinfoSync(SetUserinfoSyncInterface mCallback) {
        mSetUserinfoSyncInterface = mCallback;
    }

    /**
     * Only builds the request: nothing is posted until the caller adds the returned request to a
     * request queue.
     */
    public CookieRequest getSetUserinfoSync(Context context) {

        EditUserinfo aEditUserinfo = Storage.getUserinfo();

        // A nonzero flag returns null without building a request, so the callback is never invoked
        // and the caller must check for null.
        if (aEditUserinfo.getIsUserinfoUpload() != 0) {
            return null;
        } else {
            final SharedPreferences syncPreferences = context.getSharedPreferences("SyncPref", Context.MODE_PRIVATE);

            // Generate JSON object to post.
            JSONObject params = getSetUserinfoSyncParams(aEditUserinfo);
            // Build the request.
            CookieRequest result = new CookieRequest(URL, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // A missing error field makes getString throw, which is reported as 4.
                        // Only the strings "0", "1" and "2" match the checks below.
                        String errno = response.getString(ModelConsts.RESPONSE_ERROR_NUMBER);

                        // A missing "syn_time" throws before the editor is touched, so no time is
                        // saved and the callback gets 4 despite the success code.
                        if (errno.equals("0")) {
                            // Set model state.
                            int syn_time = response.getInt("syn_time");
                            SharedPreferences.Editor editor = syncPreferences.edit();
                            editor.putInt("userinfoSyncTime", syn_time);
                            // commit writes synchronously on the calling thread, so the time is on
                            // disk before the callback runs, unlike apply in the other syncs.
                            editor.commit();
                            mSetUserinfoSyncInterface.onSetUserinfoSyncFinished(0);
                        } else if (errno.equals("1")) {
                            mSetUserinfoSyncInterface.onSetUserinfoSyncFinished(1);
                        } else if (errno.equals("2")) {
                            mSetUserinfoSyncInterface.onSetUserinfoSyncFinished(2);
                        } else {
                            mSetUserinfoSyncInterface.onSetUserinfoSyncFinished(5);
                        }
                        // 5 indicates unknown errno.
                    } catch (JSONException e) {
                        mSetUserinfoSyncInterface.onSetUserinfoSyncFinished(4);
                        // 4 indicates JSONException.
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mSetUserinfoSyncInterface.onSetUserinfoSyncFinished(3);
                    // 3 indicates VolleyError.
                }
            });
            return result;
        }
    }

    /**
     * This method is for get JSON object.
     */
    private JSONObject getSetUserinfoSyncParams(EditUserinfo aEditUserinfo) {
        // Produces {"userinfo": {...}}, with the gender value sent under the key "sex".
        Map<String, Object> aUserinfoMap = new HashMap<>();

        aUserinfoMap.put("nickname", aEditUserinfo.getNickName());
        aUserinfoMap.put("sex", aEditUserinfo.getGender());
        aUserinfoMap.put("height", aEditUserinfo.getHeight());
        aUserinfoMap.put("weight", aEditUserinfo.getWeight());
        aUserinfoMap.put("birthday", aEditUserinfo.getBirthday());
        // The value from getBindMac is sent under the key "device_id".
        aUserinfoMap.put("device_id", aEditUserinfo.getBindMac());

        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("userinfo", aUserinfoMap);

        return new JSONObject(paramsMap);
    }
}
