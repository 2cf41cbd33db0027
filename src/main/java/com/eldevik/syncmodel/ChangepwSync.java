/*
 * Builds a CookieRequest that posts the old and new password as JSON to the password-change
 * endpoint and reports the outcome through a callback. The request is only constructed here;
 * sending it is up to whoever receives it. Each outcome, whether a server code, a reply without
 * the error field, or a network error, ends with showWarnInfo followed by dismissDialog.
 */
package com.eldevik.syncmodel;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eldevik.httpcode.HttpEldevikCode;
import com.eldevik.kcoach.WecoachLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangepwSync {

    private static final String URL = "https://sync-server.example:8077/user/change_password/";
    private static final String TAG = ChangepwSync.class.getName();

    public interface ChangepwSyncInterface {
        void dismissDialog();
        void showWarnInfo(String warnInfo);
    }

    ChangepwSyncInterface mCallback;

    public ChangepwSync(ChangepwSyncInterface callback) {
        mCallback = callback;
    }

    public CookieRequest getChangepwModel(String old_password, String new_password) {
        String url = URL;

        Map<String, String> map = new HashMap<String, String>();
        map.put("old_password", old_password);
        map.put("new_password", new_password);
        JSONObject params = new JSONObject(map);

        CookieRequest jsonObjectRequest = new CookieRequest(
                url,
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        WecoachLog.i(TAG, "onResponse: " + response.toString());
                        try {
                            // Every server code, success included, is turned into a message by
                            // HttpEldevikCode.getCodeInfo; getString throws when the field is
                            // missing, which leads to the fixed failure message in the catch
                            // block.
                            String code = response.getString(ModelConsts.RESPONSE_ERROR_NUMBER);
                            String warnInfo = HttpEldevikCode.getCodeInfo(code);
                            mCallback.showWarnInfo(warnInfo);
                            mCallback.dismissDialog();
                        } catch (JSONException e) {
                            mCallback.showWarnInfo("修改密码失败");
                            mCallback.dismissDialog();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        WecoachLog.i(TAG, "error: " + error.toString());
                        // Any Volley error, such as a timeout or no connection, shows this same
                        // connection message.
                        String warnInfo = "连接失败,请检查网络";
                        mCallback.showWarnInfo(warnInfo);
                        mCallback.dismissDialog();
                    }

                });

        return jsonObjectRequest;
    }
}
