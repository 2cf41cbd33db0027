/*
 * Builds a CookieRequest that logs in with a username and password and reports the result through
 * a callback. The body carries usertype 1 when HttpEldevikCode.isEmail accepts the username, else
 * 0. On code "0" the listener shows success, records the login type in the WeCoachPref
 * preferences, then calls dataLogin and loginToMain in that order; any other code shows a failure
 * message. dismissDialog follows in both cases, and also after a network error.
 */
package com.eldevik.syncmodel;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eldevik.httpcode.HttpEldevikCode;
import com.eldevik.kcoach.WecoachLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginSync {

    private static final String URL = "https://sync-server.example:8077/user/login/";

    public interface LoginModelInterface {
        void dismissDialog();
        void showWarnInfo(String warnInfo);
        void dataLogin(String username);
        void loginToMain();
    }

    LoginModelInterface mCallback;

    public LoginSync(LoginModelInterface callback) {
        mCallback = callback;
    }

    public CookieRequest getLoginModel(final String username, String password) {
        // The same isEmail check is repeated on success to set userNameType, so the stored type
        // matches the usertype that was sent.
        int userType = HttpEldevikCode.isEmail(username)? 1 : 0;

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("username", username);
        map.put("usertype", userType);
        map.put("password", password);
        JSONObject params = new JSONObject(map);

        CookieRequest result = new CookieRequest(
                URL,
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println("LoginSynconResponse: " + response.toString());
                        try {
                            // If the error field is missing, getString throws and only a stack
                            // trace is printed, so no message is shown and dismissDialog is not
                            // called.
                            String code = response.getString(ModelConsts.RESPONSE_ERROR_NUMBER);
                            HttpEldevikCode.getCodeInfo(code);
                            if (code.equals("0")) {//登录成功
                                mCallback.showWarnInfo("登录成功");
                                //保存登录信息到sharedPreferences
                                SharedPreferences preferences = MyApp.get().
                                        getSharedPreferences("WeCoachPref",
                                                Context.MODE_PRIVATE);
                                //写入ThirdPartyPlatform和userNameType
                                SharedPreferences.Editor editor = preferences.edit();
                                // ThirdPartyPlatform is reset to 0 on every successful login made
                                // through this request.
                                editor.putInt("ThirdPartyPlatform", 0);
                                // userNameType mirrors the usertype sent in the request: 1 for a
                                // username that isEmail accepts, 0 otherwise.
                                if (HttpEldevikCode.isEmail(username)){//登录名为邮箱
                                    editor.putInt("userNameType",1);
                                }
                                else{
                                    editor.putInt("userNameType",0);
                                }
                                // commit writes synchronously, so both values are saved before
                                // dataLogin and loginToMain run.
                                editor.commit();

                                //登录成功后用用户名更新本地数据
                                mCallback.dataLogin(username);
                                //跳转至主界面
                                mCallback.loginToMain();
                            } else {
                                mCallback.showWarnInfo("登录失败");
                            }
                            // Runs after loginToMain on success, and right after the failure
                            // message otherwise.
                            mCallback.dismissDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        WecoachLog.i("LoginSync", "error: " + error.toString());
                        String warnInfo = "连接失败,请检查网络";
                        mCallback.showWarnInfo(warnInfo);
                        mCallback.dismissDialog();
                    }

                });

        return result;
    }

}
