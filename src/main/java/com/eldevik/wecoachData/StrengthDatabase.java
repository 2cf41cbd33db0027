/*
 * Gives every data class one shared SQLiteDatabase, opened on demand. Each call to get() builds
 * the path from OssUtil.STRENGTH_DATABASE_DIR and SqliteIniter.DB_NAME. It reopens when no handle
 * exists, when the handle was closed, or when the path differs from the one last opened: it closes
 * any open handle, creates the directory, opens or creates the file, and runs every CREATE TABLE
 * statement. The data classes read columns by position, so these column orders are a contract with
 * their select methods.
 */
package com.eldevik.wecoachData;

import android.database.sqlite.SQLiteDatabase;

import com.eldevik.jsonutils.OssUtil;
import com.eldevik.wecoachDataInit.SqliteIniter;

import java.io.File;

/**
 * The app's one database, Strength2.db in OssUtil.STRENGTH_DATABASE_DIR, shared by every data
 * class. Tables that are missing are made when it opens.
 */
public class StrengthDatabase {

    /**
     * IF NOT EXISTS makes the statements harmless on every reopen, but an existing table keeps its
     * old columns, so a column added here does not reach a database file already created.
     */
    private static final String[] TABLES = {
            "CREATE TABLE IF NOT EXISTS Action(actionId INTEGER PRIMARY KEY, actionName TEXT, actionFocus TEXT,"
                    + " actionText TEXT, actionEquipment INTEGER, actionHeatratio REAL, actionVersion INTEGER,"
                    + " actionWeartype INTEGER)",
            "CREATE TABLE IF NOT EXISTS ActionError(actionErrorId INTEGER PRIMARY KEY, actionErrorName TEXT,"
                    + " shipAction INTEGER)",
            "CREATE TABLE IF NOT EXISTS Plan(planId INTEGER PRIMARY KEY, planName TEXT, planText TEXT)",
            "CREATE TABLE IF NOT EXISTS PlanPackage(planPackageId INTEGER PRIMARY KEY, shipPlan INTEGER,"
                    + " planPackageName TEXT, planPackageOrder INTEGER, planPackageType INTEGER,"
                    + " planPackageDuration INTEGER, planPackageHeat INTEGER, planPackageJson TEXT)",
            "CREATE TABLE IF NOT EXISTS RecordPackage(recordPackageId INTEGER PRIMARY KEY, recordPackageType INTEGER,"
                    + " recordPackageName TEXT, recordPackageTime INTEGER, recordPackageDuration INTEGER,"
                    + " recordPackageHeat INTEGER, recordPackageAchieveration REAL, recordPackageIsupload INTEGER,"
                    + " recordPackageIsossupload INTEGER)",
            "CREATE TABLE IF NOT EXISTS UserPublicPackageSummary(summaryId INTEGER PRIMARY KEY, summaryName TEXT,"
                    + " summaryDuration INTEGER, summaryHeat INTEGER, summaryIsdelete INTEGER, summaryIsupload INTEGER,"
                    + " summaryIsossupload INTEGER)",
            "CREATE TABLE IF NOT EXISTS UserCustomPackageSummary(summaryId INTEGER PRIMARY KEY, summaryName TEXT,"
                    + " summaryDuration INTEGER, summaryHeat INTEGER, summaryIsdelete INTEGER, summaryIsupload INTEGER,"
                    + " summaryIsossupload INTEGER)",
    };

    /**
     * A caller that closes this handle only forces the next get() to open a new one, since the
     * check tests isOpen.
     */
    private static SQLiteDatabase db;
    private static String openPath;

    public static synchronized SQLiteDatabase get() {
        String path = OssUtil.STRENGTH_DATABASE_DIR + "/" + SqliteIniter.DB_NAME;
        // For example, if STRENGTH_DATABASE_DIR points somewhere new between calls, the path
        // differs, the old database is closed and the one at the new path is opened.
        if (db == null || !db.isOpen() || !path.equals(openPath)) {
            if (db != null && db.isOpen()) {
                db.close();
            }
            // mkdirs returns false when the directory already exists; its result is not checked,
            // and opening the database fails if the directory could not be made.
            new File(OssUtil.STRENGTH_DATABASE_DIR).mkdirs();
            db = SQLiteDatabase.openOrCreateDatabase(path, null);
            openPath = path;
            // Runs on every fresh open, so every table exists before any caller gets the handle.
            for (String table : TABLES) {
                db.execSQL(table);
            }
        }
        return db;
    }
}
