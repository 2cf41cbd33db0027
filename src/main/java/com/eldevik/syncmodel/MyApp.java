package com.eldevik.syncmodel;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.eldevik.jsonutils.OssUtil;
import com.eldevik.wecoachDataInit.SqliteIniter;

/**
 * The application: one instance, reached through get(), holding the app's one Volley queue. At
 * start it points the file directories at the app's storage and sets up the local data.
 */
public class MyApp extends Application {

    private static MyApp sInstance;
    private RequestQueue mRequestQueue;

    public static MyApp get() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        OssUtil.init(this);
        SqliteIniter.initWecoachData(this);
    }

    public synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }
}
