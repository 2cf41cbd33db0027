/*
 * Ties the helpers inherited from PackageSummary to the UserPublicPackageSummary table, in the
 * same pattern as the custom summaries, with finders for all rows, rows not marked deleted and a
 * single id, plus an upload count.
 */
package com.eldevik.wecoachData;

import java.util.List;

/** A public training group the user chose. */
public class UserPublicPackageSummary extends PackageSummary {

    private static final String TABLE = "UserPublicPackageSummary";

    @Override
    String table() {
        return TABLE;
    }

    public static List<UserPublicPackageSummary> getALLUserPublicPackageSummary() {
        // Passes a null condition, as getIdList does for custom summaries.
        return select(UserPublicPackageSummary::new, null);
    }

    public static List<UserPublicPackageSummary> getALLUserPublicPackageSummaryNotDelete() {
        return select(UserPublicPackageSummary::new, "summaryIsdelete=0");
    }

    public static UserPublicPackageSummary selectBySummaryId(int id) {
        List<UserPublicPackageSummary> list = select(UserPublicPackageSummary::new, "summaryId=?", String.valueOf(id));
        return list.isEmpty() ? null : list.get(0);
    }

    public static int getCountIsupload(int isupload) {
        // The count is the size of the fully loaded list of matching rows.
        return select(UserPublicPackageSummary::new, "summaryIsupload=?", String.valueOf(isupload)).size();
    }

    public static int updateIsDeletedById(int id) {
        // Returns whatever int markDeleted gives back for this table and id.
        return markDeleted(TABLE, id);
    }
}
