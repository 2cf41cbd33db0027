/*
 * Wraps one plan-package action for the sport page. The constructor looks up the Action by the
 * record's shipAction id and keeps the record's group list and id.
 * getPlanPackageActionGroupByOrder indexes straight into that list.
 */
package com.eldevik.process7newsport.page00newplansport;

import com.eldevik.jsonData.PlanPackageActionGroupMo;
import com.eldevik.jsonData.PlanPackageActionMo;
import com.eldevik.wecoachData.Action;

import java.util.List;

public class ActionModel {
	private Action aAction;
	private int planPackageActionId;
	/**
	 * Holds the same list reference taken from the record, so changes made through either side are
	 * seen by both.
	 */
	private List<PlanPackageActionGroupMo> aACtionGroupList;
	// 整个动作的动作顺序0，1，2
	private int aActionOrder;

	public ActionModel(PlanPackageActionMo aPlanPackageActionMo) {
		aAction = Action.selectByActionId(aPlanPackageActionMo.shipAction);

		aACtionGroupList = aPlanPackageActionMo.PlanPackageActionGroup;
		// Every new model starts at order 0, whatever the record holds.
		aActionOrder = 0;
		planPackageActionId = aPlanPackageActionMo.planPackageActionId;
	}
	
	/**
	 * The index must lie in 0..size-1 of the group list, or List.get throws.
	 */
	public PlanPackageActionGroupMo getPlanPackageActionGroupByOrder(int ang){
		return aACtionGroupList.get(ang);
	}

	public Action getaAction() {
		return aAction;
	}

	public void setaAction(Action aAction) {
		this.aAction = aAction;
	}

	public List<PlanPackageActionGroupMo> getaACtionGroupList() {
		return aACtionGroupList;
	}

	public void setaACtionGroupList(List<PlanPackageActionGroupMo> aACtionGroupList) {
		this.aACtionGroupList = aACtionGroupList;
	}

	public int getaActionOrder() {
		return aActionOrder;
	}

	public void setaActionOrder(int aActionOrder) {
		this.aActionOrder = aActionOrder;
	}

	public int getPlanPackageActionId() {
		return planPackageActionId;
	}

	public void setPlanPackageActionId(int planPackageActionId) {
		this.planPackageActionId = planPackageActionId;
	}
}
