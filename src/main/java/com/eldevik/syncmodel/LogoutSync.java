/*
 * Builds the logout request. On success and on failure alike, it drops the stored cookies and
 * passes a message and a dialog dismissal to its callback.
 */
package com.eldevik.syncmodel;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eldevik.kcoach.WecoachLog;

import org.json.JSONObject;

public class LogoutSync {

    private static final String URL = "http://sync-server.example:8077/user/logout/";
    private static final String TAG = LogoutSync.class.getName();

    public interface LogoutModelInterface {
        void showWarnInfo(String warnInfo);
        void dismissDialog();
    }

    /**
     * Set once in the constructor; both listeners call it, so it must not be null.
     */
    LogoutModelInterface mCallback;

    public LogoutSync(LogoutModelInterface callback) {
        mCallback = callback;
    }

    /** Ends the session on the server; the stored cookie is dropped once the server answered. */
    public CookieRequest getLogoutModel() {
        // The body is an empty JSON object; the session is identified by the Cookie header that
        // CookieRequest adds.
        return new CookieRequest(URL, new JSONObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        WecoachLog.i(TAG, "onResponse: " + response.toString());
                        CookieRequest.clearCookies();
                        mCallback.showWarnInfo("登出成功");
                        mCallback.dismissDialog();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        WecoachLog.i(TAG, "error: " + error.toString());
                        // Cookies are cleared even when the server was not reached, so the local
                        // session ends either way.
                        CookieRequest.clearCookies();
                        mCallback.showWarnInfo("连接失败,请检查网络");
                        mCallback.dismissDialog();
                    }
                });
    }
}
