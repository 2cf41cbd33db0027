package com.eldevik.wecoachData;

import java.io.Serializable;

/** An action picked for a custom group: one group of number repetitions (seconds if timed), then restTime seconds of rest. */
public class ChosenAction implements Serializable {

    public Action action;
    public int number;
    public int restTime;
}
