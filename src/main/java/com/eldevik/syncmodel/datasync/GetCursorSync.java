/*
 * Sends the last sync time kept in SyncPref. On error 0 it stores the server's new sync time. When
 * the reply also holds plan_progress and the local upload mark is 1, it overwrites the cursor with
 * that progress. A cursor with mark 0 keeps its local values, so a choice not yet uploaded wins
 * over the server's.
 */
package com.eldevik.syncmodel.datasync;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eldevik.syncmodel.CookieRequest;
import com.eldevik.syncmodel.ModelConsts;
import com.eldevik.wecoachData.EditCursor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the plan progress stored on the server and takes it when the local cursor has nothing
 * waiting for upload.
 */
public class GetCursorSync {
    private static final String URL = "https://sync-server.example:8077/kcoach/get_plan_progress/";

    public interface GetCursorSyncInterface {
        void onGetCursorSyncFinished(int resultCode);
    }

    GetCursorSyncInterface mCallback;

    public GetCursorSync(GetCursorSyncInterface callback) {
        mCallback = callback;
    }

    public CookieRequest getGetCursorSync(Context context) {
        final SharedPreferences syncPreferences = context.getSharedPreferences("SyncPref", Context.MODE_PRIVATE);
        final SharedPreferences cursorPreferences = context.getSharedPreferences("CursorPref", Context.MODE_PRIVATE);
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        // Sends 0 when no sync has been recorded yet.
        paramsMap.put("syn_time", syncPreferences.getInt("cursorSyncTime", 0));

        return new CookieRequest(URL, new JSONObject(paramsMap), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int errno = response.optInt(ModelConsts.RESPONSE_ERROR_NUMBER, 1);
                    if (errno == 0) {
                        int syn_time = response.getInt("syn_time");
                        // optJSONObject gives null when plan_progress is absent or is not an
                        // object; the cursor is then left alone.
                        JSONObject progress = response.optJSONObject("plan_progress");
                        EditCursor cursor = new EditCursor(cursorPreferences);
                        // For example, right after a plan choice the mark is 0, so the server's
                        // progress is skipped while syn_time still advances.
                        if (progress != null && cursor.getCursorIsupload() == 1) {
                            // A missing field throws before store and before the sync time is
                            // saved, so both stay unchanged and 4 is reported.
                            cursor.setCursorPlanId(progress.getInt("plan_id"));
                            cursor.setCursorTime(progress.getInt("progress_time"));
                            cursor.setCursorPlanPackageOrder(progress.getInt("progress"));
                            cursor.setCursorPlanPackageActionOrder(progress.getInt("action_order"));
                            // The mark stays 1 because these values came from the server, so
                            // nothing is waiting for upload.
                            cursor.setCursorIsupload(1);
                            cursor.store(cursorPreferences);
                        }
                        // apply writes to disk asynchronously, but the next read of these
                        // preferences already sees the new value.
                        syncPreferences.edit().putInt("cursorSyncTime", syn_time).apply();
                        // Callback codes: 0 success, 1 and 2 from the server, 3 network, 4 bad JSON,
                        // 5 any other errno.
                        mCallback.onGetCursorSyncFinished(0);
                    } else if (errno == 1 || errno == 2) {
                        mCallback.onGetCursorSyncFinished(errno);
                    } else {
                        mCallback.onGetCursorSyncFinished(5);
                    }
                } catch (JSONException e) {
                    mCallback.onGetCursorSyncFinished(4);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, including no connection or an HTTP error status, reports 3.
                mCallback.onGetCursorSyncFinished(3);
            }
        });
    }
}
