/*
 * Maps a training group to and from a table whose name each subclass supplies through table().
 * select creates instances with a Supplier, once to learn the table and once per row, and fills
 * them from the columns by position. insert and update write back every field. markDeleted changes
 * only the two flags by id, so a removed row stays in the table, flagged to be uploaded.
 */
package com.eldevik.wecoachData;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * A training group in the user's list, a row of the table its subclass names. Duration in
 * seconds, heat in cal; Isdelete 1 once removed, Isupload and Isossupload 0 while waiting for upload.
 */
abstract class PackageSummary {

    private int summaryId;
    private String summaryName;
    private int summaryDuration;
    private int summaryHeat;
    private int summaryIsdelete;
    private int summaryIsupload;
    private int summaryIsossupload;

    abstract String table();

    /**
     * A null filter selects every row. Otherwise the filter is appended after WHERE and args fill
     * its "?" marks. Example: select(Sub::new, "summaryIsupload=?", "0") returns the rows waiting
     * for upload.
     */
    static <T extends PackageSummary> List<T> select(Supplier<T> kind, String where, String... args) {
        List<T> list = new ArrayList<T>();
        Cursor c = StrengthDatabase.get().rawQuery(
                "SELECT * FROM " + kind.get().table() + (where == null ? "" : " WHERE " + where)
                        + " ORDER BY rowid", args);
        while (c.moveToNext()) {
            T s = kind.get();
            // Reads by position, so the table's columns must keep the order id, name, duration,
            // heat, Isdelete, Isupload, Isossupload.
            s.setSummaryId(c.getInt(0));
            s.setSummaryName(c.getString(1));
            s.setSummaryDuration(c.getInt(2));
            s.setSummaryHeat(c.getInt(3));
            s.setSummaryIsdelete(c.getInt(4));
            s.setSummaryIsupload(c.getInt(5));
            s.setSummaryIsossupload(c.getInt(6));
            list.add(s);
        }
        c.close();
        return list;
    }

    /** Marks the row removed and waiting for upload; the number of rows changed. */
    static int markDeleted(String table, int id) {
        ContentValues v = new ContentValues();
        v.put("summaryIsdelete", 1);
        v.put("summaryIsupload", 0);
        return StrengthDatabase.get().update(table, v, "summaryId=?", new String[]{String.valueOf(id)});
    }

    private ContentValues values() {
        ContentValues v = new ContentValues();
        v.put("summaryId", summaryId);
        v.put("summaryName", summaryName);
        v.put("summaryDuration", summaryDuration);
        v.put("summaryHeat", summaryHeat);
        v.put("summaryIsdelete", summaryIsdelete);
        v.put("summaryIsupload", summaryIsupload);
        v.put("summaryIsossupload", summaryIsossupload);
        return v;
    }

    public void insert() {
        // A row that clashes on a unique key is replaced, which makes insert usable as an
        // overwrite.
        StrengthDatabase.get().insertWithOnConflict(table(), null, values(), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void update() {
        // Only changes an existing row; a summary that has never been inserted is not written.
        StrengthDatabase.get().update(table(), values(), "summaryId=?", new String[]{String.valueOf(summaryId)});
    }

    public int getSummaryId() {
        return summaryId;
    }

    public void setSummaryId(int summaryId) {
        this.summaryId = summaryId;
    }

    public String getSummaryName() {
        return summaryName;
    }

    public void setSummaryName(String summaryName) {
        this.summaryName = summaryName;
    }

    public int getSummaryDuration() {
        return summaryDuration;
    }

    public void setSummaryDuration(int summaryDuration) {
        this.summaryDuration = summaryDuration;
    }

    public int getSummaryHeat() {
        return summaryHeat;
    }

    public void setSummaryHeat(int summaryHeat) {
        this.summaryHeat = summaryHeat;
    }

    public int getSummaryIsdelete() {
        return summaryIsdelete;
    }

    public void setSummaryIsdelete(int summaryIsdelete) {
        this.summaryIsdelete = summaryIsdelete;
    }

    public int getSummaryIsupload() {
        return summaryIsupload;
    }

    public void setSummaryIsupload(int summaryIsupload) {
        this.summaryIsupload = summaryIsupload;
    }

    public void setSummaryIsossupload(int summaryIsossupload) {
        this.summaryIsossupload = summaryIsossupload;
    }
}
