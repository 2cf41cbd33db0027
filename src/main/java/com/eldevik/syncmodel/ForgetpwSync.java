/*
 * Builds a CookieRequest that posts a username as JSON to the password-reset endpoint. The
 * response listener shows the success message only when the reply's code field equals "1040" and
 * the default failure message otherwise; a network error shows a connection message. Nothing here
 * sends the request or dismisses any dialog.
 */
package com.eldevik.syncmodel;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eldevik.kcoach.WecoachLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetpwSync {

    private static final String URL = "http://sync-server.example:8077/user/reset_password/";
    private static final String TAG = ForgetpwSync.class.getName();

    public interface ForgetpwModelInterface {
        void showWarnInfo(String warnInfo);
    }

    ForgetpwModelInterface mCallback;

    public ForgetpwSync(ForgetpwModelInterface callback) {
        mCallback = callback;
    }

    public CookieRequest getForgetpwModel(String username) {
        String url = URL;

        Map<String, String> map = new HashMap<String, String>();
        map.put("username", username);

        JSONObject params = new JSONObject(map);

        CookieRequest jsonObjectRequest = new CookieRequest(
                url,
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        WecoachLog.i(TAG, "onResponse: " + response.toString());
                        try {
                            // Starts as the failure message and is replaced only on code "1040";
                            // this class reads the field named code, not
                            // ModelConsts.RESPONSE_ERROR_NUMBER as the other sync classes do.
                            String warnInfo = "邮件发送失败";
                            if (response.getString("code").equals("1040")) {
                                warnInfo = "邮件发送成功，请注意查收";
                            }
                            mCallback.showWarnInfo(warnInfo);
                        } catch (JSONException e) {
                            // When the code field is missing, only a stack trace is printed and
                            // the callback receives no message at all.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        WecoachLog.i(TAG, "error: " + error.toString());
                        String warnInfo = "连接失败,请检查网络";
                        mCallback.showWarnInfo(warnInfo);
                    }

                });

        return jsonObjectRequest;
    }
}
