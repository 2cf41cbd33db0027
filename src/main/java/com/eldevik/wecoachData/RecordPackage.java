/*
 * Carries one training record between a RecordPackage row, ContentValues and a Parcel. select
 * reads nine columns by position, values() writes the same nine by name, and writeToParcel and
 * createFromParcel write and read them in one fixed order. Adding a field therefore means changing
 * the table and all four places. insert replaces any row with the same id, while update only
 * changes a row that already exists. The Isupload and Isossupload finders let the caller list rows
 * by their upload state, and the date strings are derived from recordPackageTime.
 */
package com.eldevik.wecoachData;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One training done, a row of the RecordPackage table. Its id is its time in seconds, which also
 * names its detail file. Type 0 free training, 1 a training group, 2 a plan day; duration in
 * seconds, heat in cal, achievement in percent. Isupload and Isossupload are 0 while the row and
 * its file wait for upload.
 */
public class RecordPackage implements Parcelable {

    private int recordPackageId;
    private int recordPackageType;
    private String recordPackageName;
    /**
     * Seconds since the epoch, held as an int; the date methods multiply by 1000L so the product
     * is a long, because for example 1,700,000,000 × 1000 would not fit in an int.
     */
    private int recordPackageTime;
    private int recordPackageDuration;
    private int recordPackageHeat;
    /**
     * Stored in a REAL column and read back with getFloat.
     */
    private float recordPackageAchieveration;
    private int recordPackageIsupload;
    private int recordPackageIsossupload;

    /**
     * All numeric fields start at 0 and the name at null, so a new record has both upload flags at
     * 0 until set.
     */
    public RecordPackage() {
    }

    public static RecordPackage selectById(int id) {
        // recordPackageId is the primary key, so the list holds at most one record.
        List<RecordPackage> list = select("SELECT * FROM RecordPackage WHERE recordPackageId=?", String.valueOf(id));
        return list.isEmpty() ? null : list.get(0);
    }

    /** Every record, the newest first. */
    public static List<RecordPackage> selectAll() {
        // Sorted by recordPackageTime, not by id, so ordering stays right even if an id and its
        // time differ.
        return select("SELECT * FROM RecordPackage ORDER BY recordPackageTime DESC");
    }

    /**
     * For example, selectByIsupload(0) lists the rows whose flag is still 0; the value is passed
     * as a bound string argument.
     */
    public static List<RecordPackage> selectByIsupload(int isupload) {
        return select("SELECT * FROM RecordPackage WHERE recordPackageIsupload=?", String.valueOf(isupload));
    }

    public static List<RecordPackage> selectByIsossupload(int isossupload) {
        return select("SELECT * FROM RecordPackage WHERE recordPackageIsossupload=?", String.valueOf(isossupload));
    }

    /**
     * Columns 0 to 8 follow the CREATE TABLE order in StrengthDatabase, which SELECT * depends on;
     * an empty result gives an empty list, never null.
     */
    private static List<RecordPackage> select(String sql, String... args) {
        List<RecordPackage> list = new ArrayList<RecordPackage>();
        Cursor c = StrengthDatabase.get().rawQuery(sql, args);
        while (c.moveToNext()) {
            RecordPackage r = new RecordPackage();
            r.recordPackageId = c.getInt(0);
            r.recordPackageType = c.getInt(1);
            r.recordPackageName = c.getString(2);
            r.recordPackageTime = c.getInt(3);
            r.recordPackageDuration = c.getInt(4);
            r.recordPackageHeat = c.getInt(5);
            r.recordPackageAchieveration = c.getFloat(6);
            r.recordPackageIsupload = c.getInt(7);
            r.recordPackageIsossupload = c.getInt(8);
            list.add(r);
        }
        c.close();
        return list;
    }

    private ContentValues values() {
        ContentValues v = new ContentValues();
        v.put("recordPackageId", recordPackageId);
        v.put("recordPackageType", recordPackageType);
        v.put("recordPackageName", recordPackageName);
        v.put("recordPackageTime", recordPackageTime);
        v.put("recordPackageDuration", recordPackageDuration);
        v.put("recordPackageHeat", recordPackageHeat);
        v.put("recordPackageAchieveration", recordPackageAchieveration);
        v.put("recordPackageIsupload", recordPackageIsupload);
        v.put("recordPackageIsossupload", recordPackageIsossupload);
        return v;
    }

    public void insert() {
        // CONFLICT_REPLACE makes insert overwrite an existing row with the same id rather than
        // fail, so it can also re-save a record.
        StrengthDatabase.get().insertWithOnConflict("RecordPackage", null, values(), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void update() {
        // Matches on recordPackageId only; when no row has that id, nothing is written and no row
        // is added, unlike insert.
        StrengthDatabase.get().update("RecordPackage", values(), "recordPackageId=?",
                new String[]{String.valueOf(recordPackageId)});
    }

    /** The day of the record as the history list titles it, "2026年12月17日 星期四". */
    public String getDateString() {
        // Locale.CHINA supplies Chinese weekday names for EEEE, and SimpleDateFormat uses the
        // device's default time zone; in UTC, for example, a time of 86400 becomes 1970年1月2日.
        return new SimpleDateFormat("yyyy年M月d日 EEEE", Locale.CHINA).format(new Date(recordPackageTime * 1000L));
    }

    /** The day of the record in its cloud-storage key, "20261217". */
    public String getDateStringForUpload() {
        // MM and dd are zero-padded, so 1 February gives "0201" here, while getDateString's M and
        // d give "2月1日".
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date(recordPackageTime * 1000L));
    }

    /** The same day as getDateStringForUpload, so a download finds what was uploaded. */
    public String getRecordPackageDate() {
        // Delegating keeps this value identical to the upload key format, with no second pattern
        // to keep in step.
        return getDateStringForUpload();
    }

    public int getRecordPackageId() {
        return recordPackageId;
    }

    public void setRecordPackageId(int recordPackageId) {
        this.recordPackageId = recordPackageId;
    }

    public int getRecordPackageType() {
        return recordPackageType;
    }

    public void setRecordPackageType(int recordPackageType) {
        this.recordPackageType = recordPackageType;
    }

    public String getRecordPackageName() {
        return recordPackageName;
    }

    public void setRecordPackageName(String recordPackageName) {
        this.recordPackageName = recordPackageName;
    }

    public int getRecordPackageTime() {
        return recordPackageTime;
    }

    public void setRecordPackageTime(int recordPackageTime) {
        this.recordPackageTime = recordPackageTime;
    }

    public int getRecordPackageDuration() {
        return recordPackageDuration;
    }

    public void setRecordPackageDuration(int recordPackageDuration) {
        this.recordPackageDuration = recordPackageDuration;
    }

    public int getRecordPackageHeat() {
        return recordPackageHeat;
    }

    public void setRecordPackageHeat(int recordPackageHeat) {
        this.recordPackageHeat = recordPackageHeat;
    }

    public float getRecordPackageAchieveration() {
        return recordPackageAchieveration;
    }

    public void setRecordPackageAchieveration(float recordPackageAchieveration) {
        this.recordPackageAchieveration = recordPackageAchieveration;
    }

    public int getRecordPackageIsupload() {
        return recordPackageIsupload;
    }

    public void setRecordPackageIsupload(int recordPackageIsupload) {
        this.recordPackageIsupload = recordPackageIsupload;
    }

    public void setRecordPackageIsossupload(int recordPackageIsossupload) {
        this.recordPackageIsossupload = recordPackageIsossupload;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel fields are read by position, so this order must match createFromParcel exactly;
        // one mismatch shifts every later field.
        dest.writeInt(recordPackageId);
        dest.writeInt(recordPackageType);
        // writeString accepts a null name, and readString gives it back as null.
        dest.writeString(recordPackageName);
        dest.writeInt(recordPackageTime);
        dest.writeInt(recordPackageDuration);
        dest.writeInt(recordPackageHeat);
        dest.writeFloat(recordPackageAchieveration);
        dest.writeInt(recordPackageIsupload);
        dest.writeInt(recordPackageIsossupload);
    }

    public static final Creator<RecordPackage> CREATOR = new Creator<RecordPackage>() {
        @Override
        public RecordPackage createFromParcel(Parcel in) {
            RecordPackage r = new RecordPackage();
            r.recordPackageId = in.readInt();
            r.recordPackageType = in.readInt();
            r.recordPackageName = in.readString();
            r.recordPackageTime = in.readInt();
            r.recordPackageDuration = in.readInt();
            r.recordPackageHeat = in.readInt();
            r.recordPackageAchieveration = in.readFloat();
            r.recordPackageIsupload = in.readInt();
            r.recordPackageIsossupload = in.readInt();
            return r;
        }

        @Override
        public RecordPackage[] newArray(int size) {
            return new RecordPackage[size];
        }
    };
}
