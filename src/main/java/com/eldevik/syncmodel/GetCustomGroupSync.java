/*
 * Pulls the user's custom training groups from the server and merges them into local storage.
 * getGetCustomGroupSync sends the last sync time, kept in the SyncPref preferences, together with
 * the ids of locally stored groups; on success it saves the server's new sync time and inserts or
 * updates each group not marked deleted. The caller learns the result through
 * OnGetCustomGroupSyncInterfaceFinished: 0 success, 1 or 2 as returned by the server, 3 network
 * error, 4 JSON parse failure and 5 any other server code.
 */
package com.eldevik.syncmodel;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eldevik.wecoachData.UserCustomPackageSummary;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCustomGroupSync {
    private static final String URL = "http://sync-server.example:8077/kcoach/get_custom_group/";
    private static final String TAG = GetCustomGroupSync.class.getName();
    GetCustomGroupSyncInterface mGetCustomGroupSyncInterface;

    public interface GetCustomGroupSyncInterface {
        void OnGetCustomGroupSyncInterfaceFinished(int errno);
    }

    public GetCustomGroupSync(GetCustomGroupSyncInterface callback){
        mGetCustomGroupSyncInterface = callback;
    }

    /**
     * Only builds the request; the stored sync time and the local id list are read now, when the
     * request is built, not when it is sent.
     */
    public CookieRequest getGetCustomGroupSync(final Context context){
        //获取上次自定义训练组的同步时间
        final SharedPreferences syncPreferences = context.getSharedPreferences("SyncPref",
                Context.MODE_PRIVATE);
        // Defaults to 0 when no sync has been recorded, so the first request sends syn_time 0.
        int syn_time = syncPreferences.getInt("CustomGroupSyncTime2", 0);
        List<Integer> IdList = UserCustomPackageSummary.getIdList();
        JSONObject params = this.getGetCustomGroupSyncParams(syn_time, IdList);
        CookieRequest result = new CookieRequest(
                URL,
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A reply without the error field defaults to 1 and is reported as
                            // errno 1 instead of being treated as success.
                            int errno = response.optInt(ModelConsts.RESPONSE_ERROR_NUMBER, 1);
                            if (0 == errno){
                                //更新自定义训练组的同步时间
                                int syn_time = response.optInt("syn_time", 0);
                                SharedPreferences.Editor editor = syncPreferences.edit();
                                editor.putInt("CustomGroupSyncTime2", syn_time);
                                // apply writes the preference asynchronously; the new value is
                                // visible in memory at once.
                                editor.apply();
                                //获取返回的custom_groups类型数据
                                JSONArray array = response.optJSONArray("custom_groups");
                                for (int i=0; i<array.length(); ++i){
                                    UserCustomPackageSummary aUserCustomPackageSummary = new UserCustomPackageSummary();
                                    JSONObject object = array.getJSONObject(i);
                                    // Groups whose is_del is not 0 are skipped; they are neither
                                    // stored nor removed locally here.
                                    if (object.optInt("is_del") == 0) {
                                        aUserCustomPackageSummary.setSummaryId(object.optInt("group_id"));
                                        aUserCustomPackageSummary.setSummaryName(object.optString("group_name"));
                                        aUserCustomPackageSummary.setSummaryIsdelete(object.optInt("is_del"));
                                        aUserCustomPackageSummary.setSummaryDuration(object.optInt("duration"));
                                        aUserCustomPackageSummary.setSummaryHeat(object.optInt("heat"));
                                        // Groups received from the server are stored with both
                                        // upload flags set to 1.
                                        aUserCustomPackageSummary.setSummaryIsupload(1);
                                        aUserCustomPackageSummary.setSummaryIsossupload(1);
                                        updateCustomSummary(aUserCustomPackageSummary);
                                    }
                                }
                                mGetCustomGroupSyncInterface.OnGetCustomGroupSyncInterfaceFinished(0);
                            } else if (1 == errno || 2 == errno) {
                                mGetCustomGroupSyncInterface.OnGetCustomGroupSyncInterfaceFinished(errno);
                            } else{
                                mGetCustomGroupSyncInterface.OnGetCustomGroupSyncInterfaceFinished(5);
                            }
                        } catch (JSONException e) {
                            // Raised by getJSONObject when an element of custom_groups is not a
                            // JSON object.
                            mGetCustomGroupSyncInterface.OnGetCustomGroupSyncInterfaceFinished(4);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mGetCustomGroupSyncInterface.OnGetCustomGroupSyncInterfaceFinished(3);
                    }
                }
        );

        return result;
    }

    /**
     * Upserts by id: inserts when selectById finds no row with that id, otherwise updates the
     * existing row.
     */
    private void updateCustomSummary(UserCustomPackageSummary aUserCustomPackageSummary) {
        UserCustomPackageSummary findUserCustomPackageSummary = UserCustomPackageSummary.selectById(aUserCustomPackageSummary.getSummaryId());
        if (null == findUserCustomPackageSummary) {
            aUserCustomPackageSummary.insert();
        } else {
            aUserCustomPackageSummary.update();
        }
    }

    private JSONObject getGetCustomGroupSyncParams(int syn_time, List<Integer> local_groups){
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("syn_time", syn_time);
        paramsMap.put("local_groups", local_groups);

        JSONObject params = new JSONObject(paramsMap);

        return params;
    }
}
