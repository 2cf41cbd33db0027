/*
 * Turns rows from the user public, user custom and general public summary tables into one
 * Serializable type that screens can list and pass in intents. Each constructor copies id, name,
 * duration and heat and sets SummaryType to 0 or 1. That type later decides which table deletion
 * and lookup use. The static converters map whole lists and turn null input into an empty list.
 */
package com.eldevik.process2plan.page00planselect;

import com.eldevik.wecoachData.PublicPackageSummary;
import com.eldevik.wecoachData.UserCustomPackageSummary;
import com.eldevik.wecoachData.UserPublicPackageSummary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PublicPlanPackageSummary implements Serializable {
    private int PlanPackageId;
    private String PlanPackageName;
    /**
     * 0 for user public and general public summaries, 1 for custom; the code that reads it treats
     * any nonzero value as custom.
     */
    private int SummaryType;
    private int summaryDuration;
    private int summaryHeat;


    public PublicPlanPackageSummary(UserPublicPackageSummary aUserPublicPackageSummary) {
        this.PlanPackageId = aUserPublicPackageSummary.getSummaryId();
        this.PlanPackageName = aUserPublicPackageSummary.getSummaryName();
        this.summaryDuration = aUserPublicPackageSummary.getSummaryDuration();
        this.summaryHeat = aUserPublicPackageSummary.getSummaryHeat();
        this.SummaryType = 0;
    }

    public PublicPlanPackageSummary(UserCustomPackageSummary aUserCustomPackageSummary) {
        this.PlanPackageId = aUserCustomPackageSummary.getSummaryId();
        this.PlanPackageName = aUserCustomPackageSummary.getSummaryName();
        this.summaryDuration = aUserCustomPackageSummary.getSummaryDuration();
        this.summaryHeat = aUserCustomPackageSummary.getSummaryHeat();
        SummaryType = 1;
    }

    /**
     * General public summaries share type 0 with user public ones, so deletion and lookups for
     * them go to the user public table.
     */
    public PublicPlanPackageSummary(PublicPackageSummary aUserCustomPackageSummary) {
        this.PlanPackageId = aUserCustomPackageSummary.getSummaryId();
        this.PlanPackageName = aUserCustomPackageSummary.getSummaryName();
        this.summaryDuration = aUserCustomPackageSummary.getSummaryDuration();
        this.summaryHeat = aUserCustomPackageSummary.getSummaryHeat();
        SummaryType = 0;
    }

    /**
     * Keeps the input order and returns a new ArrayList, so callers can append the custom list to
     * it.
     */
    public static List<PublicPlanPackageSummary> ChangeUserPublicPackageSummaryList(List<UserPublicPackageSummary> aList) {
        List<PublicPlanPackageSummary> result = new ArrayList<PublicPlanPackageSummary>();
        // A null list yields an empty result rather than an error.
        if (aList != null) {
            for (int i = 0; i < aList.size(); i++) {
                PublicPlanPackageSummary ares = new PublicPlanPackageSummary(aList.get(i));
                result.add(ares);
            }
        }
        return result;
    }

    public static List<PublicPlanPackageSummary> ChangeUserCustomPackageSummaryList(List<UserCustomPackageSummary> aList) {
        List<PublicPlanPackageSummary> result = new ArrayList<PublicPlanPackageSummary>();
        if (aList != null) {
            for (int i = 0; i < aList.size(); i++) {
                PublicPlanPackageSummary ares = new PublicPlanPackageSummary(aList.get(i));
                result.add(ares);
            }
        }
        return result;
    }

    public int getPlanPackageId() {
        return PlanPackageId;
    }

    public void setPlanPackageId(int planPackageId) {
        PlanPackageId = planPackageId;
    }

    public String getPlanPackageName() {
        return PlanPackageName;
    }

    public void setPlanPackageName(String planPackageName) {
        PlanPackageName = planPackageName;
    }

    public int getSummaryType() {
        return SummaryType;
    }

    public void setSummaryType(int summaryType) {
        SummaryType = summaryType;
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

    public String getDurationAndHeat() {
        // Duration is divided by 60 and heat by 1000, and each is shown as at least 1: duration
        // 1800 with heat 250000 gives 30min and 250kcal, and duration 45 gives 1min.
        return Math.max(1, summaryDuration / 60) + "min" + "     " + Math.max(1, summaryHeat / 1000) + "kcal";
    }

    /**
     * Marks this summary deleted in the table chosen by its own type.
     */
    public int setIsDeleted() {
        return setIsDeletedById(PlanPackageId, SummaryType);
    }

    /**
     * Marks the id only in the table matching summaryType, as hasPlan looks it up; any type other
     * than 0 is treated as custom. Returns the update result.
     */
    public static int setIsDeletedById(int planPackageId, int summaryType) {
        int count = 0;
        if (summaryType == 0) {
            count += UserPublicPackageSummary.updateIsDeletedById(planPackageId);
        } else {
            count += UserCustomPackageSummary.updateIsDeletedById(planPackageId);
        }
        return count;
    }

    public static boolean hasPlan(PublicPlanPackageSummary currentPlanPackage) {
        // Type 0 is looked up by summary id in the public table and any other type by id in the
        // custom table; a null argument throws, because getSummaryType is called first.
        if (currentPlanPackage.getSummaryType() == 0) {
            return UserPublicPackageSummary.selectBySummaryId
                    (currentPlanPackage.getPlanPackageId()) != null;
        } else {
            return UserCustomPackageSummary.selectById(
                    currentPlanPackage.getPlanPackageId()) != null;
        }
    }
}
