package com.eldevik.process4set.page00set;

import android.graphics.drawable.Drawable;

/** A row of the settings: type 0 spacer, 1 personal info with the name, 2 voice-coach switch, 3 plain row. */
public class SetActivityItemModel {
    public int type;
    public String itemName;
    public Drawable icon;
    public String userName;
}
