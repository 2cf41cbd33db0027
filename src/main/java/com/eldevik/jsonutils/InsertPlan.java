package com.eldevik.jsonutils;

import com.eldevik.syncmodel.MyApp;
import com.eldevik.wecoachDataInit.SqliteIniter;

/**
 * Inserts the plans that came with an app version into the plan directory.
 */
public class InsertPlan {

    private final int ossVersion;

    public InsertPlan(int ossVersion) {
        this.ossVersion = ossVersion;
    }

    public void store() {
        SqliteIniter.copyFolder(MyApp.get(), "plan", OssUtil.STRENGTH_OSS_PLAN_DIR);
    }
}
