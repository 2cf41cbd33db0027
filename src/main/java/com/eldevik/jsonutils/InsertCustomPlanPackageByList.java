package com.eldevik.jsonutils;

import com.eldevik.jsonData.PlanPackageActionGroupMo;
import com.eldevik.jsonData.PlanPackageActionMo;
import com.eldevik.jsonData.PlanPackageMo;
import com.eldevik.wecoachData.ChosenAction;
import com.eldevik.wecoachData.PlanPackage;

import java.util.List;

/**
 * Makes a custom group (type 1) of the chosen actions, each one group; its id is the time it was
 * made in seconds, apart from the public groups' and plan days' ids.
 */
public class InsertCustomPlanPackageByList {

    public PlanPackage CurrentPlanPackage;

    public InsertCustomPlanPackageByList(String name, List<ChosenAction> list) {
        PlanPackageMo group = new PlanPackageMo();
        group.planPackageId = (int) (System.currentTimeMillis() / 1000);
        group.planPackageName = name;
        group.planPackageType = 1;
        for (int i = 0; i < list.size(); i++) {
            PlanPackageActionMo action = new PlanPackageActionMo();
            action.planPackageActionId = i;
            action.shipAction = list.get(i).action.getActionId();
            PlanPackageActionGroupMo actionGroup = new PlanPackageActionGroupMo();
            actionGroup.planPackageActionGroupNum = list.get(i).number;
            actionGroup.planPackageActionGroupResttime = list.get(i).restTime;
            action.PlanPackageActionGroup.add(actionGroup);
            group.PlanPackageAction.add(action);
        }
        CurrentPlanPackage = new PlanPackage(group, 0);
    }

    public int getPlanPackageId() {
        return CurrentPlanPackage.getPlanPackageId();
    }

    public void store() {
        CurrentPlanPackage.store();
    }
}
