/*
 * Collects the custom groups whose upload mark is 0 and sends them as one JSON array in a
 * CookieRequest. The server reply, or a failure, is mapped to a single result code for the
 * callback. The database is read when the request is built, so groups changed after that call are
 * not included.
 */
package com.eldevik.syncmodel;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eldevik.wecoachData.UserCustomPackageSummary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the custom groups waiting for upload, removed ones included; the callers mark them
 * uploaded on success.
 */
public class SetCustomGroupSync {

    private static final String URL = "http://sync-server.example:8077/kcoach/set_custom_group/";

    public interface SetCustomGroupSyncInterface {
        void OnSetCustomGroupSyncInterfaceFinished(int resultCode);
    }

    SetCustomGroupSyncInterface mCallback;

    public SetCustomGroupSync(SetCustomGroupSyncInterface callback) {
        mCallback = callback;
    }

    public CookieRequest getSetCustomGroupSync(Context context) {
        // Takes the rows with mark 0, deleted ones included, since is_del is sent for each. With
        // none pending, the request still goes out with an empty array.
        List<UserCustomPackageSummary> pending = UserCustomPackageSummary.selectByIsupload(0);
        List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
        for (UserCustomPackageSummary summary : pending) {
            Map<String, Object> group = new HashMap<String, Object>();
            group.put("group_id", summary.getSummaryId());
            group.put("group_name", summary.getSummaryName());
            group.put("is_del", summary.getSummaryIsdelete());
            group.put("duration", summary.getSummaryDuration());
            group.put("heat", summary.getSummaryHeat());
            groups.add(group);
        }
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        // JSONObject turns the list of maps into an array of objects, as in
        // {"custom_groups":[{"group_id":…,"is_del":…}]}.
        paramsMap.put("custom_groups", groups);

        return new CookieRequest(URL, new JSONObject(paramsMap), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A reply without errno reads as 1 and so is reported as server code 1.
                    int errno = response.optInt(ModelConsts.RESPONSE_ERROR_NUMBER, 1);
                    if (errno == 0) {
                        // The value is not kept, but a reply without syn_time throws and reports 4
                        // instead of 0.
                        response.getInt("syn_time");
                        // Callback codes: 0 success, 1 and 2 from the server, 3 network, 4 bad JSON,
                        // 5 any other errno.
                        mCallback.OnSetCustomGroupSyncInterfaceFinished(0);
                    } else if (errno == 1 || errno == 2) {
                        mCallback.OnSetCustomGroupSyncInterfaceFinished(errno);
                    } else {
                        mCallback.OnSetCustomGroupSyncInterfaceFinished(5);
                    }
                } catch (JSONException e) {
                    mCallback.OnSetCustomGroupSyncInterfaceFinished(4);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, including no connection or an HTTP error status, reports 3.
                mCallback.OnSetCustomGroupSyncInterfaceFinished(3);
            }
        });
    }
}
