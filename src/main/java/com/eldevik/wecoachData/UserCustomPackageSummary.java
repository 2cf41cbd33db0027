/*
 * Ties the query and delete helpers inherited from PackageSummary to the UserCustomPackageSummary
 * table. Each finder passes UserCustomPackageSummary::new so select builds instances of this
 * class, together with a condition and its bound arguments. Deletion marks a row through
 * markDeleted, and the NotDelete finder filters on summaryIsdelete.
 */
package com.eldevik.wecoachData;

import java.util.ArrayList;
import java.util.List;

/** A training group the user built; its actions are the PlanPackage row of the same id. */
public class UserCustomPackageSummary extends PackageSummary {

    private static final String TABLE = "UserCustomPackageSummary";

    /**
     * Names the table for the inherited instance code; both summary tables share one column layout
     * in StrengthDatabase.
     */
    @Override
    String table() {
        return TABLE;
    }

    public static List<Integer> getIdList() {
        List<Integer> ids = new ArrayList<Integer>();
        // getIdList keeps only getSummaryId of each summary select returns for a null condition.
        for (UserCustomPackageSummary s : select(UserCustomPackageSummary::new, null)) {
            ids.add(s.getSummaryId());
        }
        return ids;
    }

    public static UserCustomPackageSummary selectById(int id) {
        List<UserCustomPackageSummary> list = select(UserCustomPackageSummary::new, "summaryId=?", String.valueOf(id));
        // summaryId is the primary key, so at most one summary can match.
        return list.isEmpty() ? null : list.get(0);
    }

    public static List<UserCustomPackageSummary> selectByIsupload(int isupload) {
        return select(UserCustomPackageSummary::new, "summaryIsupload=?", String.valueOf(isupload));
    }

    public static List<UserCustomPackageSummary> selectByIsossupload(int isossupload) {
        return select(UserCustomPackageSummary::new, "summaryIsossupload=?", String.valueOf(isossupload));
    }

    public static int getCountIsupload(int isupload) {
        // Counts by loading every matching row and taking the list size.
        return selectByIsupload(isupload).size();
    }

    /** The custom groups not removed. */
    public static List<UserCustomPackageSummary> getALLUserPublicPackageSummaryNotDelete() {
        // Despite its name, this reads the custom table and keeps rows whose summaryIsdelete is 0.
        return select(UserCustomPackageSummary::new, "summaryIsdelete=0");
    }

    public static int updateIsDeletedById(int id) {
        return markDeleted(TABLE, id);
    }
}
