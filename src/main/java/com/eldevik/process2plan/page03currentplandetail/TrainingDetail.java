package com.eldevik.process2plan.page03currentplandetail;

import com.eldevik.wecoachData.Action;

/** A row of a training group's detail: the action, its name and its count per group. */
public class TrainingDetail {
    public String actionName;
    public Action action;
    public int actionCount;
}
