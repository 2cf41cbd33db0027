package com.eldevik.process1sport.page02plansport;

/** One group on the session's progress bar: its planned count and its state, 0 pending, 1 done. */
public class PlanSportProgressSegment {

    private final int num;
    private int state;

    public PlanSportProgressSegment(int num, int state) {
        this.num = num;
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
