package com.eldevik.jsonData;

import java.io.Serializable;

/** One group: its goal in repetitions (seconds for timed actions) and the rest after it in seconds. */
public class PlanPackageActionGroupMo implements Serializable {

    public int planPackageActionGroupNum;
    public int planPackageActionGroupResttime;
}
