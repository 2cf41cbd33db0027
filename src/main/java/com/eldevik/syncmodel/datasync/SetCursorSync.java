/*
 * Builds a Volley request that posts the stored plan cursor to the sync server and reports the
 * outcome through one callback. The cursor holds the plan id, progress time, package order and
 * action order. getSetCursorSync reads the cursor from the "CursorPref" preferences and has
 * getSetCursorSyncParams wrap it under "plan_progress". On a successful reply it saves the
 * server's sync time in "SyncPref" and then calls back. The callback gets 0 for success, the
 * server's 1 or 2 unchanged, 3 for a network error, 4 for an unparsable reply and 5 for any other
 * error number.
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

public class SetCursorSync {
    private static final String URL = "https://sync-server.example:8077/kcoach/set_plan_progress/";

    public interface SetCursorSyncInterface {
        // The setCursorSync callback.
        void onSetCursorSyncFinished(int error);
    }

    SetCursorSyncInterface mSetCursorSyncInterface;

    public SetCursorSync(SetCursorSyncInterface mCallback) {
        mSetCursorSyncInterface = mCallback;
    }

    /**
     * Only builds the request: nothing is sent and no callback fires until the caller adds it to a
     * request queue. There is no upload-flag check here, so a request is returned on every call.
     */
    public CookieRequest getSetCursorSync(Context context) {

        SharedPreferences syncPreferences = context.getSharedPreferences("SyncPref", Context.MODE_PRIVATE);
        SharedPreferences cursorPreferences = context.getSharedPreferences("CursorPref", Context.MODE_PRIVATE);
        EditCursor aEditCursor = new EditCursor(cursorPreferences);

        // Generate JSON object to post.
        JSONObject params = getSetCursorSyncParams(aEditCursor);
        // Build the request.
        CookieRequest result = new CookieRequest(URL, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A missing error field defaults to 1, so a reply without it is reported as
                    // error 1 rather than as a parse failure.
                    int errno = response.optInt(ModelConsts.RESPONSE_ERROR_NUMBER, 1);

                    // If "syn_time" is absent, getInt throws before anything is saved, and the
                    // callback gets 4 even though the server reported success.
                    if (errno == 0) {
                        // Set model state.
                        int syn_time = response.getInt("syn_time");
                        SharedPreferences.Editor editor = syncPreferences.edit();
                        editor.putInt("cursorSyncTime", syn_time);
                        // apply writes in the background, so the callback may run before the new
                        // time reaches disk.
                        editor.apply();
                        mSetCursorSyncInterface.onSetCursorSyncFinished(0);
                    } else if (errno == 1 || errno == 2) {
                        mSetCursorSyncInterface.onSetCursorSyncFinished(errno);
                    } else {
                        mSetCursorSyncInterface.onSetCursorSyncFinished(5);
                    }
                    // 5 indicates unknown errno.
                } catch (JSONException e) {
                    mSetCursorSyncInterface.onSetCursorSyncFinished(4);
                    // 4 indicates JSONException.
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mSetCursorSyncInterface.onSetCursorSyncFinished(3);
                // 3 indicates VolleyError.
            }
        });
        return result;
    }

    /**
     * This method is for get JSON object.
     */
    private JSONObject getSetCursorSyncParams(EditCursor aEditCursor) {
        // Produces {"plan_progress": {plan_id, progress_time, progress, action_order}}, with the
        // package order sent under the key "progress".
        Map<String, Object> aCursorMap = new HashMap<>();

        aCursorMap.put("plan_id", aEditCursor.getCursorPlanId());
        aCursorMap.put("progress_time", aEditCursor.getCursorTime());
        aCursorMap.put("progress", aEditCursor.getCursorPlanPackageOrder());
        aCursorMap.put("action_order", aEditCursor.getCursorPlanPackageActionOrder());

        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("plan_progress", aCursorMap);

        return new JSONObject(paramsMap);
    }
}
