/*
 * Sends every request as an uncached POST whose headers carry the stored cookies. Each response's
 * Set-Cookie headers update that store before the body is parsed as JSON. The store is a
 * preferences file reached through MyApp.get(), so the application must exist before any request.
 * getCookieHeader and clearCookies let other code read or wipe the same store.
 */
package com.eldevik.syncmodel;

import android.content.SharedPreferences;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A JSON POST to the sync server that keeps the session cookies the server sets and sends them
 * back with every later request. The cookies live in "CookiePref", so the session survives a restart.
 */
public class CookieRequest extends JsonObjectRequest {

    private static final String COOKIE_PREF = "CookiePref";

    public CookieRequest(String url, JSONObject jsonRequest,
                         Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, jsonRequest, listener, errorListener);
        // With caching off, each sync reaches the server and every response passes through
        // parseNetworkResponse.
        setShouldCache(false);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A new map replaces whatever the parent class would send, so only Accept and Cookie go
        // out.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "application/json");
        String cookie = getCookieHeader();
        if (cookie.length() > 0) {
            headers.put("Cookie", cookie);
        }
        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        if (response.allHeaders != null) {
            SharedPreferences.Editor editor = cookies().edit();
            for (Header header : response.allHeaders) {
                if (!"Set-Cookie".equalsIgnoreCase(header.getName())) {
                    continue;
                }
                String value = header.getValue();
                // Only the part before the first semicolon is kept. For example, "sid=abc; Path=/"
                // gives "sid=abc", with name sid and value abc; the other attributes are dropped.
                String pair = value.split(";", 2)[0].trim();
                int eq = pair.indexOf('=');
                // Skips headers with no '=' or with an empty name.
                if (eq <= 0) {
                    continue;
                }
                String name = pair.substring(0, eq);
                String content = pair.substring(eq + 1);
                // An empty value, or a Max-Age=0 anywhere in the header in any case, deletes the
                // cookie, as in "sid=; Max-Age=0".
                if (content.length() == 0 || value.toLowerCase().contains("max-age=0")) {
                    editor.remove(name);
                } else {
                    editor.putString(name, content);
                }
            }
            // Written before the body is parsed, so the cookies are kept even when the body is not
            // valid JSON.
            editor.commit();
        }
        return super.parseNetworkResponse(response);
    }

    /** The stored cookies as a Cookie header value, empty when there are none. */
    public static String getCookieHeader() {
        StringBuilder sb = new StringBuilder();
        // The order follows the preference map's iteration. Two cookies a=1 and b=2 give "a=1;
        // b=2".
        for (Map.Entry<String, ?> entry : cookies().getAll().entrySet()) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }

    public static void clearCookies() {
        cookies().edit().clear().commit();
    }

    private static SharedPreferences cookies() {
        // Mode 0 is MODE_PRIVATE.
        return MyApp.get().getSharedPreferences(COOKIE_PREF, 0);
    }
}
