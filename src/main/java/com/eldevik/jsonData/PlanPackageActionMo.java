package com.eldevik.jsonData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** An action of a day or group: shipAction is the Action's id, its groups in order. */
public class PlanPackageActionMo implements Serializable {

    public int planPackageActionId;
    public int shipAction;
    public List<PlanPackageActionGroupMo> PlanPackageActionGroup = new ArrayList<PlanPackageActionGroupMo>();
}
