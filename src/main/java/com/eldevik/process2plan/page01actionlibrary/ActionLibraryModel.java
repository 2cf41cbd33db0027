/*
 * Loads all actions once at construction and builds, in the same order, one row map per action for
 * a SimpleAdapter under the keys "imageView", "nameTextView" and "focusTextView". Map i always
 * describes action i, and callers index one list by positions taken from the other. Anyone
 * replacing a list through its setter must keep the other list at the same size and order.
 */
package com.eldevik.process2plan.page01actionlibrary;

import android.content.Context;

import com.eldevik.wecoachData.Action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
* @Description: 动作库的Model层
*/
public class ActionLibraryModel {

    private List<Action> actionList;
    private List<Map<String,Object>> mapList;

    /**
     * @Description: 构造函数
     */
    public ActionLibraryModel(Context context){

        mapList = new ArrayList<Map<String,Object>>();
        actionList = Action.selectAllActions();
        for (Action action : actionList) {
            Map<String,Object> hashmap = new HashMap<String, Object>();
            // 将动作图片内部名字转化成图片ID
            String imagePath = action.getImageFileName();
            // getIdentifier gives 0 when package com.eldevik.kcoach has no drawable with that
            // name, so the row then carries 0 as its image id.
            hashmap.put("imageView", context.getResources().getIdentifier(imagePath, "drawable", "com.eldevik.kcoach"));
            hashmap.put("nameTextView", action.getActionName());
            hashmap.put("focusTextView", action.getActionFocus());
            mapList.add(hashmap);
        }

    }

    public List<Map<String, Object>> getMapList() {
        return mapList;
    }

    public void setMapList(List<Map<String, Object>> mapList) {
        this.mapList = mapList;
    }

    public List<Action> getActionList() {
        return actionList;
    }

    public void setActionList(List<Action> actionList) {
        this.actionList = actionList;
    }
}
